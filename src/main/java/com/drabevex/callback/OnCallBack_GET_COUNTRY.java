/*
 * Single-method callback, onRespone, that receives a country code string.
 */
package com.drabevex.callback;

public interface OnCallBack_GET_COUNTRY {
	public void onRespone(String countryCode);
}
