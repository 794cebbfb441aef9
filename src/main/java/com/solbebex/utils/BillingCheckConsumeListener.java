/*
 * Callback for the unconsumed-purchase query, delivering data and signature lists in one map.
 */
package com.solbebex.utils;

import java.util.ArrayList;
import java.util.HashMap;

public interface BillingCheckConsumeListener {
	
	/**
	 * 检查消费的结果
	 * @param mapResult 数据包和签名列表
	 */
	public void onFinished(HashMap<String, ArrayList<String>> mapResult);
}
