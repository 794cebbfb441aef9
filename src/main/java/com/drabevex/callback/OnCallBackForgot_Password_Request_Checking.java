/*
 * Callback pair: a DataForgotPassRequestChecking result on success, or an error message on
 * failure.
 */
package com.drabevex.callback;

import com.drabevex.GetAll.DataForgotPassRequestChecking;

public interface OnCallBackForgot_Password_Request_Checking {
	public void onSuccess(DataForgotPassRequestChecking dataForgotPassRequestChecking);
	public void onFail(String msgError);
}
