/*
 * Keeps four boolean flags in static fields with plain getters and setters. They start false and
 * are not written to storage, so they reset when the process restarts. RootUtil reads
 * platformRootedBlock to fill strIsBlocked and uses insertedLog to stop a second rooted-device
 * report while one is pending.
 */
package com.drabevex.variable;

public class TDPPref {
	private static boolean platformRootedBlock = false;

	private static boolean rootedDevice = false;

	private static boolean insertRootedLog = false;
	
	/**
	 * Set to true while an insertLog request is pending and back to false in either callback.
	 */
	private static boolean insertedLog = false;

	public static boolean isPlatformRootedBlock() {
		return platformRootedBlock;
	}

	public static void setPlatformRootedBlock(boolean platformRootedBlock) {
		TDPPref.platformRootedBlock = platformRootedBlock;
	}

	public static boolean isRootedDevice() {
		return rootedDevice;
	}

	public static void setRootedDevice(boolean rootedDevice) {
		TDPPref.rootedDevice = rootedDevice;
	}

	public static boolean isInsertRootedLog() {
		return insertRootedLog;
	}

	public static void setInsertRootedLog(boolean insertRootedLog) {
		TDPPref.insertRootedLog = insertRootedLog;
	}

	public static boolean isInsertedLog() {
		return insertedLog;
	}

	public static void setInsertedLog(boolean insertedLog) {
		TDPPref.insertedLog = insertedLog;
	}
	
	

}
