/*
 * Single-method callback reporting whether a token check found it valid.
 */
package com.drabevex.callback;

public interface OnCheckTokenListenerCallBlack {
	public void onCheckToken(boolean isValid);
}
