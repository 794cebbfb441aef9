/*
 * Callback pair: a DataForgotPassRequest on success, or an error message.
 */
package com.drabevex.callback;

import com.drabevex.GetAll.DataForgotPassRequest;

public interface OnCallBackForgot_Password_Request {
	public void onSuccess(DataForgotPassRequest dataForgotPassRequest);
	public void onFail(String msgError);
}
