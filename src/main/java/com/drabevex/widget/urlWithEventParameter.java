/*
 * Appends the app id, the cached UID and the device id to an event URL as encoded query
 * parameters.
 */
package com.drabevex.widget;

import android.content.Context;
import android.net.Uri;

import com.drabevex.utility.GetCacheDir;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

/**
 * Appends the player's identity (app id, UID, device id) to an event URL as query parameters.
 */
public class urlWithEventParameter {

	private Context mContext;

	public urlWithEventParameter(Context context) {
		mContext = context;
	}

	public String urlWithEventParameter(String url) {
		String uid = GetCacheDir.readAllCachedText(mContext, "UIDFile.txt");
		return url + (url.contains("?") ? "&" : "?") + "AppID=" + Uri.encode(TDPGlobal.APP_ID) + "&UID="
				+ Uri.encode(uid == null ? "" : uid.trim()) + "&DeviceID=" + Uri.encode(Utility.getDeviceID(mContext));
	}
}
