/*
 * Plain holder for the four payment strings passed to WydGoodGamePayActivity.pay. Each field
 * defaults to an empty string.
 */
package com.privelix.custom;

/**
 * 存储CP传递过来付费SDK所需要的参数
 */
public class PayProductInfo {

	public String amount = "";

	public String refExtern = "";

	public String otherExtern = "";
	
	public String productId = "";

	
	public PayProductInfo(){
		
	}
	
	public PayProductInfo(String amount, String refExtern, String otherExtern, String productId){
		this.amount = amount;
		this.refExtern = refExtern;
		this.otherExtern = otherExtern;
		this.productId = productId;
	}
}
