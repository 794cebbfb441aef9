/*
 * Holds state shared across the SDK as public static fields: app credentials, the session token
 * and user, authentication codes and redirect endpoints, and a few settings. Most fields are
 * non-final, nothing is synchronized or persisted, and any class may overwrite them, so values
 * last only while the process runs.
 */
package com.drabevex.variable;

import android.app.ProgressDialog;
import android.content.Context;

import com.drabevex.GetAll.UserProFile;

public class TDPGlobal {

	public static String USER_IP = null;

	/**
	 * APP_ID and SECRET_KEY start null and are read by RootUtil.insertLog. If they are unset
	 * there, string concatenation puts the text "null" into the hash input.
	 */
	public static String APP_ID = null;
	public static String SECRET_KEY = null;

	public static String TOKEN = null;
	public static String transactionID = null;
	public static UserProFile profile = null;

	public static String RefName = null;
	public static String RefId = null;

	public static final int LITE_PROFILE = 0;
	public static final int FULL_PROFILE = 1;

	public static final String SCOPE = "Profile";

	/**
	 * Starts as "0", the same value RootUtil.insertLog checks for in its userId argument.
	 */
	public static String UID = "0"; // default UID

	public static String code = null; // Authen 2.0
	public static String redirectURI = "http://auth.sdk-vendor.example/authenticate_v2/TheEnd.aspx";// Authen
																							// 2.0

	public static String redirectURI2 = "http://auth.sdk-vendor.example/Authenticate_V3/TheEnd.aspx";// Authen
																							// 3.0

	public static int CheckChanal = 0;
	public static int ChekIP = 0;
	public static ProgressDialog dialog = null;

	public static String saveToken = null;
	public static String saveUID = null;
	public static Context checkauthen = null;

	// Chart&Boot
	public static String appIDChartBoot = null;
	public static String appSECRET_KEYChartBoot = null;

	public static String MULTILANG_API_RESPONSE_2_LETTERS = "en";
	
	/**
	 * Uses the boxed Boolean, so it can be set to null, and unboxing a null value throws
	 * NullPointerException.
	 */
	public static Boolean TOKEN_SAVED = false;
	
	public static int RENEW_TOKEN_PERCENTAGE = 20; 

	// Facebook
	public static String FACEBOOK_ACCESS_TOKEN = null;

	// full screen ads
	public static int FULL_SCREEN_ADS_SLOT = 0;	

}
