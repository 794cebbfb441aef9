package com.privelix.custom;

import org.json.JSONObject;

/**
 * Implemented by the caller of pay(). In the shown code onCancelCallback fires only from the
 * chooser's close button.
 */
public interface WydGoodGamePayListener {

	/**
	 * GoodGame支付成功回调
	 * 
	 * @param data
	 *            支付成功后的返回值
	 */
	public void onGoodGamePayCallback(JSONObject data);

	/***
	 * 本地支付成功回调
	 * 
	 * @param data
	 *            支付成功后的返回值
	 */
	public void onLocalPaymentCallback(JSONObject data);

	/**
	 * 取消回调
	 */
	public void onCancelCallback();
}
