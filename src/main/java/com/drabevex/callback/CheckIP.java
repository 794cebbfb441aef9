/*
 * Single-method callback reporting one boolean, allowed, to ResultCheck.
 */
package com.drabevex.callback;

public interface CheckIP {
	public void ResultCheck(boolean allowed);
}
