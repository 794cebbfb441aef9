/*
 * Callback pair: a DataProfile_Register on success, or an error message.
 */
package com.drabevex.callback;

import com.drabevex.GetAll.DataProfile_Register;

public interface OnCallBackRegister_Mobile_Activation_Register {
	public void onSuccess(DataProfile_Register dataProfileRegister);
	public void onFail(String msgError);
}
