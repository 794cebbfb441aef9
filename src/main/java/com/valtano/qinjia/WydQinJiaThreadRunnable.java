/*
 * A Runnable that carries one message string, in sMessage, to the code that runs it.
 */
package com.valtano.qinjia;

/**
 * Carries a message to the thread it runs on (main thread or GL thread).
 */
public abstract class WydQinJiaThreadRunnable implements Runnable{
	
	public String sMessage;
	
	public WydQinJiaThreadRunnable(String message){
		sMessage = message;
	}
}
