/*
 * Static helpers for hashing, device and network details, toasts and one private SharedPreferences
 * file named "TDPSDK". Every helper that takes a Context sends it through context, which remembers
 * the application context. A later call may therefore pass null once any earlier call has passed a
 * real Context. Before that first real Context, a null argument makes the helpers that need a
 * Context fail, except getDeviceID, which returns "".
 */
package com.drabevex.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Static helpers shared by the SDK. A null Context is allowed: the last Context seen stands in for it.
 */
public class Utility {

	private static final String PREFS_NAME = "TDPSDK";
	/**
	 * Shared by all threads with no locking; the last non-null Context passed wins.
	 */
	private static Context appContext = null;

	private static Context context(Context context) {
		if (context != null) {
			// Prefers the application context so that an Activity is not held after it ends; the
			// Context itself is kept only when that returns null.
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return appContext;
	}

	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the digest positive, and %032x pads the leading zeros that BigInteger
			// would drop, so a digest starting with byte 0x0a still gives 32 hex characters
			// beginning "0a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getDeviceID(Context context) {
		Context ct = context(context);
		String id = ct == null ? null : Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null becomes "", so callers can always concatenate the result.
		return id == null ? "" : id;
	}

	/** Device id followed by four random digits. */
	public static String getreferenceID(Context context) {
		// nextInt(9999) gives 0 to 9998, so the suffix runs from "0000" to "9998". For example, id
		// "a1b2" and 7 give "a1b20007"; with no Context yet the result is just the four digits.
		return getDeviceID(context) + String.format("%04d", new Random().nextInt(9999));
	}

	public static String getOperaTerName(Context context) {
		Context ct = context(context);
		TelephonyManager tm = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
		// No telephony service, or a null operator name, both give "".
		return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context(context).getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no connectivity service exists or no network is active.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean checkInternet(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** Mobile charging goes through the operator: true while connected over the mobile network, not Wi-Fi. */
	public static boolean wifiManage(Context context) {
		NetworkInfo info = activeNetwork(context);
		// False with no network, when not connected, or on Wi-Fi; any other connected type, such
		// as mobile, gives true.
		return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
	}

	public static void ShowMsg(Context context, String msg) {
		Toast.makeText(context(context), msg, Toast.LENGTH_SHORT).show();
	}

	private static SharedPreferences preferences(Context context) {
		return context(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String loadSavedPreferences(Context context, String key) {
		// A missing key gives "", never null.
		return preferences(context).getString(key, "");
	}

	public static void savePreferences(Context context, String key, String value) {
		// apply writes to disk in the background; the value is readable through
		// loadSavedPreferences at once.
		preferences(context).edit().putString(key, value).apply();
	}

	public static void removeSavedPreferences(Context context, String key) {
		preferences(context).edit().remove(key).apply();
	}
}
