/*
 * Stand-in for the engine adapter's passport framework, which the sign-in plug-in extends: the engine
 * builds the passport with its native address, calls init, then login, logout, startPurchase and others
 * by name with JSON strings; these go to the account and purchase objects through the PPHandler, and
 * their results go back through the delegate.
 */
package com.privelix.passport;

import android.app.Activity;

import com.privelix.handler.PPHandler;

import wyd.adapter.WydExtenderBase;

public abstract class ASynPassport {

	private static ASynPassport current;

	private final PassportDelegate delegate;
	private PPHandler handler;
	private String loginUin = "";

	public ASynPassport(long cppObjAddr) {
		delegate = new PassportDelegate(cppObjAddr);
		current = this;
	}

	public abstract void init();

	public static Activity getMainActivity() {
		return WydExtenderBase.m_activity;
	}

	public static ASynPassport getCurrentPasspor() {
		return current;
	}

	protected void initSDK(PPHandler handler) {
		this.handler = handler;
	}

	public void setLoginUin(String uin) {
		loginUin = uin;
	}

	public PassportDelegate getDelegate() {
		return delegate;
	}

	public boolean login(String json) {
		return handler.login(json);
	}

	public boolean logout(String json) {
		return handler.logout(json);
	}

	public void startPurchase(String json) {
		handler.startPurchase(json);
	}

	public void others(String json) {
		handler.others(json);
	}
}
