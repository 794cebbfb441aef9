/*
 * Sets up this passport: init registers DelegateGoodGame for lifecycle events, creates the account
 * and purchase handlers for the main activity, and hands both to initSDK through a PPHandler.
 */
package com.privelix.passport.impl;

import com.privelix.handler.PPHandler;
import com.privelix.passport.ASynPassport;

import wyd.adapter.WydDelegateManager;

public class Passport_GoodGame extends ASynPassport {
	
	/**
	 * Read by DelegateGoodGame.checkMissOrder to save and re-check missed orders; null until init
	 * runs.
	 */
	public WYDGGPurchase pruchase;
	
	public Passport_GoodGame(long cppObjAddr) {
		super(cppObjAddr);
	}

	@Override
	public void init() {
		DelegateGoodGame delegate = new DelegateGoodGame();
		WydDelegateManager.addDelegate(delegate);
		WYDGGAccount account = new WYDGGAccount(getMainActivity());
		pruchase = new WYDGGPurchase(getMainActivity());
		initSDK(new PPHandler(account, pruchase));
	}
}
