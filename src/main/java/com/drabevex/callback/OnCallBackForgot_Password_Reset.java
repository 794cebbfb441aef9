/*
 * Callback pair: a remark string on success, or an error message.
 */
package com.drabevex.callback;

public interface OnCallBackForgot_Password_Reset {
	public void onSuccess(String remark);
	public void onFail(String msgError);
}
