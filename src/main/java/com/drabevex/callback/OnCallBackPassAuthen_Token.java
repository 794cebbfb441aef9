/*
 * Callback pair: a token string on success, or an error message.
 */
package com.drabevex.callback;

public interface OnCallBackPassAuthen_Token {
	public void onSuccess(String ggToken);
	public void onFailure(String msgError);
}
