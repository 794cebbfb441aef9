/*
 * Callback pair: a DataProfile_Register_OTP on success, or an error message.
 */
package com.drabevex.callback;

import com.drabevex.GetAll.DataProfile_Register_OTP;

public interface OnCallBackRegister_Request_OTP {
	public void onSuccess(DataProfile_Register_OTP dataProfileRegisterOTP);
	public void onFail(String msgError);
}
