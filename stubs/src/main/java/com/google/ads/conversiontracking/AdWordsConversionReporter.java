/*
 * Stand-in for the ad conversion-tracking SDK (an ad service, not rebuilt here): records each report.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {

	public static final List<String> recorded = new ArrayList<String>();

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean repeatable) {
		// The report is only recorded here, and no conversion ping is sent as the SDK would.
		recorded.add(conversionId + " " + label + " " + value + " " + repeatable);
	}
}
