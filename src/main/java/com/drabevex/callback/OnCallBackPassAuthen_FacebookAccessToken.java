/*
 * Callback pair: a Facebook access token string, or an error message.
 */
package com.drabevex.callback;

public interface OnCallBackPassAuthen_FacebookAccessToken {
	public void onSuccess(String facebookAccessToken);
	public void onFailure(String msgError);
}
