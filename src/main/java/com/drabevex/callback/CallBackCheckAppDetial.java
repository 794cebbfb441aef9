/*
 * Callback taking a result string plus whether it counts as valid.
 */
package com.drabevex.callback;

public interface CallBackCheckAppDetial {
	public void onSuccess(String result, boolean isValid);
}
