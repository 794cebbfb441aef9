/*
 * Callbacks a purchase flow reports to: a cancel, a failure with a code, the raw purchase data and
 * signature once the buy screen succeeds, and the consume result with that same pair.
 */
package com.solbebex.utils;

public interface BillingPurchaseListener {
	/** 取消购买 */
	public void onCancel();

	/**
	 * 支付失败
	 */
	public void onFail(int resultCode, String message);

	/** 服务器核实订单时缺单 */
	public void onCheckMissOrder(String purchaseData, String dataSignature);

	/** 获取订单回调 */
	public void onGetButIntentSuccess(String purchaseData, String dataSignature);

	/**
	 * 服务器和本机消耗订单回调
	 * 
	 * @param consumeResult
	 *            消耗的结果码
	 * @param purchaseData
	 *            data
	 * @param dataSignature
	 *            sign
	 */
	public void onConsumeResult(int consumeResult, String purchaseData, String dataSignature);
}
