/*
 * Shared constants: local bind and payment-failure codes, Google Play billing response codes and
 * bundle keys, the API version, product types, the purchase request code and map keys.
 */
package com.solbebex.utils;

public class UtilsDefine {
	/** 绑定服务的结果码 */
	// 仅在本地使用
	public final static int BIND_START_ITEM_ISBIND = -1;
	public final static int BIND_START_ITEM_UNSUPPORTED_INAPP = -2;
	public final static int BIND_START_ITEM_UNSUPPORTED_SUBS = -3;
	/**
	 * Sent when no service answers the billing bind intent.
	 */
	public final static int BIND_START_ITEM_SERVICE_UNEXIST = -4;
	public final static int BIND_START_ITEM_FINISH = 0;

	/** 支付失败基本参数定义 */
	// 仅在本地使用
	public final static int BILLING_PAY_FAIL_RETURN = -1;
	public final static int BILLING_PAY_FAIL_UNKNOW = -2;
	public final static int BILLING_PAY_FAIL_JSON = -3;
	public final static int BILLING_PAY_FAIL_RESPONSE = -4;
	public final static int BILLING_PAY_FAIL_CONSUME = -5;
	/**
	 * Local failure codes are negative so they cannot clash with the service's non-negative codes
	 * that onFail also receives.
	 */
	public final static int BILLING_PAY_FAIL_OK = 0;

	/** 基本参数定义 */
	// (仅适用于购买结果)RESPONSE_CODE-IInAppBillingService调用结果Code
	// 仅在GooglePlay使用
	public final static String BILLING_RESPONSE_CODE = "RESPONSE_CODE"; // int
	/**
	 * These mirror the service's response codes; the helper compares results against 0 for success
	 * and 1 for user cancel.
	 */
	public final static int BILLING_RESPONSE_RESULT_OK = 0;
	public final static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public final static int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public final static int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public final static int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public final static int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public final static int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * purchase compares against the literal 7, not this name, so changing the value here does not
	 * affect that branch.
	 */
	public final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public final static int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// 定义常量
	// (仅适用于支付成功)INAPP_PURCHASE_DATA-每件交易记录的详细参数
	// 仅在GooglePlay使用
	public final static String BILLING_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	// (仅适用于支付成功)INAPP_DATA_SIGNATURE-每件交易记录的详细参数的签名参数
	// 仅在GooglePlay使用
	public final static String BILLING_INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	// (仅在客户端使用)HashMap的key值
	public final static String HASHMAP_DATA = "data";
	/**
	 * Keys of the map built by checkConsumePurchase: data holds purchase strings, and sign holds
	 * their signatures at matching indexes.
	 */
	public final static String HASHMAP_SIGN = "sign";

	// 支付请求&返回默认定义-Google Play billing version
	public final static int BILLING_VERSION = 3;
	// 支付请求&返回默认定义-Google API inapp
	public final static String BILLING_API_INAPP = "inapp"; // 1.对应支付方式Inapp

	// 支付请求&返回默认定义-Google API subs
	public final static String BILLING_API_SUBS = "subs"; // 2.对应支付方式Subs

	// 支付请求&返回默认定义-Google Activity Result-ActivityResult
	public final static int BILLING_ACTIVITY_RESULT_CODE = 1001; // 返回请求

	/** productid、orderid 的key值 */
	public final static String KEY_PRODUCTID = "productid";
	/**
	 * These lowercase keys differ from the JSON keys productId and orderId that
	 * BillingPurchaseData reads.
	 */
	public final static String KEY_ORDERID = "orderid";

}
