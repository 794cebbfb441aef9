/*
 * Stand-in for the AppsFlyer SDK (an ad-attribution service, not rebuilt here), with the static calls of
 * its old jar: it records what it is told, in order.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

	/**
	 * Calls only add a line here, where the AppsFlyer SDK sends them to its servers.
	 */
	public static final List<String> recorded = new ArrayList<String>();

	public static void setAppsFlyerKey(String key) {
		recorded.add("key " + key);
	}

	public static void sendTracking(Context context) {
		recorded.add("tracking");
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		recorded.add("event " + event + " " + value);
	}

	public static void trackEvent(Context context, String event, Map<String, Object> values) {
		recorded.add("event " + event + " " + values);
	}
}
