/*
 * Callback pair: the point balance response, or an error message.
 */
package com.drabevex.callback;

public interface OngetPointListener {
	public void onSuccessPointBalance(String response);
	public void onFailurePointBalance(String msgError);
}
