/*
 * Drives sign-in, token upkeep and payment pages against the platform's web API: ApiFunction sends
 * each request, and the inner CallBack receives every reply. Most public methods store their
 * inputs in fields and set the shared TDPGlobal.ChekIP or TDPGlobal.CheckChanal selector. They
 * then ask first for the user's IP address or the server time, and when that reply arrives
 * getUserIP or getUnixTime reads the selector and sends the request that was waiting. A reply that
 * carries a validate block is accepted only when its checksum equals the MD5 of the pipe-joined
 * data fields, the server unixtime and TDPGlobal.SECRET_KEY. Token, UID and account data are kept
 * in cache files through GetCacheDir and mirrored in TDPGlobal, and results reach the app through
 * listener objects that must be set beforehand.
 */
package com.drabevex.api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.AccontMapListener;
import com.drabevex.callback.CallBackAuthenShowDisPlay;
import com.drabevex.callback.CallBackChangePassWord;
import com.drabevex.callback.CallBackCheckAppDetial;
import com.drabevex.callback.CallbackGetOperatorName;
import com.drabevex.callback.CallbackPayMentListener;
import com.drabevex.callback.CheckIP;
import com.drabevex.callback.CheckSSL;
import com.drabevex.callback.OnAuthenticationListener;
import com.drabevex.callback.OnCallBackListenerisValidToken;
import com.drabevex.callback.OnCallBackListenerisValidTokenOnbeCome;
import com.drabevex.callback.OnCallBackListenerisValidTokenStartOnly;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OnCallBackPassAuthen_AccountMapListener;
import com.drabevex.callback.OnCallBackPassAuthen_FacebookAccessToken;
import com.drabevex.callback.OnCallBackPassAuthen_Token;
import com.drabevex.callback.OnCheckTokenListenerCallBlack;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.callback.OnMobileChargingListener;
import com.drabevex.callback.OnUserProFileListener;
import com.drabevex.callback.OngetCodeListener;
import com.drabevex.callback.OngetPointListener;
import com.drabevex.callback.OngetTokenListener;
import com.drabevex.callback.RequestFBAccessToken;
import com.drabevex.callback.UserProFileFaceBook;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.callback.didLoggedOut;
import com.drabevex.classsetget.ChangePassWord;
import com.drabevex.classsetget.UserProFileFacebook;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Encrytor;
import com.drabevex.utility.GetCacheDir;
import com.drabevex.utility.RootUtil;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DeveloperStatus;
import com.drabevex.variable.TDPGlobal;
import com.drabevex.variable.TDPPref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread so that run can serve as an entry point. Its state lives partly in instance
 * fields and partly in static fields and TDPGlobal, so separate instances share listeners, the
 * context and the pending-request selectors.
 */
@SuppressLint("NewApi")
public class ApiAuthen extends Thread {
	private final String TAG = "<-- ApiAuthen -->";

	/**
	 * Shared by every instance. The one-argument constructor sets it, and the token check methods
	 * and getPoint replace it. Everything below uses it for cache files, toasts and dialogs.
	 */
	static Context Context;
	/**
	 * These listeners are static even though their setters assign them through this, so setting
	 * one on any instance replaces it for all instances.
	 */
	static OnMobileChargingListener mobileListener = null;
	static OngetTokenListener OngetTokenListener = null;
	static OngetCodeListener OngetCodeListener = null;
	static AccontMapListener accontMapListener = null;
	static UserProFileLsitener userProFileLsitener = null;
	static UserProFileLsitener userProFileForPassAuthen = null;
	static OnCallBackPassAuthen onCallBackPassAuthen = null;
	static OnCallBackPassAuthen_AccountMapListener onCallBackPassAuthen_accountMapListener = null;
	static OnCallBackPassAuthen_FacebookAccessToken onCallBackPassAuthen_facebookAccessToken = null;
	static OnCallBackPassAuthen_Token onCallBackPassAuthen_token = null;
	static RequestFBAccessToken requestFBAccessToken = null;
	static CallbackPayMentListener callbackPayMentListener = null;
	static CheckSSL checkSSL = null;
	/**
	 * Stored statically by AddDeviceToken and sent again after each successful profile fetch in
	 * getResultUserProfile. It stays null until AddDeviceToken has been called.
	 */
	static String DeviceToken = null;
	/**
	 * End of a three-minute window (180000 ms), in epoch milliseconds. Zero means no window is
	 * open.
	 */
	static long tokenRequestWindowEnd = 0;
	static long tokenRequestWindowEndOnBecome = 0;
	/**
	 * Holds the Facebook token between setFBT and unixTimeFBT, because the server time has to
	 * arrive before the token can be sent with it.
	 */
	static String FBCT = null;

	/**
	 * These WebViews come from the caller. openPayMent, the openAuthenCenter methods,
	 * openmobileCenter and openbuyCoin load or post into them, so each must be set before its
	 * reply arrives.
	 */
	private WebView payment_webview;
	private WebView webAuthenCenter;
	private WebView webmobile;
	private WebView buyCoinWebView;
	String Preference_id;
	/**
	 * Passed unchanged to close_payment when the time reply for getresult_payment arrives.
	 */
	String CheckSS_Close;
	String Pitem_name;
	String Pcurrency;
	String Ppayment_code;
	String Porder;
	String RefID, AppID, UID, UserName, AccountType, ProfileURL, UserInfo, AvartarURL,
			codeName, code, currency, itemname, uid;

	/**
	 * Login inputs, kept until login runs, either directly from authen or from getUserIP once the
	 * IP is known.
	 */
	private String username;
	private String passwordWithMD5;
	private String email;
	private String redirectURI;
	private String deviceID;
	/**
	 * Latest server time, parsed by getUnixTime and its sibling handlers. The authen center URLs,
	 * the buy-coin post and the change-password request all reuse it, so each needs a time reply
	 * to have arrived first.
	 */
	private String unixTime;
	private boolean guestLogin;
	private boolean facebookLogin;
	private boolean liteorfull;
	String username2;
	String gameCode;
	int price;
	private String referenceID;
	double Pprice;
	private String Transac;
	int payment_group;
	String transactionID_payment;
	/**
	 * Old and new passwords, held until the IP reply for a change-password request arrives in
	 * getUserIP.
	 */
	private String passold;
	private String passnew;

	/**
	 * Formats the device's local clock, not the server time. Only urlAuthen uses it.
	 */
	public SimpleDateFormat sdf_UnixTimeStamp = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	/**
	 * Copied from unixTime when the payment time reply arrives. The same value is sent with the
	 * transaction request and again in openPayMent's hash, so it must not change in between.
	 */
	String paymentTimestamp;
	String checkBuyCoin = null;
	String resultTF = null;
	String referentID = null;
	String app_user_id = null;
	/**
	 * Any non-null value selects the development payment endpoint in openPayMent.
	 */
	String CheckSS;
	/**
	 * Token read from tokenFile.txt by the check methods. getUserIP sends this value when a
	 * validity check had to wait for the IP.
	 */
	String readTextToken;
	/**
	 * Authorization code, kept until the time reply requested by authenWithCode reaches
	 * getUnixTimeBUYToken.
	 */
	String codeAuthen = "";
	DeveloperStatus status;
	Context Authen_Context;
	Context authenContext;
	private OnAuthenticationListener onAuthenticationListener = null;
	private OnUserProFileListener onUserProFileListener = null;
	private OngetPointListener ongetPointListener = null;
	private OnCheckTokenListenerCallBlack onCheckTokenListenerCallBlack = null;
	private CallbackGetOperatorName callbackGetOperatorName = null;
	private CallBackCheckAppDetial callBackCheckAppDetial = null;
	private CallBackChangePassWord callBackChangePassWord = null;
	private OnCallBackListenerisValidToken onCallBackListenerisValidToken = null;
	private OnCallBackListenerisValidTokenOnbeCome onCallBackListenerisValidTokenOnbeCome = null;
	private OnCallBackListenerisValidTokenStartOnly onCallBackListenerisValidTokenStartOnly = null;
	private UserProFileFaceBook userProFileFaceBook = null;
	private CallBackAuthenShowDisPlay callBackAuthenShowDisPlay = null;
	private didLoggedOut expireResult = null;
	private CheckIP checkIP = null;

	private ApiFunction apiFunction = null;
	/**
	 * Passed to getProfileByToken by authenWithToken. It stays zero until setRequestProfileType
	 * changes it.
	 */
	private int profileType = 0;
	private boolean found = false;
	private boolean checkToken = true;
	/**
	 * Set only by validTokenOnBecome. When present, its renewToken runs after every validity reply
	 * that parses.
	 */
	private TDP tdp = null;

	/**
	 * Builds the request helper around the inner CallBack, then restores the app ID and secret key
	 * from the cache, each decrypted with TDP.en. A missing file leaves the matching TDPGlobal
	 * value unchanged, and a decrypt failure is only printed.
	 */
	public ApiAuthen(Context context) {
		Context = context;
		apiFunction = new ApiFunction(new CallBack(), Context);
		try {
			String en = TDP.en;
			String storedID = GetCacheDir.readAllCachedText(Context,
					"GGAPPID.txt");
			String storedSC = GetCacheDir.readAllCachedText(Context,
					"GGAPPSC.txt");
			if (storedID != null) {
				TDPGlobal.APP_ID = Encrytor.decrypt(en, storedID);

			}
			if (storedSC != null) {
				TDPGlobal.SECRET_KEY = Encrytor.decrypt(en, storedSC);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Sets only authenContext. apiFunction stays null and the static Context is not touched, so
	 * the request methods need an instance built with the one-argument constructor.
	 */
	public ApiAuthen(Context context, int ss) {
		authenContext = context;

	}

	/**
	 * Selector 3 makes getUserIP send the display request with the fetched IP. Its reply (code
	 * 22221003) goes to callBackAuthenShowDisPlay.
	 */
	public void authenShowDisplay() {
		TDPGlobal.ChekIP = 3;
		apiFunction.getIPAddress();
	}

	/**
	 * Returns true only while a window is open. Example: a first call at time t opens a window
	 * ending at t+180000 and returns false. A call at t+60000 returns true. A call at t+200000
	 * clears the window and returns false, so the next call opens a new one.
	 */
	private boolean checkRequestToken() {
		long time = System.currentTimeMillis();
		if (tokenRequestWindowEnd == 0) {
			tokenRequestWindowEnd = time + 180000L;
		} else if (time <= tokenRequestWindowEnd) {
			return true;
		} else {
			tokenRequestWindowEnd = 0;
		}
		return false;
	}

	/**
	 * Stores the renewal percentage that checkToken reads back. For example, "25" with an
	 * ExpireMinute of 60 renews once 15 or fewer minutes remain.
	 */
	public void canRenewsToken(String minutes) {
		GetCacheDir.writeAllCachedText(Context, "Minute.txt", minutes);
	}

	/**
	 * CheckChanal 2 makes getUnixTime close the payment for transactionID_payment, which
	 * getResultPaymentTransID must already have set.
	 */
	public void getresult_payment(String check) {
		this.CheckSS_Close = check;
		TDPGlobal.CheckChanal = 2;
		apiFunction.getUnixTime();
	}

	/**
	 * Signs the app ID, transaction ID and paymentTimestamp with the secret key and posts them
	 * into payment_webview. setParameterPayment must have supplied both the WebView and the
	 * timestamp first.
	 */
	public void openPayMent(String tranID_pay) {

		String api = null;
		if (CheckSS != null) {
			api = ApiList.apiPayment_Informationdev;
		} else {
			api = ApiList.apiPayment_Information;
		}
		String hashValue = Utility.md5(TDPGlobal.APP_ID + "|"
				+ tranID_pay + "|" + paymentTimestamp + "|"
				+ TDPGlobal.SECRET_KEY);

		String postData = "app_id=" + TDPGlobal.APP_ID + "&transaction_id="
				+ tranID_pay + "&timestamp=" + paymentTimestamp + "&hash_value="
				+ hashValue;

		payment_webview.postUrl(api, EncodingUtils.getBytes(postData, "BASE64"));

	}

	/**
	 * Selector 1 makes getUserIP send forceExpireToken with the fetched IP and
	 * TDPGlobal.saveToken. The reply (code 7777777) goes to getResultFORCEEXPIRETOKEN.
	 */
	public void forceExpireToken() {
		TDPGlobal.ChekIP = 1;
		apiFunction.getIPAddress();
	}

	/**
	 * The reply (code 339077844) reaches getResultCheckIP, which answers the checkIP listener.
	 */
	public void isVisibleGGCoin() {
		apiFunction.CheckIP();
	}

	public void AppDetailForGG(String url) {
		apiFunction.AppDetailForGG(url);
	}

    /**
     * Sends the operator name read from the device. The reply (code 331077844) goes to
     * getResultOperRateName.
     */
    public void GGMobileOperator() {

        apiFunction.GGMobileOperator(Utility.getOperaTerName(Context));
    }

	/**
	 * Returns the cached UID exactly as readAllCachedText gives it.
	 */
	public String getUID() {
		new GetCacheDir();
		return GetCacheDir.readAllCachedText(Context, "UIDFile.txt");

	}

	/**
	 * Stores the order in fields and asks for the server time. With CheckChanal 1, the time reply
	 * requests a transaction ID, and that reply (code 330778474) opens the payment page in the
	 * given WebView.
	 */
	public void setParameterPayment(Double price, String item_name,
			String currency, String payment_code, String order,
			WebView paymenr_webview, String ss,String referentID,String app_user_id) {
		
		Pprice = price;
		Pitem_name = item_name;
		Pcurrency = currency;
		Ppayment_code = payment_code;
		Porder = order;
		this.payment_webview = paymenr_webview;
		this.CheckSS = ss;
        this.referentID = referentID;
        this.app_user_id = app_user_id;
		TDPGlobal.CheckChanal = 1;
		apiFunction.getUnixTime();
	}

	/**
	 * With no cached token, sets TOKEN_SAVED to false and answers false at once. Otherwise it asks
	 * the server under code 3318836, whose reply reaches onCallBackListenerisValidToken.
	 */
	public void isValidToken(Context aContext) {
		this.Context = aContext;
		readTextToken = GetCacheDir.readAllCachedText(aContext, "tokenFile.txt");
		TDPGlobal.TOKEN = readTextToken;
		TDPGlobal.UID = GetCacheDir.readAllCachedText(aContext, "UIDFile.txt");
		if(readTextToken == null){
			TDPGlobal.TOKEN_SAVED = false;
			if (onCallBackListenerisValidToken != null) {
				onCallBackListenerisValidToken.onCheckToken(false);
			}
		}else {
			TDPGlobal.TOKEN = readTextToken;
			TDPGlobal.TOKEN_SAVED = true;
			CheckisValidToken(3318836);
		}
		
	}

	/**
	 * Works like isValidToken but answers onCallBackListenerisValidTokenStartOnly under code
	 * 33188776, and leaves TDPGlobal.TOKEN_SAVED as it was.
	 */
	public void validTokenOnStartOnly(Context aContext) {
		this.Context = aContext;
		readTextToken = GetCacheDir.readAllCachedText(aContext, "tokenFile.txt");
		TDPGlobal.TOKEN = readTextToken;
		TDPGlobal.UID = GetCacheDir.readAllCachedText(aContext, "UIDFile.txt");
		if(readTextToken == null){
			if (onCallBackListenerisValidTokenStartOnly != null) {
				onCallBackListenerisValidTokenStartOnly.onCheckToken(false);
			}
		}else {
			TDPGlobal.TOKEN = readTextToken;
			CheckisValidToken(33188776);
		}
		
	}

	/**
	 * Throttles validity checks on resume. The server is asked (code 33188036) only when no
	 * earlier timestamp is cached or at least sec seconds have passed since it; otherwise the
	 * listener is told true directly.
	 */
	public void validTokenOnBecome(Context aContext, int sec,TDP tdp) {
		this.tdp = tdp;
		this.Context = aContext;
		readTextToken = GetCacheDir.readAllCachedText(aContext, "tokenFile.txt");
		TDPGlobal.TOKEN = readTextToken;
		TDPGlobal.UID = GetCacheDir.readAllCachedText(aContext, "UIDFile.txt");
		if(readTextToken == null){
			TDPGlobal.TOKEN_SAVED = false;
			if (onCallBackListenerisValidTokenOnbeCome != null) {
				onCallBackListenerisValidTokenOnbeCome.onCheckToken(false);
			}
		}else {
			TDPGlobal.TOKEN = readTextToken;
			TDPGlobal.TOKEN_SAVED = true;
			String LATEST_TIMESTAMP = GetCacheDir.readAllCachedText(Context,
					"VALIDATE_TOKEN_ON_BECOME.txt");
			if(LATEST_TIMESTAMP==null||LATEST_TIMESTAMP.isEmpty()){
				
				 CheckisValidToken(33188036);
			}else{
				
				
				// Example: a cached value of 1000000 and a current time of 1045000 give 45
				// seconds. With sec 60 the listener is told true without a request; with sec 30
				// the server is asked. A non-numeric cached value throws NumberFormatException out
				// of this method.
				Date date_stamp = new Date(Long.parseLong(LATEST_TIMESTAMP.trim()));
				
		        Date current_date = new Date();
		        
		        long diff_second = TimeUnit.MILLISECONDS.toSeconds(current_date.getTime() - date_stamp.getTime());
		        if(diff_second >= sec){
		        	 CheckisValidToken(33188036);
		 									
		        }else{
		        	if (onCallBackListenerisValidTokenOnbeCome != null) {
		        	onCallBackListenerisValidTokenOnbeCome.onCheckToken(true);
		        	}
		        }
				
				
			} 
			// Written after either branch, so the interval restarts at every call that found a
			// token, not only after a server check.
			GetCacheDir.writeAllCachedText(Context,
					"VALIDATE_TOKEN_ON_BECOME.txt" ,Long.toString(new Date().getTime()));
		}
		
	}

	/**
	 * Without a known IP, the request code is parked in ChekIP and getUserIP sends the check once
	 * the IP arrives. The code travels with the request so the reply reaches the matching
	 * listener.
	 */
	private void CheckisValidToken(int requestCode) {
		if (TDPGlobal.USER_IP == null) {
			TDPGlobal.ChekIP = requestCode;
			apiFunction.getIPAddress();
		} else {
			apiFunction.CheckisValidToken(readTextToken, requestCode);
		}
	}

	public void getUserProfileFacebook(String url) {
		apiFunction.getUserProfileFacebook(url);
	}

	/**
	 * Answers true as soon as a cached token exists, without asking the server whether it is still
	 * valid. Its only request is a profile fetch.
	 */
	public void checkTokenIn(Context aContext) {
		this.Context = aContext;
		readTextToken = GetCacheDir.readAllCachedText(aContext, "tokenFile.txt");
		TDPGlobal.TOKEN = readTextToken;
		TDPGlobal.UID = GetCacheDir.readAllCachedText(aContext, "UIDFile.txt");
		
		if (readTextToken == null) {
			if (onCheckTokenListenerCallBlack != null) {
				onCheckTokenListenerCallBlack.onCheckToken(false);
			}
		} else {
			TDPGlobal.TOKEN = readTextToken;
			getUserProfile();
			if (onCheckTokenListenerCallBlack != null) {
				onCheckTokenListenerCallBlack.onCheckToken(true);
			}
		}

	}

	/**
	 * Builds and shows the ProgressDialog at once, so it must be called on a thread that can show
	 * dialogs.
	 */
	public void dialog() {
		pDialog = new ProgressDialog(Context);
		pDialog.setMessage("Setup Billing ...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Reads the token through the static Context; mContext is passed only to
	 * ApiFunction.editProfile.
	 */
	public void editProfile(Context mContext,String key) {
		this.readTextToken = GetCacheDir.readAllCachedText(Context,
				"tokenFile.txt");
		apiFunction.editProfile(readTextToken, mContext, key);
	}

	/**
	 * Variant that passes an empty string as the fourth argument and returns ApiFunction's result.
	 */
	public String editProfile(Context mContext,String key,String ss) {
		this.readTextToken = GetCacheDir.readAllCachedText(Context,
				"tokenFile.txt");
		 return apiFunction.editProfile(readTextToken, mContext, key,"");
	}

	/**
	 * Calls run directly, so the IP lookup and token check start on the caller's thread rather
	 * than a new one.
	 */
	public void checkTokenValid() {
		run();
	}

	private ProgressDialog pDialog;

	/**
	 * Selector 999 makes getUserIP call checkToken once the IP is known. Either way, the reply
	 * (code 331006) is handled by checkToken(String, int).
	 */
	@Override
	public void run() {
		super.run();
		if (TDPGlobal.USER_IP == null) {
			TDPGlobal.ChekIP = 999;
			apiFunction.getIPAddress();
		} else {
			apiFunction.checkToken();
		}

	}

	/**
	 * Stores the credentials as given. Login waits for an IP lookup when USER_IP is null or empty;
	 * otherwise it runs at once.
	 */
	public void authen(String userName, String password, String email, Context context) {
		username = userName;
		passwordWithMD5 = password;
		this.email = email;
		this.Authen_Context = context;

		if (TDPGlobal.USER_IP == null || TDPGlobal.USER_IP.isEmpty()) {
			TDPGlobal.ChekIP = 0;
			apiFunction.getIPAddress();
		} else {
			login();
		}
	}

	/**
	 * Sends the token already held in TDPGlobal, so a token must be loaded first. The reply (code
	 * 331005) goes to getPointResult.
	 */
	public void getPoint(Context mContext) {
		this.Context = mContext;
		apiFunction.getPoint(TDPGlobal.TOKEN);
	}

	/**
	 * Pairs the reference ID with TDPGlobal.transactionID, which getmobileTime sets.
	 */
	public void getresult(String referenceID) {
		apiFunction.getresult(referenceID,TDPGlobal.transactionID);
	}

	public void setCallBackUserProfileFacebook(
			UserProFileFaceBook userProFileFaceBook) {
		this.userProFileFaceBook = userProFileFaceBook;
	}

	public void setCallCheckAppDetailForGG(
			CallBackCheckAppDetial callBackCheckAppDetial) {
		this.callBackCheckAppDetial = callBackCheckAppDetial;
	}

	/**
	 * callbackPayMentListener is static, so this setter affects every instance. The same holds for
	 * the other static listeners set below.
	 */
	public void setCallBackPayMent(CallbackPayMentListener callbackPayMentListener) {
		this.callbackPayMentListener = callbackPayMentListener;
	}

	public void setCheckIP(CheckIP checkIP) {
		this.checkIP = checkIP;
	}

	public void setCallBackGetOperatorName(
			CallbackGetOperatorName callbackGetOperatorName) {
		this.callbackGetOperatorName = callbackGetOperatorName;
	}

	public void requestFBAccessTokenCallBlack(RequestFBAccessToken requestFBAccessToken) {
		this.requestFBAccessToken = requestFBAccessToken;
	}

	public void setCheckSSL(CheckSSL checkSSL) {
		this.checkSSL = checkSSL;
	}

	public void setCkectTokenCallBlack(OnCheckTokenListenerCallBlack onCheckTokenListenerCallBlack) {
		this.onCheckTokenListenerCallBlack = onCheckTokenListenerCallBlack;
	}

	public void setAuthenCallBackListener(OnAuthenticationListener onAuthenticationListener) {
		this.onAuthenticationListener = onAuthenticationListener;
	}

	public void setAuthenCallBackMobile(OnMobileChargingListener mobileListener) {
		this.mobileListener = mobileListener;
	}

	public void setUserProfile(OnUserProFileListener onUserProFileListener) {
		this.onUserProFileListener = onUserProFileListener;
	}

	public void setgetPoint(OngetPointListener ongetPointListener) {
		this.ongetPointListener = ongetPointListener;
	}

	public void setgetToken(OngetTokenListener ongetTokenListener) {
		this.OngetTokenListener = ongetTokenListener;
	}

	public void setgetCode(OngetCodeListener ongetCodeListener) {
		this.OngetCodeListener = ongetCodeListener;
	}

	public void setAccontMap(AccontMapListener accontMapListener) {
		this.accontMapListener = accontMapListener;
	}

	public void setUserProFileForPassAuthen(UserProFileLsitener userProFileForPassAuthen) {
		this.userProFileForPassAuthen = userProFileForPassAuthen;
	}

	public void setOnCallBackPassAuthen(OnCallBackPassAuthen onCallBackPassAuthen) {
		this.onCallBackPassAuthen = onCallBackPassAuthen;
	}

	public OnCallBackPassAuthen getOnCallBackPassAuthen() {
		return onCallBackPassAuthen;
	}

	public void setOnCallBackPassAuthen_AccountMap(OnCallBackPassAuthen_AccountMapListener onCallBackPassAuthen_accountMapListener) {
		this.onCallBackPassAuthen_accountMapListener = onCallBackPassAuthen_accountMapListener;
	}

	public void setOnCallBackPassAuthen_FacebookAccessToken(
			OnCallBackPassAuthen_FacebookAccessToken onCallBackPassAuthen_facebookAccessToken) {
		this.onCallBackPassAuthen_facebookAccessToken = onCallBackPassAuthen_facebookAccessToken;
	}

	public void setOnCallBackPassAuthen_Token(OnCallBackPassAuthen_Token onCallBackPassAuthen_token) {
		this.onCallBackPassAuthen_token = onCallBackPassAuthen_token;
	}

	public void setUserProFileCC(UserProFileLsitener userProFileLsitener) {
		this.userProFileLsitener = userProFileLsitener;
	}

	public void setCallBackExpireToken(didLoggedOut expireResult){
		this.expireResult=expireResult;
	}


	public void setCallBackListenerisValidToken(OnCallBackListenerisValidToken onCallBackListenerisValidToken){
	this.onCallBackListenerisValidToken=onCallBackListenerisValidToken;
	}

	public void setCallBackListenerisValidTokenOnBeCome(OnCallBackListenerisValidTokenOnbeCome onCallBackListenerisValidTokenOnbeCome){
	this.onCallBackListenerisValidTokenOnbeCome=onCallBackListenerisValidTokenOnbeCome;
	}
	
	public OnCallBackListenerisValidTokenOnbeCome getCallbackListenerIsValidTokenOnBecome(){
	return onCallBackListenerisValidTokenOnbeCome;
	}

	public void setCallBackListenerisValidTokenStartOnly(OnCallBackListenerisValidTokenStartOnly onCallBackListenerisValidTokenStartOnly){
		this.onCallBackListenerisValidTokenStartOnly=onCallBackListenerisValidTokenStartOnly;
	}
	
	public void setCallBackAuthenShowDisPlay(CallBackAuthenShowDisPlay callBackAuthenShowDisPlay){
		this.callBackAuthenShowDisPlay=callBackAuthenShowDisPlay;
	}
	
	public void setCallBackChangePassWord(CallBackChangePassWord callBackChangePassWord){
		this.callBackChangePassWord=callBackChangePassWord;
	}

	/**
	 * Takes AppID from the last parsed account map (getProfile or readCachedAccountMap) and the
	 * other values from TDPGlobal. Only the pass-authen account map listener is told.
	 */
	public void getAccountMap() {
		AccontMap ggProfile = new AccontMap(TDPGlobal.UID, TDPGlobal.RefId,
				TDPGlobal.RefName, AppID, TDPGlobal.code, TDPGlobal.TOKEN);
		if (onCallBackPassAuthen_accountMapListener != null) {
			onCallBackPassAuthen_accountMapListener.onAuthenSuccess(ggProfile);
		}

	}

	/**
	 * Builds the profile from fields filled by getResultUserProfile and publishes it in
	 * TDPGlobal.profile. When onCallBackPassAuthen is set, userProFileLsitener is skipped.
	 */
	public void getUserProFilecc() {
		UserProFile userProfile = new UserProFile(TDPGlobal.UID, AvartarURL,
				codeName, UserName, AccountType, ProfileURL, UserInfo);
		TDPGlobal.profile = userProfile;
		
		if(onCallBackPassAuthen != null) {
			onCallBackPassAuthen.onAuthenSuccess(userProfile);
		}else
		if (userProFileLsitener != null) {
			userProFileLsitener.onAuthenSuccess(userProfile);
		}

	}

	/**
	 * A null error means success. userProFileForPassAuthen is told success whatever the error, and
	 * userProfile itself must not be null.
	 */
	public void sendUserProfile(UserProFile userProfile) {
		if (userProFileLsitener != null && userProfile.getError() == null) {
			userProFileLsitener.onAuthenSuccess(userProfile);
		} else if (userProFileLsitener != null) {
			userProFileLsitener.onAuthenFail(userProfile.getError());
		}
		if (userProFileForPassAuthen != null) {
			userProFileForPassAuthen.onAuthenSuccess(userProfile);

		}
	}

	/**
	 * A null error means success. Failures are reported with true as the second argument.
	 */
	public void sendAccountMap(AccontMap aMap) {
		if (accontMapListener != null && aMap.getError() == null) {
			accontMapListener.onAuthenSuccess(aMap);
		} else if (accontMapListener != null) {
			accontMapListener.onAuthenFail(aMap.getError(), true);
		}
	}

	/**
	 * A null token is reported as a failure, carrying null.
	 */
	public void sendFacebookToken(String s) {
		if (requestFBAccessToken != null && s != null) {
			requestFBAccessToken.didSuccessFBAccessToken(s);
		} else if (requestFBAccessToken != null) {
			requestFBAccessToken.didFailureFBAccessToken(s);
		}

	}
	public void sendGGToken(String s) {
		if (OngetTokenListener != null) {
			OngetTokenListener.onSuccessToken(s);
		}

	}

	/**
	 * Notifies the code listener, then asks for the server time (code 10099). getUnixTimeBUYToken
	 * then exchanges codeAuthen, with that time and the device ID, for a token.
	 */
	public void authenWithCode(String code1) {
		if (OngetCodeListener!=null){
			OngetCodeListener.onSuccessCode(code1);
		}
		codeAuthen = code1;
		apiFunction.getUnixTimeByToken();

	}

	/**
	 * Starts a chain: the server time reply (930744411) reaches unixTimeFBT, which sends FBCT with
	 * that time, and the reply (907474411) reaches getResultFBT.
	 */
	public void setFBT(String FBT) {
		this.FBCT = FBT;
		apiFunction.getUnixTimeFBT();

	}

	public void unixTimeFBT(String response) {
		String unixtime = apiFunction.getUnixTime(response);
		apiFunction.setFBT(FBCT, unixtime);
	}

	/**
	 * With a matching checksum, the server token is cached in FBTA.txt and TDPGlobal before the
	 * listener hears of it. A false result or an unparsable reply is reported as a failure
	 * carrying the raw reply.
	 */
	public void getResultFBT(String Result) {

		try {
			JSONObject ResultJSON = new JSONObject(Result);
			String result = ResultJSON.getString("result");
			if (result.equalsIgnoreCase("true")) {
				String SERVER_ACCESS_TOKEN = ResultJSON.getJSONObject("data")
						.getString("access_token");

				String SERVER_UNIXTIME = ResultJSON.getJSONObject("validate")
						.getString("unixtime");
				String SERVER_CHECKSUM = ResultJSON.getJSONObject("validate")
						.getString("checksum");

				// Example: a token "abc" and unixtime "123" are hashed as "abc|123|" followed by
				// the secret key.
				String Hash = Utility.md5(SERVER_ACCESS_TOKEN + "|"
						+ SERVER_UNIXTIME + "|" + TDPGlobal.SECRET_KEY);
				if (SERVER_CHECKSUM.equalsIgnoreCase(Hash)) {

					GetCacheDir.writeAllCachedText(Context, "FBTA.txt",
							SERVER_ACCESS_TOKEN);
					TDPGlobal.FACEBOOK_ACCESS_TOKEN = SERVER_ACCESS_TOKEN;
					if (requestFBAccessToken != null) {
						requestFBAccessToken.didSuccessFBAccessToken(SERVER_ACCESS_TOKEN);
					}
				} else {
					// On a checksum mismatch only this log line is written; no listener is called.
					Log.e("Decode Facebook Token", SERVER_CHECKSUM + " != " + Hash);
				}
			}else if (requestFBAccessToken != null) {
				requestFBAccessToken.didFailureFBAccessToken(Result);
			}
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
			if (requestFBAccessToken != null) {
				requestFBAccessToken.didFailureFBAccessToken(Result);
			}
		}

	}
	/**
	 * The reply (code 2002) goes to getProfile.
	 */
	public void authenWithToken(String token) {
		apiFunction.getProfileByToken(token, profileType);


	}

	/**
	 * CheckChanal 0 sends the time reply to checkSSL, whose answer chooses between the full, lite
	 * and plain-HTTP pages. The arguments stored here are read when that page is built.
	 */
	public void authenCenter(String redirectURI, Boolean guestLogin,
			Boolean facebookLogin, WebView webView, Boolean liteorfull) {
			TDPGlobal.CheckChanal = 0;
			apiFunction.getUnixTime();
			this.redirectURI = redirectURI;
			deviceID = Utility.getDeviceID(Context);
			this.guestLogin = guestLogin;
			this.facebookLogin = facebookLogin;
			this.webAuthenCenter = webView;
			this.liteorfull = liteorfull;

	}

	/**
	 * Uses TDPGlobal.RefName as the user name, so a profile must already be loaded. The reply
	 * (code 33001) goes to getmobileTime, which opens the mobile page in webView.
	 */
	public void authenMobile(String gameCode, String itemname,
			String currency, int price, String referenceID, WebView webView,
			DeveloperStatus status) {
		this.deviceID = Utility.getDeviceID(Context);
		username2 = TDPGlobal.RefName;
		this.gameCode = gameCode;
		this.itemname = itemname;
		this.currency = currency;
		this.price = price;
		this.referenceID = referenceID;
		this.webmobile = webView;
		this.status = status;
		apiFunction.getMobileTransaction(username2, gameCode, itemname,
				currency, price, deviceID, referenceID, status);

	}

	/**
	 * The time reply (code 331003) stores unixTime and calls openbuyCoin, which reads the fields
	 * set here together with the cached token.
	 */
	public void buyCoin(int payment_group, WebView buyCoinWebView,
			Context mcontext, String checkBuyCoin) {
		apiFunction.getUnixTimeBUYCOIN();
		this.deviceID = Utility.getDeviceID(mcontext);
		this.payment_group = payment_group;
		this.buyCoinWebView = buyCoinWebView;
		this.checkBuyCoin = checkBuyCoin;

	}

	/**
	 * Sends the stored username, password and email with the app ID and the known IP. The reply
	 * (code 2000) goes to getCode.
	 */
	private void login() {
		apiFunction.authentication(username, passwordWithMD5, email,
				TDPGlobal.APP_ID, TDPGlobal.USER_IP);
	}

	/**
	 * Keeps the token statically so getResultUserProfile can send it again after each profile
	 * load. The reply (code 3310778) is only logged.
	 */
	public void AddDeviceToken(String DeviceToken) {
		ApiAuthen.DeviceToken = DeviceToken;
		apiFunction.addDeviceToken(ApiAuthen.DeviceToken, Context);
	}

	public void setRequestProfileType(int profileType) {
		this.profileType = profileType;
	}

	/**
	 * Uses two selectors. CheckChanal 5 makes the time reply ask for the IP, and ChekIP 5 then
	 * sends the change with the stored passwords and that time. The reply (code 22221223) goes to
	 * getResultChangePass.
	 */
	public void getChangePassWord(String passold,String passnew){
		TDPGlobal.CheckChanal = 5;
		TDPGlobal.ChekIP = 5;
		this.passold=passold;
		this.passnew=passnew;
		apiFunction.getUnixTime();
	}
	
	// Callback
	private class CallBack implements OnConnectAPIListener {
		/**
		 * CallBack is the single receiver for every ApiFunction reply. The request code picks the
		 * handler, and a code with no branch is dropped silently.
		 */
		@Override
		public void onSuccess(int requestCode, String response) {
			if (requestCode == 1000) {

				getUserIP(response);

			} else if (requestCode == 2000) {

				getCode(response, requestCode);

			} else if (requestCode == 2001) {
				getToken(response, requestCode);
			} else if (requestCode == 331006) {
				checkToken(response, requestCode);
			} else if (requestCode == 2002) {

				getProfile(response, requestCode);

			} else if (requestCode == 1001) {

				getUnixTime(response);
			} else if (requestCode == 33001) {
				try {
					getmobileTime(response);
				} catch (JSONException e) {
					e.printStackTrace();
					if (mobileListener != null) {
						mobileListener.onAuthenFail(e.toString());
					}
				}

			} else if (requestCode == 331002) {
				getMobilewebView(response, requestCode);
			} else if (requestCode == 331003) {

				getUnixTimeBUYCOIN(response);
			} else if (requestCode == 331004) {
				getResultUserProfile(response, requestCode);

			} else if (requestCode == 331005) {
				getPointResult(response, requestCode);

			} else if (requestCode == 331007) {
				editProFile(response);

			} else if (requestCode == 10099) {
				getUnixTimeBUYToken(response);
			} else if (requestCode == 331007744) {
				checkSSL(response, requestCode);
			}
			else if (requestCode == 3310778) {
				getResultNoti(response);
			} else if (requestCode == 331077844) {
				getResultOperRateName(response, requestCode);
			} else if (requestCode == 339077844) {
				getResultCheckIP(response, requestCode);
			} else if (requestCode == 93074441) {
				getResule_APPDETAIL_GG(response);
			} else if (requestCode == 930744411) {
				unixTimeFBT(response);
			} else if (requestCode == 907474411) {
				getResultFBT(response);
			} else if (requestCode == 7777777) {
				getResultFORCEEXPIRETOKEN(response, requestCode);
			} else if (requestCode == 7777774) {
				getResultRenewToken(response, requestCode);
			}else if (requestCode == 3318836) {
				getResultCheckIsvalidToken(response, requestCode);
			}else if (requestCode == 33188776) {
				getResultCheckIsvalidToken(response, requestCode);
			}else if (requestCode == 33188036) {
				getResultCheckIsvalidToken(response, requestCode);
			}else if (requestCode == 22221003) {
				getResultAUTHENSHOWDISPLAY(response, requestCode);
			}else if (requestCode == 22221223) {
				getResultChangePass(response, requestCode);
			}
			else if (requestCode == 18899921) {
				getResultUserProfileFacebook(response);
			} else if (requestCode == 330778474) {
				getResultPaymentTransID(response);
			} else if (requestCode == 930778474 && callbackPayMentListener != null) {
				callbackPayMentListener.onResult(response);
			}
		
		}

		/**
		 * Every failed request, whatever its code, is reported to onAuthenticationListener. An
		 * open TDPGlobal.dialog is also dismissed and the message is shown as a toast.
		 */
		@Override
		public void onFail(int requestCode, String msgError) {
			Log.d(TAG, "onFail : " + msgError + "  requestCode : "
					+ requestCode);
			if (onAuthenticationListener != null) {
				onAuthenticationListener.onAuthenFail(msgError);
			}
			if (TDPGlobal.dialog != null) {
				TDPGlobal.dialog.dismiss();
				Toast.makeText(Context, msgError, Toast.LENGTH_SHORT).show();
			}
	
		}

	}

	// Get UserIP, then continue the request that was waiting for it
	private void getUserIP(String response) {
		// Stores the IP globally, then continues whichever request set ChekIP. A selector with no
		// branch below leaves only the stored IP.
		TDPGlobal.USER_IP = apiFunction.getUserIP(response);
		if (TDPGlobal.ChekIP == 0) {
			login();
		} else if (TDPGlobal.ChekIP == 2) {
			String userIp_reNewToken = apiFunction.getUserIP(response);
			apiFunction.reNewToken(userIp_reNewToken);
		} else if (TDPGlobal.ChekIP == 1) {
			String UserIP_ForceToken = apiFunction.getUserIP(response);
			apiFunction.forceExpireToken(UserIP_ForceToken,
					TDPGlobal.saveToken, Context);
		} else if (TDPGlobal.ChekIP == 3) {
			String UserIP = apiFunction.getUserIP(response);
			apiFunction.getShowAuthenDisplay(UserIP);
		}else if (TDPGlobal.ChekIP == 5){
			String UserIP = apiFunction.getUserIP(response);
			apiFunction.getChangePass(this.passold, this.passnew, UserIP, this.unixTime);
		}else if (TDPGlobal.ChekIP == 331006 ||
				TDPGlobal.ChekIP == 3318836 ||
				TDPGlobal.ChekIP == 33188036||
				TDPGlobal.ChekIP == 33188776) {
			// The selector is itself the validity request code, so the reply reaches the listener
			// that started the check.
			TDPGlobal.USER_IP = apiFunction.getUserIP(response);
			apiFunction.CheckisValidToken(readTextToken,TDPGlobal.ChekIP);
		}else if (TDPGlobal.ChekIP == 999) {
			TDPGlobal.USER_IP = apiFunction.getUserIP(response);
			apiFunction.checkToken();
		}

	}

	/**
	 * CheckChanal picks the waiting request. 1 requests the payment transaction ID, 2 closes the
	 * payment, 5 starts the IP lookup for a password change, and any other value starts the SSL
	 * check for the authen center.
	 */
	public void getUnixTime(String response) {
		unixTime = apiFunction.getUnixTime(response);
		if (TDPGlobal.CheckChanal == 1) {
			paymentTimestamp = unixTime;
			apiFunction.getUnixTiamTranID(Pprice, Pitem_name, Pcurrency,
					Ppayment_code, Porder, unixTime, CheckSS,referentID,app_user_id);

		} else if (TDPGlobal.CheckChanal == 2) {
			apiFunction.close_payment(transactionID_payment, unixTime,
					CheckSS_Close);
		} else if (TDPGlobal.CheckChanal == 5) {
			apiFunction.getIPAddress();
		} else {
			apiFunction.checkSSL();
		}
	}

	// The payment page opens with the new transaction ID, which getresult_payment asks about later
	private void getResultPaymentTransID(String response) {
		// On success, stores the transaction ID for getresult_payment and opens the page. A false
		// result goes straight to the payment listener, and a parse error is only logged.
		try {
			JSONObject j = new JSONObject(response);
			if (j.getString("result").equalsIgnoreCase("true")) {
				transactionID_payment = j.getJSONObject("data").getString("transaction_id");
				openPayMent(transactionID_payment);
			} else if (callbackPayMentListener != null) {
				callbackPayMentListener.onResult(response);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void getResultAUTHENSHOWDISPLAY(String result, int requestCode) {
		if (callBackAuthenShowDisPlay != null) {
			callBackAuthenShowDisPlay.onResult(result);
		}
	}

	/**
	 * Reply to buyCoin's time request. The parsed time must be stored before openbuyCoin hashes
	 * it.
	 */
	public void getUnixTimeBUYCOIN(String response) {
		this.unixTime = apiFunction.getUnixTime(response);

		openbuyCoin();
	}

	/**
	 * Sends the code from getCode with this time and the device ID. The reply (code 2001) goes to
	 * getToken.
	 */
	public void getUnixTimeBUYToken(String response) {
		this.deviceID = Utility.getDeviceID(Context);
		unixTime = apiFunction.getUnixTime(response);

		apiFunction.getProfileByCode(codeAuthen, unixTime, deviceID);

	}

	/**
	 * Stores the transaction ID in Transac and in TDPGlobal.transactionID, which getresult reads
	 * later, then opens the mobile page.
	 */
	public void getmobileTime(String response) throws JSONException {

		Transac = apiFunction.getMobileTime(response);
		TDPGlobal.transactionID = Transac;
		openmobileCenter(referenceID, Transac);
	}

	/**
	 * Builds the authen center URL synchronously from the device clock rather than the server
	 * time. It uses TDPGlobal.redirectURI, not the redirectURI field.
	 */
	public String urlAuthen(boolean GTlogin, boolean FBlogin, String DeviceID) {

		String timeStamp = sdf_UnixTimeStamp.format(new Date());
		String hashvalue = Utility.md5(DeviceID
				+ "|" + timeStamp + "|" + TDPGlobal.SECRET_KEY);

		String urlAuthenCenter = String.format(ApiList.urlAuthenCenter,
				TDPGlobal.APP_ID, TDPGlobal.redirectURI, GTlogin, FBlogin,
				DeviceID, timeStamp, hashvalue);

		return urlAuthenCenter;
	}

	/**
	 * The hash is MD5 of "deviceID|unixTime|secret". The same deviceID and unixTime go into the
	 * URL so the server can recompute it. The three open methods differ only in their URL
	 * template.
	 */
	private void openAuthenCenter() {
		String hashvalue = Utility.md5(deviceID
				+ "|" + unixTime + "|" + TDPGlobal.SECRET_KEY);

		String urlAuthenCenter = String.format(ApiList.urlAuthenCenter,
				TDPGlobal.APP_ID, redirectURI, guestLogin, facebookLogin,
				deviceID, unixTime, hashvalue);
		webAuthenCenter.loadUrl(urlAuthenCenter);

	}

	/**
	 * Lite page. The hash and parameters match openAuthenCenter.
	 */
	private void openAuthenCenterLite() {

		String hashvalue = Utility.md5(deviceID
				+ "|" + unixTime + "|" + TDPGlobal.SECRET_KEY);
		String urlAuthenCenterlite = String.format(ApiList.urlAuthenLite,
				TDPGlobal.APP_ID, redirectURI, guestLogin, facebookLogin,
				deviceID, unixTime, hashvalue);
		webAuthenCenter.loadUrl(urlAuthenCenterlite);

	}

	/**
	 * Page chosen when the SSL check's ISAC value is not true and the full page was requested.
	 */
	private void openAuthenCenterForHTTP() {
		String hashvalue = Utility.md5(deviceID
				+ "|" + unixTime + "|" + TDPGlobal.SECRET_KEY);

		String urlAuthenCenter = String.format(ApiList.urlAuthenCenterforhttps,
				TDPGlobal.APP_ID, redirectURI, guestLogin, facebookLogin,
				deviceID, unixTime, hashvalue);
		webAuthenCenter.loadUrl(urlAuthenCenter);

	}

	/**
	 * Picks the development page only when status is DeveloperStatus.Dev. The hash and the posted
	 * body use the Transac and referenceID fields.
	 */
	private void openmobileCenter(String re, String tran) {

		String api = null;
		if (status == DeveloperStatus.Dev) {

			api = ApiList.mobilewebview;
		} else {

			api = ApiList.mobilewebviewPro;

		}
		String hashvalue = Utility.md5(TDPGlobal.APP_ID + "|"
				+ TDPGlobal.SECRET_KEY + "|" + Transac + "|" + referenceID);

		String.format(api, TDPGlobal.APP_ID, TDPGlobal.SECRET_KEY, Transac,
				referenceID, hashvalue);

		String postData = "AppID=" + TDPGlobal.APP_ID + "&AppSecret="
				+ TDPGlobal.SECRET_KEY + "&TranID=" + Transac
				+ "&referenceID=" + referenceID + "&encryptMsg=" + hashvalue;

		webmobile.postUrl(api, EncodingUtils.getBytes(postData, "BASE64"));

	}

	/**
	 * A non-null checkBuyCoin selects the development endpoint. The token is read fresh from the
	 * cache, so one must have been saved earlier.
	 */
	@SuppressLint("NewApi")
	private void openbuyCoin() {
		String api = null;
		if (checkBuyCoin != null) {
			api = ApiList.apiBuyCoinforDEV;
		} else {
			api = ApiList.apiBuyCoin;
		}

		new GetCacheDir();
		String token = GetCacheDir.readAllCachedText(Context,
				"tokenFile.txt");

		// The hash covers every posted value in posting order, followed by the secret key.
		String hashvalue = Utility.md5(token + "|" + TDPGlobal.APP_ID
				+ "|" + payment_group + "|" + deviceID + "|" + unixTime + "|"
				+ TDPGlobal.SECRET_KEY);

		String postData = "token=" + token + "&app_id="
				+ TDPGlobal.APP_ID + "&payment_group=" + payment_group
				+ "&device_id=" + deviceID + "&timestamp=" + unixTime
				+ "&hash_value=" + hashvalue;

		buyCoinWebView.postUrl(api, EncodingUtils.getBytes(postData, "BASE64"));

	}

	// Dialog Error
	private void DialogError(String title, String message) {

		// Builds a non-cancelable dialog whose OK button only closes it, and centers the message
		// text. It uses the static Context, which must be able to host a dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(Context);
		builder.setMessage(message).setTitle(title).setCancelable(false)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});

		AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}

	/**
	 * Reply to login. A "False" result dismisses the dialog, shows the error, tells the code
	 * listener and removes the cached user name; otherwise the code moves on to authenWithCode.
	 */
	private void getCode(String jsonResult, int requestCode) {
		Log.d(TAG, "Code : " + jsonResult);
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			String result = jsonObject.getJSONObject("result").getString(
					"result");
			// TDPGlobal.code is set before the result is checked, so a reply without a code object
			// throws into the catch even when the result is false.
			TDPGlobal.code = jsonObject.getJSONObject("code").getString("code");
			if (result.equalsIgnoreCase("False")) {
				String errMsg = jsonObject.getJSONObject("result").getString(
						"errormsg");
				if (TDPGlobal.dialog != null) {
					TDPGlobal.dialog.dismiss();
				}
				DialogError("Portal", errMsg);
				if (OngetCodeListener != null) {
					OngetCodeListener.onFailureCode(errMsg);
				}

				GetCacheDir.trimCache(Context, "GGPassport_Username.txt");
			} else { 
				String code = jsonObject.getJSONObject("code").getString("code");
				TDPGlobal.code = code; 
				if (OngetCodeListener != null) { 
					OngetCodeListener.onSuccessCode(code);
				} 
				// authenWithCode notifies OngetCodeListener again with the same code before it
				// requests the server time.
				authenWithCode(code);
		}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);
			if (OngetCodeListener != null) {
				OngetCodeListener.onFailureCode(e.toString());
			}
		}
	}

	/**
	 * The device token reply is only logged; no listener is told.
	 */
	private void getResultNoti(String jsonResult) {
		Log.d(TAG, "AddDeviceToken : " + jsonResult);
	}

	/**
	 * Reply to the token exchange. The checksum covers app ID, app secret, app code, token and
	 * unixtime. A match saves the token and continues to the profile; a mismatch or false result
	 * is reported as a failure. Throughout, onCallBackPassAuthen_token takes precedence over
	 * OngetTokenListener.
	 */
	private void getToken(String jsonResult, int requestCode) {

		try {

			JSONObject jsonObject = new JSONObject(jsonResult);
			String RESULT = jsonObject.getString("result");
			if (RESULT.equalsIgnoreCase("true")) {

				String SERVER_TOKEN = jsonObject.getJSONObject("data")
						.getString("token");
				String SERVER_CODE = jsonObject.getJSONObject("data")
						.getString("app_code");
				String SERVER_APP_ID = jsonObject.getJSONObject("data")
						.getString("app_id");
				String SERVER_APP_SECRET = jsonObject.getJSONObject("data")
						.getString("app_secret");
				String SERVER_UNIXTIME = jsonObject.getJSONObject("validate")
						.getString("unixtime");
				String SERVER_CHECKSUM = jsonObject.getJSONObject("validate")
						.getString("checksum");

				String HASH = Utility.md5(SERVER_APP_ID + "|"
						+ SERVER_APP_SECRET + "|" + SERVER_CODE + "|"
						+ SERVER_TOKEN + "|" + SERVER_UNIXTIME + "|"
						+ TDPGlobal.SECRET_KEY);

				if (SERVER_CHECKSUM.equalsIgnoreCase(HASH)) {

					TDPGlobal.TOKEN = SERVER_TOKEN;
					GetCacheDir.writeAllCachedText(Context, "tokenFile.txt",
							TDPGlobal.TOKEN);
					
					GetCacheDir.readAllCachedText(Context, "tokenFile.txt");

					if (onCallBackPassAuthen_token != null) {
						onCallBackPassAuthen_token.onSuccess(TDPGlobal.TOKEN);

					}else
					if (OngetTokenListener != null) {
						OngetTokenListener.onSuccessToken(TDPGlobal.TOKEN);
					}

					// Requests the profile (code 2002) with the saved token and profileType.
					authenWithToken(TDPGlobal.TOKEN);
				} else {
					if (TDPGlobal.dialog != null) {
						TDPGlobal.dialog.dismiss();
					}
					Log.e("Token Modified", HASH + " != " + SERVER_CHECKSUM);
					if (onCallBackPassAuthen_token != null) {
						onCallBackPassAuthen_token.onFailure("Invalid checksum while GetToken processing");
					}else
					if (OngetTokenListener != null) {
						OngetTokenListener.onFailureToken("Invalid checksum while GetToken processing");
					}
				}
			} else {
				// The message pairs the result text with the token already held in TDPGlobal, not
				// one taken from this reply.
				String errMsg = RESULT + " : " + TDPGlobal.TOKEN;
				if (TDPGlobal.dialog != null) {
					TDPGlobal.dialog.dismiss();
				}
				Toast.makeText(Context, errMsg,
						Toast.LENGTH_SHORT).show();
				if (onCallBackPassAuthen_token != null) {
					onCallBackPassAuthen_token.onFailure(errMsg);
				}else
				if (OngetTokenListener != null) {
					OngetTokenListener.onFailureToken(errMsg);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);
			if (onCallBackPassAuthen_token != null) {
				onCallBackPassAuthen_token.onFailure(e.toString());
			}else
			if (OngetTokenListener != null) {
				OngetTokenListener.onFailureToken(e.toString());
			}
		}

	}

	// Get Profile(Get Username)
	private void getProfile(String jsonResult, int requestCode) {

		// UID, the account map and RefId are cached before the result and checksum are checked. A
		// missing or empty data array throws into the catch.
		try {
			JSONObject ResultJSON = new JSONObject(jsonResult);

			String Result = ResultJSON.getString("result");
			JSONArray MenuJSONArray = ResultJSON.getJSONArray("data");
			String UUID = MenuJSONArray.getJSONObject(0).getString("UID");
			GetCacheDir.writeAllCachedText(Context, "UIDFile.txt", UUID);
			GetCacheDir.writeAllCachedText(Context, "AccountMapFile.txt",
					jsonResult);
			TDPGlobal.UID = UUID;

			TDPGlobal.RefName = MenuJSONArray.getJSONObject(0).getString(
					"RefName");
			RefID = MenuJSONArray.getJSONObject(0).getString("RefID");
			AppID = MenuJSONArray.getJSONObject(0).getString("AppID");

			TDPGlobal.RefId = RefID;

			GetCacheDir.writeAllCachedText(Context, "RefId.txt", TDPGlobal.RefId);
			
			if (Result.equalsIgnoreCase("true")) {

				String SERVER_UNIXTIME = ResultJSON.getJSONObject("validate")
						.getString("unixtime");
				String SERVER_CHECKSUM = ResultJSON.getJSONObject("validate")
						.getString("checksum");
				// Field order in the hash: "UID|RefID|AppID|RefName|unixtime|secret".
				String HASH = Utility.md5(TDPGlobal.UID + "|" + RefID + "|"
						+ AppID + "|" + TDPGlobal.RefName + "|"
						+ SERVER_UNIXTIME + "|" + TDPGlobal.SECRET_KEY);
				if (SERVER_CHECKSUM.equalsIgnoreCase(HASH)) {

					// getAccountMap runs only when accontMapListener exists, even though it
					// delivers to the pass-authen account map listener.
					if (accontMapListener != null) {

						getAccountMap();

					}

					// The profile reply (code 331004) continues the login in getResultUserProfile.
					getUserProfile();

				} else {

					if (TDPGlobal.dialog != null) {
						TDPGlobal.dialog.dismiss();
					}
					Log.e("Lite Profile Modified", SERVER_CHECKSUM + " != "
							+ HASH);
					if (onAuthenticationListener != null) {
						onAuthenticationListener
								.onAuthenFail("Invalid checksum while GetProfile processing");
					}

					AccontMap accontMap = new AccontMap(jsonResult);

				}

			} else {
				String errMsg = ResultJSON.getString("remark");

				if (TDPGlobal.dialog != null) {
					TDPGlobal.dialog.dismiss();
				}

				Toast.makeText(Context, errMsg, Toast.LENGTH_SHORT)
						.show();

				if (onAuthenticationListener != null) {
					onAuthenticationListener.onAuthenFail(errMsg);
				}

				AccontMap accontMap = new AccontMap(jsonResult);

			}



		} catch (JSONException e) {

			Log.e(TAG, e.toString());

			Log.e(TAG, "requestCode : " + requestCode);

			if (TDPGlobal.dialog != null) {

				TDPGlobal.dialog.dismiss();

			}

			if (onAuthenticationListener != null) {

				onAuthenticationListener.onAuthenFail(e.toString());

			}

		}

	}

	/**
	 * The reply (code 331004) goes to getResultUserProfile.
	 */
	public void getUserProfile() {

		apiFunction.getUserProfile();

	}

	/**
	 * Rebuilds UID, RefName, RefID and AppID from the account map that getProfile cached. A
	 * missing file does nothing; a broken one is reported to onAuthenticationListener.
	 */
	private void readCachedAccountMap() {

		String readAccountMap = GetCacheDir.readAllCachedText(Context,
				"AccountMapFile.txt");

		if (readAccountMap != null) {

			try {

			JSONObject resultJSONget = new JSONObject(readAccountMap);

			String result2 = resultJSONget.getString("result");

			JSONArray menuitemArray = resultJSONget.getJSONArray("data");

			TDPGlobal.UID = menuitemArray.getJSONObject(0).getString("UID");

			TDPGlobal.RefName = menuitemArray.getJSONObject(0).getString( "RefName");

			RefID = menuitemArray.getJSONObject(0).getString("RefID");

			AppID = menuitemArray.getJSONObject(0).getString("AppID");

			if (result2.equalsIgnoreCase("true")) {

				if (accontMapListener != null) {

					getAccountMap();

				}
			}
		} catch (JSONException e) {

			Log.d(TAG, "AccoutMap : " + e.toString());

			if (onAuthenticationListener != null) {

				onAuthenticationListener.onAuthenFail(e.toString());

			}

		}
	}

	}

	/**
	 * Reloads the cached account map first, then parses the profile. On success it fills the
	 * profile fields and TDPGlobal.UID, may log a rooted device, resends the device token and
	 * publishes the profile.
	 */
	public void getResultUserProfile(String respone, int requestCode) {
		readCachedAccountMap();
		try {
			JSONObject resultJSON = new JSONObject(respone);
			JSONObject result = resultJSON.getJSONObject("Data");
			JSONObject Response = resultJSON.getJSONObject("Response");
			String re = Response.getString("Result");
			String errMsg = Response.getString("Remark");

			if (re.equalsIgnoreCase("true")) {
				String uid = result.getString("UID");
				AvartarURL = result.getString("AvatarURL");
				codeName = result.getString("CodeName");
				UserName = result.getString("Username");
				AccountType = result.getString("AccountType");
				ProfileURL = result.get("ProfileURL").toString();
				
				UserInfo = result.get("UserInfo").toString();
				Log.d(TAG, AccountType + " : " + ProfileURL);
				
				TDPGlobal.UID = uid;
				// Runs only when both preference flags are true. It then fetches the server time
				// from a fixed endpoint and writes it with the UID through RootUtil.insertLog;
				// failures are only logged.
				if (TDPPref.isRootedDevice() && TDPPref.isInsertRootedLog()) {
					ConnectAPI connectAPI = new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {
						@Override
						public void onSuccess(int requestCode, String response) {
							try {
								JSONObject jObj = new JSONObject(response);
								RootUtil.insertLog(Context, TDPGlobal.UID, jObj.getString("UNIXTime"));
							} catch (JSONException e) {
								Log.e("Portal SDK", e.toString());
							}
						}

						@Override
						public void onFail(int requestCode, String msgError) {
							Log.e("Portal SDK", msgError);
						}
					}, Context);
					
					connectAPI.startExecute();
				}

				 // Sends the static DeviceToken, which stays null until AddDeviceToken has run.
				 apiFunction.addDeviceToken(DeviceToken,Context);

				// getUserProFilecc runs only when userProFileLsitener is set, even though it may
				// deliver to onCallBackPassAuthen instead.
				if (userProFileLsitener != null) {
					
					getUserProFilecc();


				}

				if (TDPGlobal.dialog != null) {
					TDPGlobal.dialog.dismiss();
				}

				if (TDPGlobal.checkauthen != null) {
				}

			} else {
				// On failure the error is shown as a toast and passed to userProFileLsitener.
				// Parse errors go to onUserProFileListener instead.
				Toast.makeText(Context, errMsg, Toast.LENGTH_SHORT).show();
				if (userProFileLsitener != null) {
					userProFileLsitener.onAuthenFail(errMsg);

				}
				UserProFile userProfile = new UserProFile(respone);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);

			if (onUserProFileListener != null) {

				onUserProFileListener.onFail(e.toString());

			}
		}
	}

	/**
	 * resp_code is compared with "true". On success the listener receives the whole raw reply;
	 * otherwise it receives resp_msg.
	 */
	public void getPointResult(String respone, int requestCode) {
		try {
			JSONObject resultJSON = new JSONObject(respone);

			String result = resultJSON.getString("resp_code");
			String resp_msg = resultJSON.getString("resp_msg");

			if (result.equalsIgnoreCase("true")) {
				if (ongetPointListener != null) {
					ongetPointListener.onSuccessPointBalance(respone);
				}
			} else {
				if (ongetPointListener != null) {
					ongetPointListener.onFailurePointBalance(resp_msg);
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);

			if (ongetPointListener != null) {

				ongetPointListener.onFailurePointBalance(e.toString());

			}

		}

	}

	/**
	 * Inserts newlines and spaces around braces, commas and colons before parsing. onAuthenSuccess
	 * receives that reformatted text, not the raw reply.
	 */
	private void getMobilewebView(String jsonResult, int requestCode) {

		String s = jsonResult.replace("{", "{\n\t");
		s = s.replace(",", ",\n\t");
		s = s.replace(":", ": ");
		s = s.replace("}", "\n}");

		try {
			JSONObject resultJSON = new JSONObject(s);

			String re = resultJSON.getString("Result");

			if (re.equalsIgnoreCase("true")) {

				if (mobileListener != null) {
					mobileListener.onAuthenSuccess(s);
				}

			} else {
				String errMsg = resultJSON.getString("Remark");

				if (mobileListener != null) {
					mobileListener.onAuthenFail(errMsg);
				}

			}

		} catch (JSONException e) {

			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);

			if (mobileListener != null) {
				mobileListener.onAuthenFail(e.toString());
			}

		}
	}

	

	/**
	 * Reply to the token check (code 331006). TrustMe becomes true only when result and isvalid
	 * are true, the checksum matches and the remaining time is above the renewal threshold. The
	 * finally block always reports TrustMe to the check listener and, when it is true, also
	 * reports the token and fetches the profile.
	 */
	public void checkToken(String response, int requestCode) {

		boolean TrustMe = false;
		
		try {
			JSONObject ResultJSON = new JSONObject(response);

			JSONObject ResponseObject = ResultJSON.getJSONObject("response");
			String Result = ResponseObject.getString("result");

			if (Result.equalsIgnoreCase("true")) {

				JSONObject getJSONData = ResultJSON.getJSONObject("data");
				String ResultValidate = getJSONData.getString("isvalid");

				if (ResultValidate.equalsIgnoreCase("True")) {

					String IsValid = ResultJSON.getJSONObject("data").getString(
							"isvalid");
					String ExpireDate = ResultJSON.getJSONObject("data")
							.getString("ExpireDate");
					String ExpireMinute = ResultJSON.getJSONObject("data")
							.getString("ExpireMinute");
					String RemainMinute = ResultJSON.getJSONObject("data")
							.getString("RemainMinute");

					String SERVER_UNIXTIME = ResultJSON.getJSONObject(
							"validate").getString("unixtime");
					String SERVER_CHECKSUM = ResultJSON.getJSONObject(
							"validate").getString("checksum");

					// Field order in the hash:
					// "isvalid|ExpireDate|ExpireMinute|RemainMinute|unixtime|secret".
					String Hash = Utility.md5(IsValid + "|" + ExpireDate + "|"
							+ ExpireMinute + "|" + RemainMinute + "|"
							+ SERVER_UNIXTIME + "|" + TDPGlobal.SECRET_KEY);

					if (SERVER_CHECKSUM.equalsIgnoreCase(Hash)) {

						String Min = GetCacheDir.readAllCachedText(Context,
								"Minute.txt");

						// Minute is the renewal percentage stored by canRenewsToken, or 20 when
						// none is stored. Non-numeric text throws NumberFormatException, which the
						// JSONException catch does not handle.
						int Minute = 0;
						if (Min == null || Min.equals("")) {
							Minute = 20;

						} else {
							Minute = Integer.parseInt(Min.trim());
						}
						

						int expireMinute = Integer.parseInt(ExpireMinute);
						int remainMinute = Integer.parseInt(RemainMinute);
						// Renew once the remaining time drops to the configured percentage of the lifetime
						int per = (int) ((Minute * expireMinute) / 100);
						// Example: the default 20 with an ExpireMinute of 60 gives per 12 through
						// integer division. A RemainMinute of 10 starts reNewToken, while 30
						// trusts the token.
						if (remainMinute <= per) {
							// While renewing, TrustMe stays false, so the check listener hears
							// false now and the renewal outcome later through getResultRenewToken.
							reNewToken();
						} else {

							TrustMe = true;

						}

					} else {

						Log.e("Validate Token Modified", SERVER_CHECKSUM
								+ " != " + Hash);

					}

				}
			}

		} catch (JSONException e) {

			Log.e(TAG, e.toString());

			Log.e(TAG, "Request Code : " + requestCode);

		}finally {
			if(TrustMe){
				if (onCallBackPassAuthen_token != null) {
					onCallBackPassAuthen_token.onSuccess(TDPGlobal.TOKEN);
				}
				getUserProfile();
				if (onCheckTokenListenerCallBlack != null) {
					onCheckTokenListenerCallBlack.onCheckToken(TrustMe);
				}
			}else {
				if (onCheckTokenListenerCallBlack != null) {
					onCheckTokenListenerCallBlack.onCheckToken(TrustMe);
				}
			}
		}

	}

	/**
	 * Always fetches the IP first. Selector 2 then sends the renew request with it, and the reply
	 * (code 7777774) goes to getResultRenewToken.
	 */
	public void reNewToken() {

		TDPGlobal.ChekIP = 2;

		apiFunction.getIPAddress();

	}

	/**
	 * An ISAC of true opens the full or lite page according to liteorfull. Otherwise the full
	 * request opens the plain-HTTP page and the lite request opens the lite page. A false response
	 * result or a parse error opens nothing.
	 */
	public void checkSSL(String respone, int requestCode) {

		try {
			JSONObject resultJSON = new JSONObject(respone);
			JSONObject response = resultJSON.getJSONObject("response");
			String re = response.getString("result");

			if (re.equalsIgnoreCase("true")) {
				JSONObject Data = resultJSON.getJSONObject("data");
				String isValid = Data.getString("ISAC").toString();

				if (isValid.equalsIgnoreCase("true")) {
					if (liteorfull) {
						openAuthenCenter();
					} else {
						openAuthenCenterLite();
					}
				} else if (liteorfull) {
					openAuthenCenterForHTTP();

				} else {
					openAuthenCenterLite();

				}

			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);
		}

	}

	/**
	 * The TelCoMap value is passed on whether isValid is true or not. A false response result
	 * calls nothing, and a parse error passes the error text as the result.
	 */
	public void getResultOperRateName(String respone, int requestCode) {

		try {
			JSONObject resultJSON = new JSONObject(respone);

			JSONObject Response = resultJSON.getJSONObject("Response");
			String Result = Response.getString("Result");
			if (Result.equalsIgnoreCase("true")) {

				JSONObject Response1 = resultJSON.getJSONObject("Data");
				String isValid = Response1.getString("isValid").toString();
				String value = Response1.getString("TelCoMap").toString();
				if (isValid.equalsIgnoreCase("true")) {

					if (callbackGetOperatorName != null) {
						callbackGetOperatorName.Result(value);
					}
				} else {

					if (callbackGetOperatorName != null) {
						callbackGetOperatorName.Result(value);
					}

				}
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);
			if (callbackGetOperatorName != null) {
				callbackGetOperatorName.Result(e.toString());
			}

		}
	}

	/**
	 * The edit-profile reply is only logged.
	 */
	public void editProFile(String respone) {

		Log.d("ResponeEditProFile", respone);

	}

	// getResultCheckIP
	public void getResultCheckIP(String respone, int requestCode) {

		try {
			JSONObject resultJSON = new JSONObject(respone);

			// Only the country code "SA" answers false; any other code answers true. A missing
			// field also answers false, through the catch.
			String country = resultJSON.getString("ISO_2_Letter");

			if (country.equalsIgnoreCase("SA")) {
				if (checkIP != null) {
					checkIP.ResultCheck(false);

				}

			} else {
				if (checkIP != null) {
					checkIP.ResultCheck(true);

				}
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);

			if (checkIP != null) {
				checkIP.ResultCheck(false);

			}
		}

	}

	// getResule_APPDETAIL_GG(String)
	public void getResule_APPDETAIL_GG(String respone) {
		// callBackCheckAppDetial must be set before AppDetailForGG, since every branch calls it
		// without a null check. On success it receives the app_id of the first item in the first
		// data entry, with true. result is still null if parsing fails before it is read.
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(respone);
			JSONArray data = jsonObject.getJSONArray("data");
			result = jsonObject.getString("result");
			if (result.equalsIgnoreCase("true")) {
				String appID = data.getJSONObject(0).getJSONObject("List")
						.getJSONArray("Item").getJSONObject(0)
						.getString("app_id");
				callBackCheckAppDetial.onSuccess(appID, true);
			} else {
				callBackCheckAppDetial.onSuccess(result, false);
			}
		} catch (JSONException e) {
			callBackCheckAppDetial.onSuccess(result, false);
			e.printStackTrace();
		}
		Log.d(TAG, "GAME DETAIL : " + respone);

	}

	// getResultFORCEEXPIRETOKEN(String response, int requestCode)
	public void getResultFORCEEXPIRETOKEN(String Response, int requestCode) {

		// Clears the cached UID, token, RefId, account map and resume timestamp only when both
		// results are true, the checksum matches and expireResult is set, then reports true. A
		// checksum mismatch reports nothing.
		try {
			JSONObject JSONResult = new JSONObject(Response);
			String APIResult = JSONResult.getJSONObject("response").getString(
					"result");
			String APIDataResult = JSONResult.getJSONObject("data").getString(
					"expire_result");

			if (APIResult.equalsIgnoreCase("true") && APIDataResult.equalsIgnoreCase("true")) {

					String SERVER_EXPIRE_RESULT = JSONResult.getJSONObject(
							"data").getString("expire_result");
					String SERVER_UNIXTIME = JSONResult.getJSONObject("validate").getString("unixtime");
					String SERVER_CHECKSUM = JSONResult.getJSONObject("validate").getString("checksum");

					String Hash = Utility.md5(SERVER_EXPIRE_RESULT + "|"+ SERVER_UNIXTIME+ "|"+ TDPGlobal.SECRET_KEY);

					if (SERVER_CHECKSUM.equalsIgnoreCase(Hash)) {
						
						if (expireResult != null) {
							GetCacheDir.writeAllCachedText(Context,"UIDFile.txt", "");
							GetCacheDir.writeAllCachedText(Context, "tokenFile.txt",	"");
							GetCacheDir.writeAllCachedText(Context, "RefId.txt","");
							GetCacheDir.writeAllCachedText(Context,"AccountMapFile.txt", "");
							GetCacheDir.writeAllCachedText(Context,
									"VALIDATE_TOKEN_ON_BECOME.txt", "");
							TDPGlobal.TOKEN = null;
							TDPGlobal.RefId = null;
							
							expireResult.status(true);
							
						}else {
							Log.e("Force Expire Modified","Expire callback is null");
						}
					}

			} else {
				if (expireResult != null) {
					expireResult.status(false);
				}

			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "Request Code : " + requestCode);
			e.printStackTrace();

			if (expireResult != null) {
				expireResult.status(false);
			}

		}

	}

	// getResultRenewToken(String response, int requestCode)
	public void getResultRenewToken(String response, int requestCode) {
		// Uses the same checksum layout as getToken. On success it stores the new token, tells
		// both token listeners and reloads the profile through authenWithToken; every failure
		// tells the check listener false.
		try {
			JSONObject JSONResult = new JSONObject(response);
			
			String result = JSONResult.getString("result");
			
			if (result.equalsIgnoreCase("true")) {
				String SERVER_APP_ID = JSONResult.getJSONObject("data").getString("app_id");
				String SERVER_APP_SECRET = JSONResult.getJSONObject("data").getString("app_secret");
				String SERVER_APP_CODE = JSONResult.getJSONObject("data").getString("app_code");
				String SERVER_TOKEN = JSONResult.getJSONObject("data").getString("token");
				String SERVER_UNIXTIME = JSONResult.getJSONObject("validate").getString("unixtime");
				String SERVER_CHECKSUM = JSONResult.getJSONObject("validate").getString("checksum");
				
				String Hash = Utility.md5(SERVER_APP_ID + "|" + SERVER_APP_SECRET + "|" + SERVER_APP_CODE + "|"
						+ SERVER_TOKEN + "|" + SERVER_UNIXTIME + "|" + TDPGlobal.SECRET_KEY);
				
				if (SERVER_CHECKSUM.equalsIgnoreCase(Hash)) {
					
					TDPGlobal.TOKEN = SERVER_TOKEN;
					GetCacheDir.writeAllCachedText(Context, "tokenFile.txt",TDPGlobal.TOKEN);
					
					if (onCallBackPassAuthen_token != null) {
						onCallBackPassAuthen_token.onSuccess(TDPGlobal.TOKEN);
					}
					if (onCheckTokenListenerCallBlack != null) {
						onCheckTokenListenerCallBlack.onCheckToken(true);
					}
					authenWithToken(TDPGlobal.TOKEN);
				} else {
					Log.e("Renew Token Modified", SERVER_CHECKSUM + " != "
							+ Hash);
					if (onCheckTokenListenerCallBlack != null) {
						onCheckTokenListenerCallBlack.onCheckToken(false);
					}
				}
			} else {
				if (onCheckTokenListenerCallBlack != null) {
					onCheckTokenListenerCallBlack.onCheckToken(false);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "requestCode : " + requestCode);
			e.printStackTrace();
			if (onCheckTokenListenerCallBlack != null) {
				onCheckTokenListenerCallBlack.onCheckToken(false);
			}
		}
	}
	
	/**
	 * The request code picks which of the three validity listeners hears the answer. True needs
	 * both response.result and data.isvalid to be true. tdp.renewToken runs after either answer,
	 * but not after a parse error.
	 */
	private void getResultCheckIsvalidToken(String response, int requestCode) {
		try {
			JSONObject resultJSON = new JSONObject(response);
			String res=resultJSON.getJSONObject("response").getString("result");
			if ((res.equalsIgnoreCase("True")) && (resultJSON.getJSONObject("data").getString("isvalid").equalsIgnoreCase("True"))) 
			
			{

				if((onCallBackListenerisValidToken != null) && (requestCode==3318836)) {
					onCallBackListenerisValidToken.onCheckToken(true);
				}
				if((onCallBackListenerisValidTokenOnbeCome != null) && (requestCode==33188036)) {
					onCallBackListenerisValidTokenOnbeCome.onCheckToken(true);
				}
				if((onCallBackListenerisValidTokenStartOnly != null) && (requestCode==33188776)) {
					onCallBackListenerisValidTokenStartOnly.onCheckToken(true);
				}
				
			}else {
				
				if((onCallBackListenerisValidToken != null) && (requestCode==3318836)) {
					onCallBackListenerisValidToken.onCheckToken(false);
				}
				if((onCallBackListenerisValidTokenOnbeCome != null) && (requestCode==33188036)) {
					onCallBackListenerisValidTokenOnbeCome.onCheckToken(false);
				}
				if((onCallBackListenerisValidTokenStartOnly != null) && (requestCode==33188776)) {
					onCallBackListenerisValidTokenStartOnly.onCheckToken(false);
				}
				
			}
			if(tdp!=null){
				tdp.renewToken();
			}
			
			
		}catch (JSONException e) {
			Log.e(TAG, e.toString());
			if((onCallBackListenerisValidToken != null) && (requestCode==3318836)) {
				onCallBackListenerisValidToken.onCheckToken(false);
			}
			if((onCallBackListenerisValidTokenOnbeCome != null) && (requestCode==33188036)) {
				onCallBackListenerisValidTokenOnbeCome.onCheckToken(false);
			}
			if((onCallBackListenerisValidTokenStartOnly != null) && (requestCode==33188776)) {
				onCallBackListenerisValidTokenStartOnly.onCheckToken(false);
			}
		}
	}
	
	/**
	 * callBackChangePassWord must be set, since every branch calls it without a null check. On
	 * success the first data entry is copied into a ChangePassWord.
	 */
	private void getResultChangePass(String respone,int requestCode) {
		Log.d(TAG, "Change password response received, requestCode : " + requestCode);
		
		try {
			JSONObject jsonObject = new JSONObject(respone);
			
			String result = jsonObject.getJSONObject("response").getString("result");
			String remark = jsonObject.getJSONObject("response").getString("remark");
			if (result.equalsIgnoreCase("true")) {
				
				JSONObject json_data = jsonObject.getJSONArray("data").getJSONObject(0);
				
				String uid=json_data.getString("uid");
				String username=json_data.getString("username");
				String email=json_data.getString("email");
				String newpasswordMD5=json_data.getString("newpasswordmd5");
				String message=json_data.getString("message");

				ChangePassWord changePassWord=new ChangePassWord();
				changePassWord.setUid(uid);
				changePassWord.setUsername(username);
				changePassWord.setEmail(email);
				changePassWord.setNewpassword(newpasswordMD5);
				changePassWord.setMessage(message);
				
				callBackChangePassWord.onSuccess(changePassWord);
			}else{
				callBackChangePassWord.onFail(remark);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			callBackChangePassWord.onFail(e.getMessage());
		}
		
	}
	
	/**
	 * userProFileFaceBook must be set before getUserProfileFacebook is called. A reply missing any
	 * of the fields read here gives the listener null.
	 */
	private void getResultUserProfileFacebook(String respone) {
		try {
			UserProFileFacebook userProFileFacebook	 = new UserProFileFacebook();
			JSONObject jsonObject = new JSONObject(respone);
			userProFileFacebook.setId(jsonObject.getString("id"));
			userProFileFacebook.setFirst_name(jsonObject.getString("first_name"));
			userProFileFacebook.setGender(jsonObject.getString("gender"));
			userProFileFacebook.setLast_name(jsonObject.getString("last_name"));
			userProFileFacebook.setLocale(jsonObject.getString("locale"));
			userProFileFacebook.setName(jsonObject.getString("name"));
			userProFileFacebook.setUsername(jsonObject.getString("username"));
			
			userProFileFaceBook.onResult(userProFileFacebook);
			
		} catch (JSONException e) {
				e.printStackTrace();
			userProFileFaceBook.onResult(null);
		}
		
	}

}
