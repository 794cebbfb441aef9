/*
 * Callback pair: a UserProFile on success, or a failure reason.
 */
package com.drabevex.callback;

import com.drabevex.GetAll.UserProFile;

public interface OnCallBackPassAuthen {
	public void onAuthenSuccess(UserProFile userProFile);
	public void onAuthenFailure(String reason);
}
