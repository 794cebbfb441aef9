/*
 * Wraps org.json so that callers never get an exception or a null. Text that will not parse
 * becomes an empty object, and a missing key becomes "".
 */
package com.valtano.qinjia;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WydQinJiaUtils {
	
	/**
	 * Text that is empty or does not parse gives an empty object, so the caller reads every key
	 * as "" instead of handling an exception.
	 */
	public static JSONObject createJsonObject(String json){
		if(!TextUtils.isEmpty(json)){
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				// After the trace is printed, control falls through to the empty object below. For
				// example, "[1]" is valid JSON but not an object, so it gives {}.
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}
	
	/**
	 * Never null: a missing key, or a null object, gives "".
	 */
	public static String getJsonString(JSONObject obj, String key){
		if(obj == null){
			return "";
		}
		return obj.optString(key, "");
	}
}
