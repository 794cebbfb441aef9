/*
 * Single-method callback handing one result string to onResult.
 */
package com.drabevex.callback;

public interface CallbackPayMentListener {
	public void onResult(String result);
}
