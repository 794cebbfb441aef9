/*
 * Callback pair: balance data on success, or an error message.
 */
package com.drabevex.callback;

public interface OnCallBackCoinBalance {
	public void onSuccessCoinBalance(String data);
	public void onFailureCoinBalance(String msgError);
}
