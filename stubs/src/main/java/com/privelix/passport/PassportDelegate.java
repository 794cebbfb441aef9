/*
 * Stand-in, part of the passport framework (see ASynPassport): the results of sign-in and purchase,
 * handed back to the engine through the adapter's callbackByMethodName under the method's own name.
 */
package com.privelix.passport;

import wyd.adapter.WydExtenderBase;

public class PassportDelegate {

	private final long cppObjAddr;

	PassportDelegate(long cppObjAddr) {
		this.cppObjAddr = cppObjAddr;
	}

	private void callback(String methodName, String json) {
		WydExtenderBase.callbackByMethodName(cppObjAddr, methodName, json);
	}

	public void onLoginSuccess(String json) {
		callback("onLoginSuccess", json);
	}

	public void onLoginFail(String json) {
		callback("onLoginFail", json);
	}

	public void onLogoutSuccess(String json) {
		callback("onLogoutSuccess", json);
	}

	public void onCompleteTransaction(String json) {
		callback("onCompleteTransaction", json);
	}

	public void onProductPurchaseCancel(String json) {
		callback("onProductPurchaseCancel", json);
	}

	public void onProductPurchaseFail(String json) {
		callback("onProductPurchaseFail", json);
	}
}
