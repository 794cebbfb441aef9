/*
 * Single-method callback that hands one result string to onResult.
 */
package com.drabevex.callback;

public interface CallBackAuthenShowDisPlay {
	public void onResult(String result);
}
