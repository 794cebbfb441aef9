/*
 * Single-method callback reporting whether a token check found it valid.
 */
package com.drabevex.callback;

public interface OnCallBackListenerisValidTokenOnbeCome {
	public void onCheckToken(boolean isValid);
}
