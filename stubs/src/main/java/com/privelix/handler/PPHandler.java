/*
 * Stand-in, part of the passport framework (see ASynPassport): hands the engine's login, logout,
 * purchase and other calls to the plug-in's account and purchase objects.
 */
package com.privelix.handler;

import com.privelix.passport.IWYDAccount;
import com.privelix.passport.IWYDPurchase;

public class PPHandler {

	private final IWYDAccount account;
	private final IWYDPurchase purchase;

	public PPHandler(IWYDAccount account, IWYDPurchase purchase) {
		this.account = account;
		this.purchase = purchase;
	}

	public boolean login(String json) {
		return account.login(json);
	}

	public boolean logout(String json) {
		return account.logout(json);
	}

	public void startPurchase(String json) {
		purchase.startPurchase(json);
	}

	public void others(String json) {
		account.others(json);
		purchase.others(json);
	}
}
