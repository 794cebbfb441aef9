/*
 * Callback pair: an AccontMap on success, or a reason plus a nullable Boolean.
 */
package com.drabevex.callback;

import com.drabevex.GetAll.AccontMap;

public interface OnCallBackPassAuthen_AccountMapListener {
	public void onAuthenSuccess(AccontMap accontMap);
	public void onAuthenFailure(String reason, Boolean isTokenInvalid);
}
