/*
 * Callback pair for deducting coins: response data or an error message.
 */
package com.drabevex.callback;

public interface OnCallBackDeductCoin {
	public void onSuccessDeductCoin(String data);
	public void onFailureDeductCoin(String msgError);
}
