/*
 * Holds one purchase record that is parsed from, and written back to, a JSON string using the same
 * seven keys in both directions. The string constructor fills fields with optString and optInt, so
 * any absent key keeps its default of empty string or zero. Malformed or null input leaves every
 * field at its default rather than throwing. toJsonString writes the current field values under
 * those same keys, so a record can pass through the two and come back readable.
 */
package com.solbebex.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包装一层购买返回数据的类
 */
public class BillingPurchaseData {
	/**订单号*/
	String sGooglePlayOrderId = "";
	/**该数据包填充的package原始值*/
	String sPackageName = "";
	/**产品id*/
	String sProductId = "";
	/**时间戳*/
	int iPurchaseTime = 0;
	/**订单状态*/
	int iPurchaseState = 0;
	/**开发者附加信息，字符串，自由填充*/
	String sDeveloperPayload = "";
	/**购买标志，用于查询和消耗的时候使用*/
	String sPurchaseToken = "";
	
	/**
	 * Leaves every field at its declared default: empty strings and zero.
	 */
	public BillingPurchaseData() {
		
	}
	
	/**
	 * 用Json数据来填充对象数据
	 * @param jsonData JSON数据
	 */
	public BillingPurchaseData(String jsonData) {
		// Parse failures are caught and printed, so callers always get an object; on bad input
		// every field, including the purchase token, stays at its default.
		try {
			JSONObject json = new JSONObject(jsonData);
			sGooglePlayOrderId = json.optString("orderId", "");
			sPackageName = json.optString("packageName", "");
			sProductId = json.optString("productId", "");
			// A missing or non-numeric value yields 0.
			iPurchaseTime = json.optInt("purchaseTime", 0);
			iPurchaseState = json.optInt("purchaseState", 0);
			sDeveloperPayload = json.optString("developerPayload", "");
			sPurchaseToken = json.optString("purchaseToken", "");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 把数据转换为Json格式的字符串
	 * @return 转换好的JSON数据
	 */
	public String toJsonString() {
		// The keys match the ones the JSON constructor reads, so this output can be fed back into
		// it.
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", sGooglePlayOrderId);
			json.put("packageName", sPackageName);
			json.put("productId", sProductId);
			json.put("purchaseTime", iPurchaseTime);
			json.put("purchaseState", iPurchaseState);
			json.put("developerPayload", sDeveloperPayload);
			json.put("purchaseToken", sPurchaseToken);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Returned even if a put failed, in which case the string holds only the keys written
		// before the failure.
		return json.toString();
	}
	
	/**
	 * 获取订单号
	 * @return sGooglePlayOrderId
	 */
	public String getGooglePlayOrderId() {
		return sGooglePlayOrderId;
	}
	/**
	 * 设置订单号
	 * @param sGooglePlayOrderId
	 */
	public void setGooglePlayOrderId(String sGooglePlayOrderId) {
		this.sGooglePlayOrderId = sGooglePlayOrderId;
	}
	/**
	 * 获取package包号
	 * @return sPackageName
	 */
	public String getPackageName() {
		return sPackageName;
	}
	/**
	 * 设置package包号
	 * @param sPackageName
	 */
	public void setPackageName(String sPackageName) {
		this.sPackageName = sPackageName;
	}
	/**
	 * 获取产品ID
	 * @return sProductId
	 */
	public String getProductId() {
		return sProductId;
	}
	/**
	 * 设置产品ID
	 * @param sProductId
	 */
	public void setProductId(String sProductId) {
		this.sProductId = sProductId;
	}
	/**
	 * 获取购买时间戳
	 * @return iPurchaseTime
	 */
	public int getPurchaseTime() {
		return iPurchaseTime;
	}
	/**
	 * 设置购买时间戳
	 * @param iPurchaseTime
	 */
	public void setPurchaseTime(int iPurchaseTime) {
		this.iPurchaseTime = iPurchaseTime;
	}
	/**
	 * 获取订单状态
	 * @return iPurchaseState
	 */
	public int getPurchaseState() {
		return iPurchaseState;
	}
	/**
	 * 设置订单状态
	 * @param iPurchaseState
	 */
	public void setPurchaseState(int iPurchaseState) {
		this.iPurchaseState = iPurchaseState;
	}
	/**
	 * 获取附加信息
	 * @return sDeveloperPayload
	 */
	public String getDeveloperPayload() {
		return sDeveloperPayload;
	}
	/**
	 * 设置附加信息
	 * @param sDeveloperPayload
	 */
	public void setDeveloperPayload(String sDeveloperPayload) {
		this.sDeveloperPayload = sDeveloperPayload;
	}
	/**
	 * 获取购买标志
	 * @return sPurchaseToken
	 */
	public String getPurchaseToken() {
		return sPurchaseToken;
	}
	
	/**
	 * 设置购买标志
	 * @param sPurchaseToken
	 */
	public void setPurchaseToken(String sPurchaseToken) {
		this.sPurchaseToken = sPurchaseToken;
	}
}
