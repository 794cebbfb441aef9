/*
 * Wraps the calls to the remote account, token, payment, wallet, ad and registration services.
 * Most public methods build a URL, and for some a JSON body, sign it with an MD5 over pipe-joined
 * fields that end with the shared secret, and pass it to startConnection. startConnection runs a
 * ConnectAPI that reports to the single listener given to the constructor. Results arrive on that
 * listener's onSuccess or onFail and are told apart only by the integer request code each method
 * passes. Several token methods first fetch the server's Unix time on a private listener, then
 * sign with it and send the real request on the shared listener. Most hashes read static TDPGlobal
 * values (token, app ID, UID, secret key), so these must be set before the calls.
 */
package com.drabevex.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drabevex.callback.OnCheckTokenListenerCallBlack;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DeveloperStatus;
import com.drabevex.variable.TDPGlobal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 
 * 	                  REQUEST CODE LIST <br>
 * 	----------------------------------------------------------------------------------------  <br>
 *	1000 - Get Current IP Address                                             				   	<br>
 *	1001 - Get Current UnixTime 															   <br>
 *	2000 - Return Validation Checking between Account Login and game Proxy         		<br>
 *	2001	Get TDP Token And Display Profile Information								   	<br>
 *	2002 	Get Lite Profile															   	<br>
 *	3000 	Get Current GG Coin for In-App Purchasing										<br>
 *	3001	Deduct GG Coin with API Console for In-App Purchasing							<br>
 *	----------------------------------------------------------------------------------------  <br>
 *
 */

/**
 * 
 * Class: Create for call/query with api servers
 *
 * 
 */

public class ApiFunction {
	// Credentials of the free coin service
	private static final int FREE_COIN_APP_ID = 0;
	/**
	 * The free-coin methods hash with these two values in place of TDPGlobal.APP_ID and
	 * TDPGlobal.SECRET_KEY, which the other requests use.
	 */
	private static final String FREE_COIN_SECRET_KEY = "YOUR_FREE_COIN_SECRET_KEY";

	/**
	 * Only getMobileTransaction sets this, and only getresult reads it, so getresult's endpoint
	 * follows the status of the last getMobileTransaction call. Before any such call it is null,
	 * which is not Dev, so getresult picks closemobilewebviewPro.
	 */
	DeveloperStatus status;
	private final String TAG = "<-- ApiFunction -->";
	/**
	 * The same code is passed to startActivityForResult by the file chooser and compared in
	 * onActivityResult, so the two must stay equal.
	 */
	int FILECHOOSER_RESULTCODE = 2888;
	/**
	 * This is the file the camera intent is told to write to. onActivityResult falls back to it
	 * when the returned intent is null.
	 */
	Uri mCapturedImageURI = null;
	/**
	 * Holds the web view's upload callback while the chooser is open. onActivityResult consumes it
	 * once and clears it.
	 */
	ValueCallback<Uri> mUploadMessage;
	final Activity activity;
	Context context = null;

	/**
	 * onConnectAPIListener receives the results of every startConnection call
	 */

	private OnConnectAPIListener onConnectAPIListener = null;

	private OnCheckTokenListenerCallBlack onCheckTokenListenerCallBlack = null;

	/* Construct ApiFunction for setting onConnectAPIListener */
	public ApiFunction(OnConnectAPIListener onConnectAPIListener, Context ct) {
		// Every startConnection call reports to this one listener, so its onSuccess must switch on
		// requestCode to tell the responses apart.
		this.onConnectAPIListener = onConnectAPIListener;
		this.context = ct;
		// The context doubles as the Activity used to start the chooser. A context that is not an
		// Activity throws ClassCastException here.
		this.activity = (Activity) ct;
	}

	// Re New Token
	public void reNewToken(final String IP) {
		// Works in two steps. This time request uses request code 0 and a private listener, so its
		// response never reaches the shared listener; only the signed renew request sent on
		// success does. Example: for token T, app A, IP I, ref name R, time 1700000000 and secret
		// S, the hashed text is T|A|I|R|1700000000|S.
		ConnectAPI connectAPI = new ConnectAPI("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0,
				new OnConnectAPIListener() {
					@Override
					public void onSuccess(int requestCode, String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// When UNIXTime is missing or the JSON fails to parse, the method only
							// logs. The shared listener gets no callback for the renew at all.
							if (obj.has("UNIXTime")) {
								String ClientUnixTime = obj.getString("UNIXTime");
								String Hash = Utility.md5(TDPGlobal.TOKEN + "|" + TDPGlobal.APP_ID + "|" + IP + "|"
										+ TDPGlobal.RefName + "|" + ClientUnixTime + "|" + TDPGlobal.SECRET_KEY);
								// The URL carries every hashed field except the secret key, plus
								// the hash itself as the last value.
								String urlRenewsToken = String.format(ApiList.API_RENEW_TOKEN_MODIFIED, TDPGlobal.TOKEN, TDPGlobal.APP_ID, IP, TDPGlobal.RefName,
										ClientUnixTime, Hash);

								// trim drops any leading or trailing whitespace left by the
								// format. The response arrives under request code 7777774.
								startConnection(urlRenewsToken.trim(), null, 7777774);
							} else {
								Log.e("JSONObject error", "Could not find element");
							}
						} catch (JSONException e) {
							Log.e("JSON Exception", e.toString());
						}
					}

					@Override
					public void onFail(int requestCode, String msgError) {
						Log.e("Connect API error", msgError);

					}
				}, context);
		connectAPI.startExecute();
	}

	// Force expire token
	public void forceExpireToken(final String IP, final String Token, Context mContext) {
		// Follows the same two-step pattern as reNewToken, but hashes and sends the Token argument
		// instead of TDPGlobal.TOKEN. The time request still runs on the field context.
		ConnectAPI connectAPI = new ConnectAPI("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0,
				new OnConnectAPIListener() {
					@Override
					public void onSuccess(int requestCode, String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.has("UNIXTime")) {
								String ClientUnixTime = obj.getString("UNIXTime");
								String ClientRequesterName = TDPGlobal.RefName;
								String Hash = Utility.md5(Token + "|" + TDPGlobal.APP_ID + "|" + IP + "|" + ClientRequesterName + "|" + ClientUnixTime
										+ "|" + TDPGlobal.SECRET_KEY);
								String urlforceExpireToken = String.format(ApiList.API_FORCE_EXPIRE_TOKEN_MODIFIED, Token, TDPGlobal.APP_ID, IP, ClientRequesterName,
										ClientUnixTime, Hash);

								// The response arrives under request code 7777777.
								startConnection(urlforceExpireToken.trim(), null, 7777777);
							} else {
								Log.e("JSONObject error", "Could not find element");
							}
						} catch (JSONException e) {
							Log.e("JSON Exception", e.toString());
						}
					}

					@Override
					public void onFail(int requestCode, String msgError) {
						Log.e("Connect API error", msgError);

					}
				}, context);
		connectAPI.startExecute();
	}

	// Facebook token

	public void getUnixTimeFBT() {
		// Unlike the two-step methods, this time response goes straight to the shared listener
		// under its own code, and nothing here chains a follow-up request.
		startConnection("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 930744411);
	}

	public void setFBT(String FacebookToken, String Timestamp) {
		// HashValue = md5(FacebookToken|AppID|DeviceID|Timestamp|SecretKey)

		String DeviceID = Utility.getDeviceID(context);
		// Signs with the device ID from Utility.getDeviceID instead of an IP. The URL on the next
		// line carries the same fields, except the secret, plus the hash.
		String Hash = Utility.md5(FacebookToken + "|" + TDPGlobal.APP_ID + "|" + DeviceID + "|" + Timestamp + "|" + TDPGlobal.SECRET_KEY);
		String urlSetFBT = String.format(ApiList.API_DECODE_FACEBOOK_TOKEN, FacebookToken, TDPGlobal.APP_ID, DeviceID, Timestamp, Hash);

		startConnection(urlSetFBT.trim(), null, 907474411);
	}

	public void AppDetailForGG(String url) {
		// The URL is used exactly as the caller passes it.
		startConnection(url, null, 93074441);
	}

	// Get payment transaction ID; a non-null check selects the dev API
	public void getUnixTiamTranID(Double price, String item_name, String currency, String payment_code, String order, String timestamp, String check,
			String refID, String app_user_id) {

		// The device ID is sent in the URL but is not part of the hash below.
		String device_id = Utility.getDeviceID(context);

		// The choice depends only on whether check is null; its content is never read.
		String api = check != null ? ApiList.apiPaymentTransIDdev : ApiList.apiPaymentTransID;

		String reference_id = refID;

		// Falls back to the reference ID that Utility keeps for this context when the caller gives
		// none.
		if (reference_id == null) {
			reference_id = Utility.getreferenceID(context);
		}

		// md5(AppID|price|Currency|PaymentCode|Timestamp|SecretKey)
		String HashValue = Utility.md5(TDPGlobal.APP_ID + "|" + price + "|" + currency + "|" + payment_code + "|" + timestamp + "|" + TDPGlobal.SECRET_KEY);
		// Only app ID, price, currency, payment code and timestamp are hashed. item_name,
		// device_id, app_user_id, reference_id and order go into the URL unsigned. The Double
		// price is concatenated through Double.toString, so 49 becomes "49.0" inside the hash.
		String urlGetPayment_tranID = String.format(api, TDPGlobal.APP_ID, item_name, price, currency, payment_code, device_id, app_user_id, reference_id,
				timestamp, order, HashValue);

		startConnection(urlGetPayment_tranID, null, 330778474);
	}

	// Close payment 								
	public void close_payment(String transactionID, String timestamp, String check) {
		// As in getUnixTiamTranID, a non-null check picks the dev constant. All four hashed values
		// except the secret are also placed in the URL.
		String api = check != null ? ApiList.apiclose_Payment_Informationdev : ApiList.apiclose_Payment_Information;
		// md5(AppID|transactionID|Timestamp|SecretKey)
		String HashValue = Utility.md5(TDPGlobal.APP_ID + "|" + transactionID + "|" + timestamp + "|" + TDPGlobal.SECRET_KEY);
		String urlClosePayMent = String.format(api, TDPGlobal.APP_ID, transactionID, timestamp, HashValue);
		startConnection(urlClosePayMent, null, 930778474);
	}

	// Check IP

	public void CheckIP() {

		// Formatting with no arguments returns the constant unchanged, provided it contains no
		// format specifiers.
		String urlCheckIP = String.format(ApiList.apiCheckIP);

		startConnection(urlCheckIP, null, 339077844);

	}

	// Get Mobile Operator from Number
	public void GGMobileOperator(String getOper) {
		// The number goes into the URL without URL encoding.
		String urlGGMobileOperatorL = String.format(ApiList.apiGetOperator, getOper);
		startConnection(urlGGMobileOperatorL, null, 331077844);
	}

	// Check SSL
	public void checkSSL() {
		String urlCheckSSL = String.format(ApiList.apiCheckSSL);

		startConnection(urlCheckSSL, null, 331007744);
	}

	// Checking Token
	void checkToken() {
		// Java monitors are reentrant, so the inner block simply re-enters the lock the outer one
		// already holds. Together they only serialize threads calling checkToken on this instance
		// until startExecute returns.
		synchronized (this) {
			synchronized (this) {
				ConnectAPI connectAPI = new ConnectAPI("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0,
						new OnConnectAPIListener() {
							@Override
							public void onSuccess(int requestCode, String response) {
								try {
									JSONObject obj = new JSONObject(response);
									if (obj.has("UNIXTime")) {
										String ClientUnixTime = obj.getString("UNIXTime");
										// Validation hashes only token|app|time|secret, with no IP
										// or ref name, unlike renew and force-expire. The response
										// arrives under 331006.
										String Hash = Utility.md5(TDPGlobal.TOKEN + "|" + TDPGlobal.APP_ID + "|" + ClientUnixTime + "|" + TDPGlobal.SECRET_KEY);
										String urlcheckToken = String.format(ApiList.API_VALIDATE_TOKEN_MODIFIED, TDPGlobal.TOKEN, TDPGlobal.APP_ID, ClientUnixTime,
												Hash);

										startConnection(urlcheckToken, null, 331006);
									} else {
										Log.e("JSONObject error", "Could not find element");
									}
								} catch (JSONException e) {
									Log.e("JSON Exception", e.toString());
								}
							}

							@Override
							public void onFail(int requestCode, String msgError) {
								Log.e("Connect API error", msgError);

							}
						}, context);
				connectAPI.startExecute();
			}
		}
	}

	/**
	 * Does the same as checkToken, but takes the token and the caller's request code. Several
	 * validations can then be in flight and still be told apart on the shared listener.
	 */
	public void CheckisValidToken(final String token, final int requestCodeValue) {
		ConnectAPI connectAPI = new ConnectAPI("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0,
				new OnConnectAPIListener() {
					@Override
					public void onSuccess(int requestCode, String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.has("UNIXTime")) {
								String ClientUnixTime = obj.getString("UNIXTime");
								String Hash = Utility.md5(token + "|" + TDPGlobal.APP_ID + "|" + ClientUnixTime + "|" + TDPGlobal.SECRET_KEY);
								String urlcheckToken = String.format(ApiList.API_VALIDATE_TOKEN_MODIFIED, token, TDPGlobal.APP_ID, ClientUnixTime, Hash);

								startConnection(urlcheckToken, null, requestCodeValue);
							} else {
								Log.e("JSONObject error", "Could not find element");
							}
						} catch (JSONException e) {
							Log.e("JSON Exception", e.toString());
						}
					}

					@Override
					public void onFail(int requestCode, String msgError) {
						Log.e("Connect API error", msgError);

					}
				}, context);
		connectAPI.startExecute();
	}

	/**
	 * The token is trimmed in both the hash and the URL so the two match. There is no timestamp in
	 * this hash. A null token throws NullPointerException at trim.
	 */
	public void getPoint(String token) {
		// Hash = md5(strToken|AppID|SecretKey)

		String HashValue = Utility.md5(token.trim() + "|" + TDPGlobal.APP_ID + "|" + TDPGlobal.SECRET_KEY);
		String urlGetPoint = String.format(ApiList.apigetPoint, token.trim(), TDPGlobal.APP_ID, HashValue);
		startConnection(urlGetPoint, null, 331005);
	}

	/**
	 * URLEncoder turns spaces into "+" and escapes reserved characters, so the values cannot break
	 * the query. UTF-8 must be supported on every Java platform, so the catch is not expected to
	 * run.
	 */
	public void editProfile(String token, Context mContext, String key) {
		String encodedToken = null;
		String encodedAppID = null;
		String encodedKey = null;
		try {
			encodedToken = URLEncoder.encode(token, "utf-8");
			encodedAppID = URLEncoder.encode(TDPGlobal.APP_ID, "utf-8");
			encodedKey = URLEncoder.encode(key, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urleditProfile = String.format(ApiList.apiEdiProfile, encodedToken, encodedAppID, encodedKey);

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urleditProfile));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
		// is not an Activity, for example an application context.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(browserIntent);
	}

	/**
	 * Builds the same encoded URL as the overload above, but returns it to the caller instead of
	 * starting an activity.
	 */
	public String editProfile(String token, Context mContext, String key, String ss) {
		String encodedToken = null;
		String encodedAppID = null;
		String encodedKey = null;
		try {
			encodedToken = URLEncoder.encode(token, "utf-8");
			encodedAppID = URLEncoder.encode(TDPGlobal.APP_ID, "utf-8");
			encodedKey = URLEncoder.encode(key, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urleditProfile = String.format(ApiList.apiEdiProfile, encodedToken, encodedAppID, encodedKey);

		return urleditProfile;

	}

	/**
	 * Shows the URL in a WebView placed inside an AlertDialog, and wires its file inputs to the
	 * gallery and camera chooser below.
	 */
	private void editProfilePopup(String url) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		WebView wv = new WebView(context);
		wv.loadUrl(url);
		// Loading each link in the same view and returning true keeps navigation inside the dialog
		// instead of handing it to an outside browser.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				try {
					// The folder is created when absent so the camera has somewhere to write the
					// capture.
					File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");

					if (!imageStorageDir.exists()) {
						// Create AndroidExampleFolder at sdcard
						imageStorageDir.mkdirs();
					}

					// Create camera captured image file path and name
					File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

					// The name comes from the current millisecond time, for example
					// IMG_1700000000000.jpg. This URI is kept for onActivityResult.
					mCapturedImageURI = Uri.fromFile(file);

					// Camera capture image intent
					final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

					// EXTRA_OUTPUT makes the camera write the full image to the chosen file.
					// Because of this, the camera result may carry no data intent.
					captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

					Intent i = new Intent(Intent.ACTION_GET_CONTENT);

					i.addCategory(Intent.CATEGORY_OPENABLE);

					i.setType("image/*");

					// Create file chooser intent
					Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

					// Set camera intent to file chooser
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

					// On select image call onActivityResult method of activity
					activity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
				} catch (Exception e) {
					// mUploadMessage was assigned before the try, so after a failure it stays
					// pending until a later result with this request code arrives.
					Toast.makeText(activity.getBaseContext(), "Exception:" + e, Toast.LENGTH_LONG).show();
				}

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			// Returning true marks the console message as handled. The three-argument overload it
			// calls has an empty body, so page console output is dropped.
			public boolean onConsoleMessage(ConsoleMessage cm) {

				onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
				return true;
			}

			public void onConsoleMessage(String message, int lineNumber, String sourceID) {

			}
		});

		alert.setView(wv);
		alert.show();

	}

	/**
	 * ApiFunction is not an Activity, so the system never calls this method. Results reach it only
	 * if the hosting activity forwards them.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// When no upload is pending, for example after an earlier result already consumed the
			// callback, the result is ignored.
			if (null == mUploadMessage)
				return;
			Uri result = null;

			try {
				// A cancelled or failed activity delivers null to the web view.
				if (resultCode != activity.RESULT_OK) {
					result = null;
				} else {
					// retrieve from the private variable if the
					// intent is null
					result = intent == null ? mCapturedImageURI : intent.getData();
				}
			} catch (Exception e) {
				Toast.makeText(context, "activity :" + e, Toast.LENGTH_LONG).show();
			}

			// The callback is fired once and then cleared, so a second result for the same chooser
			// does nothing.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	public void getUserProfile() {
		// Only the UID from TDPGlobal goes into this URL, and the request is not signed.
		String urlgetUserProfile = String.format(ApiList.apiuserprofile, TDPGlobal.UID);
		startConnection(urlgetUserProfile, null, 331004);
	}

	public void addDeviceToken(String RegisterID, Context context) {
		// A missing UID becomes "0" and is trimmed in place in TDPGlobal, so this call also
		// changes the UID that later requests read.
		if (TDPGlobal.UID == null) {
			TDPGlobal.UID = "0";
		}
		TDPGlobal.UID = TDPGlobal.UID.trim();
		String DeviceID = Utility.getDeviceID(context);

		// Unlike the other hashes, these fields are joined without separators. For app "12", UID
		// "0" and register ID "abc", the text is "120abcAndroid" followed by the secret.
		String HashValue = Utility.md5(TDPGlobal.APP_ID + TDPGlobal.UID.trim() + RegisterID + "Android" + TDPGlobal.SECRET_KEY);

		HttpPost request = new HttpPost(ApiList.apiNotification2a);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");

		JSONStringer jsonData = null;
		try {
			// The body adds DeviceID, which is not part of the hash.
			jsonData = new JSONStringer().object().key("AppID").value(TDPGlobal.APP_ID).key("UID").value(TDPGlobal.UID.trim()).key("DeviceToken")
					.value(RegisterID).key("DeviceID").value(DeviceID).key("AppOS").value("Android").key("HashValue").value(HashValue).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e(TAG, "AddDeviceToken : " + jsonData);

		String json = jsonData.toString();

		String urlAddDeviceToken = String.format(ApiList.apiNotification2a, TDPGlobal.APP_ID, TDPGlobal.UID, RegisterID, "Android", HashValue);

		Log.d(TAG, "urlAddDeviceToken : " + urlAddDeviceToken);

		// Posts the JSON body to ApiList.apiNotification2a exactly as written, without any format
		// substitution.
		startConnection(ApiList.apiNotification2a, json, 3310778);
	}

	public void authentication(String username, String passwordWithMD5, String email, String appID, String userIP) {
		// The values go into the URL unencoded, and the result comes back under code 2000.
		String urlAuthen = String.format(ApiList.apiAuthentication, username, passwordWithMD5, email, appID, userIP);
		startConnection(urlAuthen, null, 2000);
	}

	public void getresult(String referenceID, String transactionID) {
		// The endpoint depends on the status stored by the latest getMobileTransaction.
		String api = status == DeveloperStatus.Dev ? ApiList.closemobilewebview : ApiList.closemobilewebviewPro;

		// The secret is the second field here rather than the last:
		// app|secret|transactionID|referenceID.
		String s = Utility.md5(TDPGlobal.APP_ID + "|" + TDPGlobal.SECRET_KEY + "|" + transactionID + "|" + referenceID);
		JSONStringer SetMobileChargingLog = null;
		try {
			SetMobileChargingLog = new JSONStringer().object().key("AppID").value(TDPGlobal.APP_ID).key("AppSecret").value(TDPGlobal.SECRET_KEY)
					.key("transactionID").value(transactionID).key("ReferenceID").value(referenceID).key("encryptMsg").value(s).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String datajson = SetMobileChargingLog.toString();

		String urlMoblieChanging = String.format(api, TDPGlobal.APP_ID, TDPGlobal.SECRET_KEY, transactionID, referenceID, s);

		// This request carries both the formatted URL and the JSON body.
		startConnection(urlMoblieChanging, datajson, 331002);

	}

	// getAndSetToken
	private void getToken(String code, String UnixTimeStamp, String UUID) {
		// The hash is code|app|UUID|time|secret, where the time comes from the caller. The URL
		// carries the same values plus the hash, and the response arrives under code 2001.
		String Hash = Utility.md5(code + "|" + TDPGlobal.APP_ID + "|" + UUID + "|" + UnixTimeStamp + "|" + TDPGlobal.SECRET_KEY);
		String urlGetToken = String.format(ApiList.API_GET_TOKEN_MODIFIED, code, TDPGlobal.APP_ID, UUID, UnixTimeStamp, Hash);

		startConnection(urlGetToken, null, 2001);
	}

	/**
	 * Unlike getProfileByToken, this method does not fetch the server time; the caller must supply
	 * unixTime.
	 */
	public void getProfileByCode(String code, String unixTime, String UUID) {
		// Get Token ==> Lite Profile
		getToken(code, unixTime, UUID);
	}

	/**
	 * Follows the same two-step pattern as CheckisValidToken. The difference is that failures in
	 * the time step are also reported on the shared listener under 2002, so a caller waiting on
	 * 2002 hears about them.
	 */
	public void getProfileByToken(final String token, final int profileType) {
		ConnectAPI connectAPI = new ConnectAPI("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0,
				new OnConnectAPIListener() {
					@Override
					public void onSuccess(int requestCode, String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.has("UNIXTime")) {
								String ClientUnixTime = obj.getString("UNIXTime");
								String Hash = Utility.md5(token + "|" + TDPGlobal.APP_ID + "|" + ClientUnixTime + "|" + TDPGlobal.SECRET_KEY);
								String urlGetProfile = String.format(ApiList.API_GET_LITE_PROFILE_MODIFIED, token, TDPGlobal.APP_ID, ClientUnixTime, Hash);
								startConnection(urlGetProfile, null, 2002);
							} else {
								Log.e("JSONObject error", "Could not find element");
								onConnectAPIListener.onFail(2002, "Could not find element");
							}
						} catch (JSONException e) {
							Log.e("JSON Exception", e.toString());
							onConnectAPIListener.onFail(2002, e.toString());
						}
					}

					@Override
					public void onFail(int requestCode, String msgError) {
						Log.e("Connect API error", msgError);
						onConnectAPIListener.onFail(2002, msgError);
					}
				}, context);
		connectAPI.startExecute();
	}

	public void getIPAddress() {
		// This IP response goes directly to the shared listener under code 1000.
		startConnection("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserIP", null, 1000);
	}

	public void getUnixTime() {
		// The next three methods hit the same time endpoint and differ only in request code (1001,
		// 10099, 331003), so the listener can handle each timestamp separately.
		startConnection("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 1001);
	}

	public void getUnixTimeByToken() {
		startConnection("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 10099);
	}

	public void getUnixTimeBUYCOIN() {
		startConnection("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 331003);
	}

	public void getMobileTransaction(String GUserID, String gameCode, String itemName, String currency, int price, String deviceID, String referenceID,
			DeveloperStatus status) {
		// Stores the status so that getresult can later pick the matching endpoint.
		this.status = status;
		String api = status == DeveloperStatus.Dev ? ApiList.apiGetMobile : ApiList.apiGetMobilePro;

		// md5(AppID|AppSecret|GUserID|gameCode|price|currency|deviceID|referenceID)
		String s = Utility.md5(TDPGlobal.APP_ID + "|" + TDPGlobal.SECRET_KEY + "|" + GUserID + "|" + gameCode + "|" + price + "|" + currency + "|" + deviceID
				+ "|" + referenceID);
		// The int price is concatenated as plain digits, for example 100 becomes "100". itemName
		// goes into the body and URL but not into the hash.
		JSONStringer SetMobileChargingLog = null;
		try {
			SetMobileChargingLog = new JSONStringer().object().key("AppID").value(TDPGlobal.APP_ID).key("AppSecret").value(TDPGlobal.SECRET_KEY)
					.key("GUserID").value(GUserID).key("gameCode").value(gameCode).key("itemName").value(itemName).key("currency").value(currency).key("price")
					.value(price).key("deviceID").value(deviceID).key("ReferenceID").value(referenceID).key("encryptMsg").value(s).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String datajson = SetMobileChargingLog.toString();

		String urlUnixMobile = String.format(api, TDPGlobal.APP_ID, TDPGlobal.SECRET_KEY, GUserID, gameCode, itemName, currency, price, deviceID,
				referenceID, s);

		startConnection(urlUnixMobile, datajson, 33001);
	}

	public void getBanner(int zoneID, int requestCode) {
		// The caller chooses the request code, so several zones can be requested at once and told
		// apart.
		String urlGetBanner = String.format(ApiList.apiBannerZone, zoneID);
		startConnection(urlGetBanner, null, requestCode);
	}

	public void getBalanceCoin(String jsonData) {
		// Posts the caller's JSON unchanged. The balance response arrives under code 3000.
		startConnection("http://wallet.platform.example/GG_wallet/GG_WalletService.svc/GG_Wallet/GetCoinBalanceAPI", jsonData, 3000);
		String url = String.format("http://wallet.platform.example/GG_wallet/GG_WalletService.svc/GG_Wallet/GetCoinBalanceAPI", jsonData);

	}

	public void deductCoin(String jsonData) {
		// The deduct response arrives under code 3001.
		startConnection("http://wallet.platform.example/GG_wallet/GG_WalletService.svc/GG_Wallet/DeductCoinByAppAPI", jsonData, 3001);
	}

	public void deductCoinGetResult(String jsonData) {
		// 30011113 GetDeductCoinResult
		startConnection("http://wallet.platform.example/GG_wallet/GG_WalletService.svc/GG_Wallet/GetDeductCoinResult ", jsonData, 30011113);
	}

	/**
	 * Each call creates a new ConnectAPI with no de-duplication. All of them share the same
	 * listener and context.
	 */
	private void startConnection(String url, String postData, int requestCode) {
		ConnectAPI connectAPI = new ConnectAPI(url, postData, requestCode, onConnectAPIListener, context);
		connectAPI.startExecute();
	}

	/**
	 * org.json's getString throws when "IP" is missing, so a missing key and malformed JSON both
	 * return null.
	 */
	public String getUserIP(String jsonResult) {
		String ip = null;
		try {
			JSONObject j = new JSONObject(jsonResult);
			ip = j.getString("IP");
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
		}
		return ip;
	}

	/**
	 * Returns null on the same failures as getUserIP, here for a missing "UNIXTime".
	 */
	public String getUnixTime(String response) {
		String unixTime = null;
		try {
			JSONObject j = new JSONObject(response);
			unixTime = j.getString("UNIXTime");
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
		}
		return unixTime;
	}

	/**
	 * Reads only the first element of "Data". A missing key or an empty array throws JSONException
	 * to the caller.
	 */
	public String getMobileTime(String response) throws JSONException {
		JSONObject j = new JSONObject(response);
		JSONArray json = j.getJSONArray("Data");
		String transactionID = json.getJSONObject(0).getString("transactionID").toString();

		return transactionID;
	}

	public void getListFreeCoin(String unixTime, String ipAddress) {
		// parseLong throws NumberFormatException for text that is null or not a number. It also
		// normalizes the value, so "0017" becomes 17 in both the hash and the URL.
		long unixTimeL = Long.parseLong(unixTime);
		String device_id = Utility.getDeviceID(context);
		// The fixed values 0, 0 and 2 appear in the same positions in the hash and the URL. The
		// detail variant replaces the two zeros with idx and even_type.
		String hast = Utility.md5(FREE_COIN_APP_ID + "|" + device_id + "|" + 0 + "|" + 0 + "|" + 2 + "|" + ipAddress + "|" + unixTimeL + "|" + FREE_COIN_SECRET_KEY);
		String urlGetListFreeCoin = String.format(ApiList.apigetList_free, FREE_COIN_APP_ID, device_id, 0, 0, 2, ipAddress, unixTimeL, hast);
		Log.d(TAG, urlGetListFreeCoin);
		startConnection(urlGetListFreeCoin, null, 1002);
	}

	public void getListFreeCoin_Detail(String unixTime, String ipAddress, String idx, String even_type) {
		long unixTimeL = Long.parseLong(unixTime);
		String device_id = Utility.getDeviceID(context);
		String hast = Utility.md5(FREE_COIN_APP_ID + "|" + device_id + "|" + idx + "|" + even_type + "|" + 2 + "|" + ipAddress + "|" + unixTimeL + "|" + FREE_COIN_SECRET_KEY);
		String urlGetListFreeCoin = String.format(ApiList.apigetOneEven_free, FREE_COIN_APP_ID, device_id, idx, even_type, 2, ipAddress, unixTimeL, hast);
		// The detail response arrives under 1003, while the list arrives under 1002.
		startConnection(urlGetListFreeCoin, null, 1003);
	}

	/*------------------------------------------------ Register With Api Begin -------------------------------------------------*/

	// FOR MOBILE REG
	public void Register_Available_Username_Checking(String username) {
		// The username is placed in the URL without URL encoding.
		String urlRegister_Available_Username_Checking = String.format(ApiList.apiAuthun_Register_Available_Username_Checking, username);
		Log.d(TAG, urlRegister_Available_Username_Checking);
		startConnection(urlRegister_Available_Username_Checking, null, 33118039);
	}

	public void Available_Mobile_Number_Checking(String strMobileNo) {
		String urlRegister_Mobile_Number_Checking = String.format(ApiList.apiAuthun_Register_Available_Mobile_Number_Checking, strMobileNo);
		Log.d(TAG, urlRegister_Mobile_Number_Checking);
		// The mobile-number check arrives under code 10321809.
		startConnection(urlRegister_Mobile_Number_Checking, null, 10321809);
	}

	// FOR MOBILE REG
	public void Register_Available_Mobile_Activation_Register(String userName, String pass, String email, String mobilePhone, String channel,
			String strCountryCode, String ipAddress, String unixTime) {
		// md5(<strUsername>|<strPasswordMD5>|<strEmail>|<strMobileNo>|<strChannel>|<strCreateIP>|AppID|strUnixTime|SecretKey)

		String passMD5 = Utility.md5(pass);
		// The password is hashed here, so callers pass it unhashed. The username gets the "@sso"
		// suffix in both the hash and the body, for example "alice" becomes "alice@sso".
		String hasValue = Utility.md5(userName + "@sso" + "|" + passMD5 + "|" + email + "|" + mobilePhone + "|" + channel + "|" + ipAddress + "|"
				+ TDPGlobal.APP_ID + "|" + unixTime + "|" + TDPGlobal.SECRET_KEY);
		JSONStringer ActivationRegister = null;
		try {
			ActivationRegister = new JSONStringer().object().key("strUsername").value(userName + "@sso").key("strPasswordMD5").value(passMD5).key("strEmail")
					.value(email).key("strMobileNo").value(mobilePhone).key("strChannel").value(channel).key("strCreateIP").value(ipAddress)
					.key("strAppID").value(TDPGlobal.APP_ID).key("strUnixTime").value(unixTime).key("strHashValue").value(hasValue).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlRegister_Mobile_Activation_Register = String.format(ApiList.apiAuthun_Register_Mobile_Activation_Register);
		Log.d(TAG, urlRegister_Mobile_Activation_Register);
		startConnection(urlRegister_Mobile_Activation_Register, ActivationRegister.toString(), 33218739);
	}

	// FOR MOBILE REG
	public void Register_Available_apiAuthun_Register_Mobile_Activation_Request(String strUID, String strMobileNo, String strCreateIP, String strUnixTime) {
		// md5(<strUID>|<strMobileNo>|<strCreateIP>|AppID|strUnixTime|SecretKey)

		String hasValue = Utility.md5(strUID + "|" + strMobileNo + "|" + strCreateIP + "|" + TDPGlobal.APP_ID + "|" + strUnixTime + "|" + TDPGlobal.SECRET_KEY);
		// The body repeats every hashed field except the secret, plus the hash, under the
		// str-prefixed keys.
		JSONStringer ActivationRegister = null;
		try {
			ActivationRegister = new JSONStringer().object().key("strUID").value(strUID).key("strMobileNo").value(strMobileNo).key("strCreateIP")
					.value(strCreateIP).key("strAppID").value(TDPGlobal.APP_ID).key("strUnixTime").value(strUnixTime).key("strHashValue").value(hasValue)
					.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlRegister_Mobile_Activation_Request = String.format(ApiList.apiAuthun_Register_Mobile_Activation_Request);
		Log.d(TAG, urlRegister_Mobile_Activation_Request);
		Log.d(TAG, ActivationRegister.toString());
		// Sent as a JSON POST to the unformatted constant under code 33218700.
		startConnection(urlRegister_Mobile_Activation_Request, ActivationRegister.toString(), 33218700);

	}

	// FOR MOBILE REG
	public void Register_Available_OTP_Active(String strUID, String strRefCode, String strOTP, String strUpdateIP, String strUnixTime) {
		// md5(<strUID>|<strRefCode>|<strOTP>|<strUpdateIP>|AppID|strUnixTime|SecretKey)

		String hasValue = Utility.md5(strUID + "|" + strRefCode + "|" + strOTP + "|" + strUpdateIP + "|" + TDPGlobal.APP_ID + "|" + strUnixTime + "|"
				+ TDPGlobal.SECRET_KEY);
		JSONStringer ActivationRegister = null;
		try {
			ActivationRegister = new JSONStringer().object().key("strUID").value(strUID).key("strRefCode").value(strRefCode).key("strOTP").value(strOTP)
					.key("strUpdateIP").value(strUpdateIP).key("strAppID").value(TDPGlobal.APP_ID).key("strUnixTime").value(strUnixTime).key("strHashValue")
					.value(hasValue).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlRegister_Mobile_Activation_OTP_Activation = String.format(ApiList.apiAuthun_Register_Mobile_OTP_Activation);
		Log.d(TAG, urlRegister_Mobile_Activation_OTP_Activation);
		Log.d(TAG, ActivationRegister.toString());
		// The OTP activation result arrives under code 33010700.
		startConnection(urlRegister_Mobile_Activation_OTP_Activation, ActivationRegister.toString(), 33010700);
	}

	public void Forgot_Password_Request(String strUsername, String strMobileNo, String strCreateIP, String strUnixTime) {
		// md5(<strUsername>|<strMobileNo>|<strCreateIP>|AppID|strUnixTime|SecretKey)

		String hasValue = Utility.md5(strUsername + "@sso" + "|" + strMobileNo + "|" + strCreateIP + "|" + TDPGlobal.APP_ID + "|" + strUnixTime + "|"
				+ TDPGlobal.SECRET_KEY);
		JSONStringer ActivationRegister = null;
		try {
			ActivationRegister = new JSONStringer().object().key("strUsername").value(strUsername + "@sso").key("strMobileNo").value(strMobileNo)
					.key("strCreateIP").value(strCreateIP).key("strAppID").value(TDPGlobal.APP_ID).key("strUnixTime").value(strUnixTime).key("strHashValue")
					.value(hasValue).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlRegister_Mobile_Forgot_Password_Request = String.format(ApiList.apiAuthun_Register_Forgot_Password_Request);
		Log.d(TAG, urlRegister_Mobile_Forgot_Password_Request);
		Log.d(TAG, ActivationRegister.toString());
		startConnection(urlRegister_Mobile_Forgot_Password_Request, ActivationRegister.toString(), 33033700);
	}

	public void Forgot_Password_Reset(String strIDX, String strUID, String strMobileNo, String strRefCode, String strOTP, String strCreateIP,
			String strUnixTime) {
		// md5(<strIDX>|<strUID>|<strMobileNo>|<strRefCode>|<strOTP
		// >|<strCreateIP>|AppID|strUnixTime|SecretKey)

		String hasValue = Utility.md5(strIDX + "|" + strUID + "|" + strMobileNo + "|" + strRefCode + "|" + strOTP + "|" + strCreateIP + "|"
				+ TDPGlobal.APP_ID + "|" + strUnixTime + "|" + TDPGlobal.SECRET_KEY);
		// Unlike the request and checking calls, reset adds no "@sso" suffix; it works on strIDX
		// and strUID instead.
		JSONStringer ActivationRegister = null;
		try {
			ActivationRegister = new JSONStringer().object().key("strIDX").value(strIDX).key("strUID").value(strUID).key("strMobileNo").value(strMobileNo)
					.key("strRefCode").value(strRefCode).key("strOTP").value(strOTP).key("strCreateIP").value(strCreateIP).key("strAppID")
					.value(TDPGlobal.APP_ID).key("strUnixTime").value(strUnixTime).key("strHashValue").value(hasValue).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlRegister_Mobile_Forgot_Password_Reset = String.format(ApiList.apiAuthun_Register_Forgot_Password_Reset);
		Log.d(TAG, urlRegister_Mobile_Forgot_Password_Reset);
		Log.d(TAG, ActivationRegister.toString());
		startConnection(urlRegister_Mobile_Forgot_Password_Reset, ActivationRegister.toString(), 33033722);

	}

	public void Forgot_Password_Checking(String strUsername, String strMobileNo, String strUnixTime) {
		// md5(<strUsername>|<strMobileNo>|AppID|strUnixTime|SecretKey)

		String hasValue = Utility.md5(strUsername + "@sso" + "|" + strMobileNo + "|" + TDPGlobal.APP_ID + "|" + strUnixTime + "|" + TDPGlobal.SECRET_KEY);
		JSONStringer ActivationRegister = null;
		try {
			ActivationRegister = new JSONStringer().object().key("strUsername").value(strUsername + "@sso").key("strMobileNo").value(strMobileNo)
					.key("strAppID").value(TDPGlobal.APP_ID).key("strUnixTime").value(strUnixTime).key("strHashValue").value(hasValue).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlRegister_Mobile_Forgot_Password_Checking = String.format(ApiList.apiAuthun_Register_Forgot_Password_Request_Checking);
		Log.d(TAG, urlRegister_Mobile_Forgot_Password_Checking);
		Log.d(TAG, ActivationRegister.toString());
		startConnection(urlRegister_Mobile_Forgot_Password_Checking, ActivationRegister.toString(), 388833722);

	}

	public void getChangePass(String passold, String passnew, String ip, String unixTime) {
		// md5(<strUID>|<strOldPasswordMD5>|<strNewPasswordMD5>|<strCreateIP>|AppID|<strUnixTime>|SecretKey)

		String passoldmd5 = Utility.md5(passold);
		String passnewmd5 = Utility.md5(passnew);
		// The UID is taken from TDPGlobal, so it must be set before this call. Both passwords are
		// MD5-hashed locally before they are signed and sent.
		String hasValue = Utility.md5(TDPGlobal.UID + "|" + passoldmd5 + "|" + passnewmd5 + "|" + ip + "|" + TDPGlobal.APP_ID + "|" + unixTime + "|"
				+ TDPGlobal.SECRET_KEY);
		JSONStringer data = null;
		try {
			data = new JSONStringer().object().key("strUID").value(TDPGlobal.UID).key("strOldPasswordMD5").value(passoldmd5).key("strNewPasswordMD5")
					.value(passnewmd5).key("strCreateIP").value(ip).key("strAppID").value(TDPGlobal.APP_ID).key("strUnixTime").value(unixTime)
					.key("strHashValue").value(hasValue).endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = String.format(ApiList.apiChangePass);
		startConnection(url, data.toString(), 22221223);
	}

	public void getCountry() {
		// The country response arrives under code 1100.
		startConnection("http://tools.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserCountry", null, 1100);
	}

	// hast = md5(uid|deviceID|userID|OS|AppID|IP|CountryCode|UnixTime|SecretKey)

	public void getFullScreenAds(String uid, String ipaddress, String country_code, String unixtime) {
		String user_id = "";
		String deviceplatform = "Android";
		String device_id = Utility.getDeviceID(context);

		// A pending slot number is appended to the country code and then reset to 0, so only this
		// one call uses it. For example, "AA" with slot 3 becomes "AA3" in both the hash and the
		// URL.
		if (TDPGlobal.FULL_SCREEN_ADS_SLOT > 0) {
			country_code = country_code + (TDPGlobal.FULL_SCREEN_ADS_SLOT);
			TDPGlobal.FULL_SCREEN_ADS_SLOT = 0;
		}

		String hast = Utility.md5(uid + "|" + device_id + "|" + user_id + "|" + deviceplatform + "|" + TDPGlobal.APP_ID + "|" + ipaddress + "|" + country_code
				+ "|" + unixtime + "|" + TDPGlobal.SECRET_KEY);

		String urlGetFulllScreenAds = String.format(ApiList.apiFullScreenAds, uid, device_id, user_id, deviceplatform, TDPGlobal.APP_ID, ipaddress, country_code,
				unixtime, hast);
		Log.d(TAG, urlGetFulllScreenAds);
		startConnection(urlGetFulllScreenAds.trim(), null, 320133722);
	}

	public void getShowAuthenDisplay(String ipaddress) {
		// This request is not signed; it carries only the app ID and IP.
		String urlShowAuthenDisplay = String.format(ApiList.apiDisplayShow, TDPGlobal.APP_ID, ipaddress);
		startConnection(urlShowAuthenDisplay.trim(), null, 22221003);
	}

	public void getListAdsNetwork(String ipaddress, String unixtime) {
		String device_id = Utility.getDeviceID(context);
		// The hash is UID|device|app|IP|time|secret, where UID comes from TDPGlobal.
		String hast = Utility.md5(TDPGlobal.UID + "|" + device_id + "|" + TDPGlobal.APP_ID + "|" + ipaddress + "|" + unixtime + "|" + TDPGlobal.SECRET_KEY);
		String urlGetListAdsNetwork = String.format(ApiList.apiListAdsNetwork, TDPGlobal.UID, device_id, TDPGlobal.APP_ID, ipaddress, unixtime, hast);
		startConnection(urlGetListAdsNetwork.trim(), null, 2771003);

	}

	public void getSlot() {
		// The same constant 0 fills the second placeholder here and in getAppIdAdsNetWork.
		String urlGetSlot = String.format(ApiList.apislopDetech, TDPGlobal.APP_ID, 0);
		startConnection(urlGetSlot.trim(), null, 1071003);
	}

	public void getAdsNetWork() {

		String device_id = Utility.getDeviceID(context);
		String adsIDX = "1";

		// These three values are read from saved preferences through Utility under the keys shown.
		String ads1 = Utility.loadSavedPreferences(context, "clickads");
		String ads2 = Utility.loadSavedPreferences(context, "clicVideo");
		String ads3 = Utility.loadSavedPreferences(context, "clickMorApp");

		// When none of the three values is stored, one request is sent with "0". Otherwise one
		// request goes out for each non-empty value. All of them use code 10710021, so the
		// listener cannot tell them apart.
		if (ads1.isEmpty() && ads2.isEmpty() && ads3.isEmpty()) {
			// This uses the ApiList in com.drabevex.api.reward, not the one in this package.
			String urlgetAdsNetWork = String.format(com.drabevex.api.reward.ApiList.apiAdsNetWork, TDPGlobal.appIDChartBoot, adsIDX, "0", TDPGlobal.UID, device_id);
			Log.d(TAG + " 0", urlgetAdsNetWork);
			startConnection(urlgetAdsNetWork, null, 10710021);
		}

		if (ads1.isEmpty() == false) {
			String urlgetAdsNetWork = String.format(com.drabevex.api.reward.ApiList.apiAdsNetWork, TDPGlobal.appIDChartBoot, adsIDX, ads1, TDPGlobal.UID, device_id);
			Log.d(TAG + " 1", urlgetAdsNetWork);
			startConnection(urlgetAdsNetWork, null, 10710021);
			// The value is removed as soon as its request has been started, not when the request
			// succeeds.
			Utility.removeSavedPreferences(context, "clickads");
		}
		if (ads2.isEmpty() == false) {
			String urlgetAdsNetWork = String.format(com.drabevex.api.reward.ApiList.apiAdsNetWork, TDPGlobal.appIDChartBoot, adsIDX, ads2, TDPGlobal.UID, device_id);
			Log.d(TAG + " 2", urlgetAdsNetWork);
			startConnection(urlgetAdsNetWork, null, 10710021);
			Utility.removeSavedPreferences(context, "clicVideo");
		}

		if (ads3.isEmpty() == false) {
			String urlgetAdsNetWork = String.format(com.drabevex.api.reward.ApiList.apiAdsNetWork, TDPGlobal.appIDChartBoot, adsIDX, ads3, TDPGlobal.UID, device_id);
			Log.d(TAG + " 3", urlgetAdsNetWork);
			startConnection(urlgetAdsNetWork, null, 10710021);
			Utility.removeSavedPreferences(context, "clickMorApp");
		}

	}

	public void getAppIdAdsNetWork() {
		String urlGetAppIDADSNetWork = String.format(ApiList.apiGetAppIdAdsNetWork, TDPGlobal.APP_ID, 0);
		// The app-ID lookup arrives under code 10719921.
		startConnection(urlGetAppIDADSNetWork.trim(), null, 10719921);
	}

	/*
	 * ============================================================
	 * getUserProfile with FB
	 * ============================================================
	 */

	public void getUserProfileFacebook(String url) {
		// The URL is used exactly as the caller passes it, and the response arrives under code
		// 18899921.
		startConnection(url, null, 18899921);
	}

}
