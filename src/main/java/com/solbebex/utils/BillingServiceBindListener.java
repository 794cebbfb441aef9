package com.solbebex.utils;

/**
 * 初始化状态回调接口
 */
public interface BillingServiceBindListener {

	/**
	 * 初始化成功或者失败的回调
	 * 
	 * @param iResult
	 *            初始化的结果码
	 * @param sMessage
	 *            初始化的结果描述
	 */
	public void onBindBillingService(int iResult, String sMessage);
}
