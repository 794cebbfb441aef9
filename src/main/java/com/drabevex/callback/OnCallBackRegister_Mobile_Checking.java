/*
 * Callback pair: a message on success, or error text on failure.
 */
package com.drabevex.callback;

public interface OnCallBackRegister_Mobile_Checking {
	public void onSuccess(String message);
	public void onFail(String msgError);
}
