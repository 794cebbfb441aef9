/*
 * Callback pair: a remark on success, or an error message.
 */
package com.drabevex.callback;

public interface OnCallBackRegister_Active_OTP {
	public void onSuccess(String remark);
	public void onFail(String msgError);
}
