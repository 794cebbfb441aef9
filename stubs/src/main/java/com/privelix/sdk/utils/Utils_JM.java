/*
 * Stand-in for the engine adapter's JSON helper.
 */
package com.privelix.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils_JM {

	/** Alternating keys and values to a JSON object string. */
	public static String keyValue2JsonString(String... keyValue) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < keyValue.length; i += 2) {
				json.put(keyValue[i], keyValue[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}
}
