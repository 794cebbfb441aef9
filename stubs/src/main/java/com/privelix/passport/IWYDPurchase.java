/*
 * Stand-in, part of the passport framework (see ASynPassport): the purchase side the sign-in plug-in
 * implements; its results go to the current passport's delegate.
 */
package com.privelix.passport;

import android.content.Context;

public abstract class IWYDPurchase {

	public IWYDPurchase(Context context) {
	}

	public abstract void initSDK(String sdkInitConfig);

	public abstract void startPurchase(String json);

	public void others(String json) {
	}

	public PassportDelegate getDelegate() {
		return ASynPassport.getCurrentPasspor().getDelegate();
	}
}
