/*
 * Holds the URL templates for the payment and token endpoints. SDK_V2 fills each placeholder in
 * order with String.format, so the order of the %s slots here must match the argument order there.
 * The fields are public, static and not final, so any code can reassign them at runtime.
 */
package com.rentano.Connection;

public class APIList {
	public static String SDK_V2_GET_PRICE_PLAN = "http://payment.gg.in.th/payment_gateway/sdkv2/getpriceplan.ashx?app_id=%s&payment_code=%s&unixtimestamp=%s&hash_value=%s";
    
	/**
	 * This template takes ten values, token first and hash last, and SDK_V2.RequestDeductCoin
	 * passes them in exactly this sequence.
	 */
	public static String SDK_V2_DEDUCT_COIN = "http://payment.gg.in.th/payment_gateway/sdkv2/deductcoin/deductcoinapi.ashx?token=%s&app_id=%s&reference_id=%s&charge_amount=%s&game_money_amount=%s&game_currency=%s&other=%s&unixtimestamp=%s&ipaddress=%s&hash_value=%s";

    public static String SDK_V2_GET_DEDUCT_COIN_RESULT = "http://payment.gg.in.th/payment_gateway/sdkv2/deductcoin/getdeductresultAPI.ashx?app_id=%s&transaction_id=%s&unixtimestamp=%s&hash_value=%s";
	
	public static String SDK_V2_REQUEST_TRANSACTION_ID = "http://payment.gg.in.th/payment_gateway/sdkv2/PaymentService/RequestDLPtransactionID.ashx?app_id=%s&reference_id=%s&other=%s&unixtimestamp=%s&ipaddress=%s&hash_value=%s";
    
	public static String SDK_V2_REQUEST_DLP = "http://payment.gg.in.th/payment_gateway/sdkv2/PaymentService/RequestDLP.aspx?app_id=%s&transaction_id=%s&unixtimestamp=%s&hash_value=%s";
    
	public static String SDK_V2_REQUEST_PAYMENT_RESULT = "http://payment.gg.in.th/payment_gateway/sdkv2/PaymentService/RequestDLPResult.ashx?app_id=%s&transaction_id=%s&unixtimestamp=%s&hash_value=%s";
	
	/**
	 * Unlike the templates above, this one carries no timestamp or hash_value slot.
	 */
	public static String VALIDATE_TOKEN = "http://api.gg.in.th/platform/DataCenter.svc/Validate_TOKEN?app_id=%s&token=%s";
	
	/**
	 * This one has no placeholders, so String.format would return it unchanged.
	 */
	public static String OPEN_TOPUP_PAGE = "http://payment.gg.in.th/payment_gateway/paymentservice/paymentviaapp.aspx";
	
	
}
