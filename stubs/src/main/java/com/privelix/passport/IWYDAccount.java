/*
 * Stand-in, part of the passport framework (see ASynPassport): the account side the sign-in plug-in
 * implements.
 */
package com.privelix.passport;

import android.content.Context;

public abstract class IWYDAccount {

	public IWYDAccount(Context context) {
	}

	public abstract void initSDK(String sdkInitConfig);

	public abstract boolean login(String json);

	public abstract boolean logout(String json);

	public abstract void appUpdate(String json);

	public abstract void ValidationResultCallback(String json);

	public abstract void others(String json);

	public abstract void enterPlatform(String json);
}
