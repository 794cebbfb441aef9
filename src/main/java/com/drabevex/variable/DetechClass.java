/*
 * Process-wide mutable static int flags, each starting at 0.
 */
package com.drabevex.variable;

public class DetechClass {

	public static int ClassRegis = 0;
	public static int ClassEditProfile = 0;
	public static int ClearToken = 0;
	public static int ClassPassAuthen = 0;
}
