/*
 * Stand-in for the ad conversion-tracking SDK (an ad service, not rebuilt here): records the conversion
 * ids that automated usage reporting was enabled for.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsAutomatedUsageReporter {

	public static final List<String> enabled = new ArrayList<String>();

	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
		// The id is only recorded here, and no usage pings are sent as the SDK would.
		enabled.add(conversionId);
	}
}
