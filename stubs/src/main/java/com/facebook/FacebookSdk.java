/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): records that it was initialised.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		// The context is kept as passed, where the Facebook SDK keeps its application context.
		applicationContext = context;
	}

	public static boolean isInitialized() {
		return applicationContext != null;
	}
}
