/*
 * Checks several signs that the device is rooted and reports a rooted device to a remote API.
 * isDeviceRooted runs the checks once and caches the answer in a static field until the process
 * ends. The checks cover build tags, known su paths, a missing OTA certificate file, listed or
 * matching installed packages, and a which-su probe. insertLog builds a hashed JSON request from
 * device and app fields, sends it through ConnectAPI, and may then show a non-cancelable dialog
 * whose button finishes the calling Activity.
 */
package com.drabevex.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.drabevex.api.ApiList;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.variable.TDPGlobal;
import com.drabevex.variable.TDPPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RootUtil {

	/**
	 * Stays null until the first isDeviceRooted call, then holds the result, so later calls skip
	 * the file, package and process checks.
	 */
	private static Boolean rooted = null;

	public static boolean isDeviceRooted(Context context) {
		if (rooted == null) {
			// The || chain stops at the first check that returns true, so hasAccessToSu starts its
			// process only when every earlier check returned false.
			rooted = hasTestKeys() || hasRootFiles() || isMissingOtaCerts() || hasSuspectAppsInstalled(context)
					|| hasAccessToSu();
		}
		return rooted;
	}

	public static void insertLog(final Context mContext, final String userId, String timestamp) {

		JSONStringer j;
		try {
			String deviceId = Utility.getDeviceID(mContext);

			// he joins the same values as the JSON, in the same order and separated by '|', with
			// the secret key appended. Its Utility.md5 result becomes strHashValue, so changing a
			// field in only one of the two places makes them disagree.
			String he = userId + "|" + deviceId + "|" + Build.MANUFACTURER.toUpperCase() + "|" + Build.MODEL + "|"
					+ Build.VERSION.RELEASE + "|" + (TDPPref.isPlatformRootedBlock() ? "1" : "0") + "|"
					+ TDPGlobal.APP_ID + "|" + timestamp + "|" + TDPGlobal.SECRET_KEY;

			j = new JSONStringer().object().key("strUID").value(userId).key("strDeviceID").value(deviceId)
					.key("strDeviceType").value(Build.MANUFACTURER.toUpperCase()).key("strDeviceModel")
					.value(Build.MODEL).key("strOSVersion").value(Build.VERSION.RELEASE).key("strIsBlocked")
					.value(TDPPref.isPlatformRootedBlock() ? "1" : "0").key("strAppID").value(TDPGlobal.APP_ID)
					.key("strUnixTime").value(timestamp).key("strHashValue").value(Utility.md5(he)).endObject();

			String request = j.toString();

			// The flag is set before sending and cleared in both callbacks. A second call made
			// while a request is outstanding therefore sends nothing, and once a reply or failure
			// arrives, the next call sends again.
			if (!TDPPref.isInsertedLog()) {
				TDPPref.setInsertedLog(true);
				new ConnectAPI(ApiList.API_INSERT_ROOTED_DEVICE, request, 0,
						new OnConnectAPIListener() {

							@Override
							public void onSuccess(int requestCode, String response) {
								TDPPref.setInsertedLog(false);
								try {
									JSONObject obj = new JSONObject(response);
									// result is compared case-insensitively to "true". A missing
									// key throws JSONException, which is logged and also skips the
									// dialog below.
									if (obj.getJSONObject("response").getString("result").equalsIgnoreCase("true")) {
										Log.v("Vendor SDK",
												obj.getJSONObject("data").getString("is_insert_success"));
									} else {
										Log.e("Vendor SDK", obj.getJSONObject("response").getJSONArray("remark")
												.getJSONObject(0).getString("en"));
									}
									// On success the dialog appears only for userId "0". On
									// failure it appears for any user.
									if(userId.equals("0")) {
										DialogRoot(mContext,mContext.getResources()
												.getString(R.string.GoodGames),
												mContext.getResources().getString(R.string.rooted_message));
									}
								} catch (JSONException e) {
									Log.e("Vendor SDK", e.toString());
								}
							}

							@Override
							public void onFail(int requestCode, String msgError) {
								TDPPref.setInsertedLog(false);
								Log.e("Vendor SDK", msgError);
								DialogRoot(mContext,mContext.getResources().getString(R.string.GoodGames),
										mContext.getResources().getString(R.string.rooted_message));
							}
						}, mContext).startExecute();
			}
		} catch (JSONException e) {
			Log.e("Vendor SDK", e.toString());
		}
	}

	/**
	 * mContext must be an Activity, because the button casts it in order to finish it.
	 * setCancelable(false) leaves OK as the only way to dismiss the dialog.
	 */
	private static void DialogRoot(final Context mContext,String title , String message){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message).setTitle(title)
		.setCancelable(false).setNeutralButton("OK", new
						DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface
												dialog, int id)
					{
						((Activity)mContext).finish();
					}
				});
		AlertDialog alert = builder.show();
		// The message view is looked up after show(), once the dialog's views exist, so the
		// centering can be applied.
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}
	private static boolean hasTestKeys() {
		// Check for ROMs with test-keys
		String buildTags = Build.TAGS;
		return buildTags != null && buildTags.contains("test-keys");
	}

	private static boolean hasRootFiles() {
		// Check for common su binaries and root app files
		String path[] = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
				"/data/local/su", "/system/su", "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup",
				"/system/xbin/mu" };
		return anyFileExists(path);
	}

	/**
	 * Counts su as present when which prints at least one line. Any failure to run the command,
	 * such as a missing which binary, counts as absent. The process is destroyed in every case.
	 */
	private static boolean hasAccessToSu() {
		boolean hasSu = true;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			if (in.readLine() == null) {
				// Process executed but did not find su program
				hasSu = false;
			}
		} catch (Throwable e) {
			hasSu = false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return hasSu;
	}

	private static boolean isMissingOtaCerts() {
		String path[] = { "/etc/security/otacerts.zip" };
		// Negated, so a missing certificate file is the sign and a present one is not.
		return !anyFileExists(path);
	}

	/**
	 * Looks up the exact package names first, and only if none is found does it scan every
	 * installed package for the substring.
	 */
	private static boolean hasSuspectAppsInstalled(Context context) {
		boolean installed = false;
		PackageManager pm = context.getPackageManager();
		installed |= appInstalled(pm, new String[] { "com.noshufou.android.su", "com.valtano.superuser",
				"eu.chainfire.supersu", "com.koushikdutta.superuser", "com.zachspong.temprootremovejb",
				"com.ramdroid.appquarantine" });
		installed = installed || installedPackageContains(pm, "chainfire");
		return installed;
	}

	private static boolean anyFileExists(String[] paths) {
		boolean exists = false;
		for (String path : paths) {
			File f = new File(path);
			if (f.exists()) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Stops at the first name that getPackageInfo resolves. Each name that is not found logs an
	 * error, and the loop moves on to the next.
	 */
	private static boolean appInstalled(PackageManager pm, String[] packageNames) {
		boolean installed = false;
		for (String packageName : packageNames) {
			try {
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				installed = true;
				break;
			} catch (PackageManager.NameNotFoundException e) {
				// Exception thrown, package is not installed into the system
				Log.e("RootUtil", packageName + " " + e.toString());
			}
		}
		return installed;
	}

	/**
	 * Matches the text anywhere in a package name, so any package containing it counts as a hit.
	 */
	private static boolean installedPackageContains(PackageManager pm, String partialPackageName) {
		boolean installed = false;
		List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfoList) {
			if (packageInfo.packageName.contains(partialPackageName) ){
					installed = true;
				break;
			}
		}
		return installed;
	}
}
