/*
 * Callback pair: the raw response string, or an error message.
 */
package com.drabevex.callback;

public interface OnMobileChargingListener {
	public void onAuthenSuccess(String response);
	public void onAuthenFail(String msgError);
}
