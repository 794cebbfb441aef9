/*
 * Callback for a token renewal: onSuccess receives the renewed token, onFailure an error message.
 */
package com.drabevex.callback;

public interface OnRenewToken {
	public void onSuccess(String renewToken);
	public void onFailure(String errorMSG);
}
