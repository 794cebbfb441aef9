/*
 * Stand-in for the engine adapter's Runnable that carries a string to the thread it runs on.
 */
package com.privelix.sdk.utils;

public abstract class Utils_ThreadRunnable implements Runnable {

	protected String m_str;

	public Utils_ThreadRunnable(String s) {
		m_str = s;
	}
}
