/*
 * Callback pair: a token string on success, or an error message.
 */
package com.drabevex.callback;

public interface OngetTokenListener {
	public void onSuccessToken(String token);
	public void onFailureToken(String msgError);
}
