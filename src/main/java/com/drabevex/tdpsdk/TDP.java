/*
 * Front object that an app creates to drive the SDK. The three-argument constructor stores the app
 * credentials in the shared TDPGlobal fields and the cache, sets the static context and ApiAuthen
 * that every other method uses, and asks the server whether rooted devices are blocked. Most
 * public methods forward to ApiAuthen, ApiBanner or ApiGGWallet, whose setters register listeners
 * those objects call back later, so a listener should be set before the call whose result it
 * receives. Token state lives in TDPGlobal.TOKEN and the tokenFile.txt cache; the constructor
 * loads it, renewTokenProcess replaces it and forceExpireToken reloads it. Every network call goes
 * through ConnectAPI, and signed calls first fetch the server time so the MD5 hash can include it.
 */
package com.drabevex.tdpsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabevex.GetAll.AuthenWithAuthenCenter;
import com.drabevex.api.ApiAuthen;
import com.drabevex.api.ApiBanner;
import com.drabevex.api.ApiGGWallet;
import com.drabevex.api.ApiList;
import com.drabevex.authen.Authen;
import com.drabevex.callback.AccontMapListener;
import com.drabevex.callback.AuthenButtonBack;
import com.drabevex.callback.CallBackCheckAppDetial;
import com.drabevex.callback.CallbackGetOperatorName;
import com.drabevex.callback.CheckIP;
import com.drabevex.callback.OnAuthenticationListener;
import com.drabevex.callback.OnCallBackCoinBalance;
import com.drabevex.callback.OnCallBackDeductCoin;
import com.drabevex.callback.OnCallBackListenerisValidToken;
import com.drabevex.callback.OnCallBackListenerisValidTokenOnbeCome;
import com.drabevex.callback.OnCallBackListenerisValidTokenStartOnly;
import com.drabevex.callback.OnCheckTokenListenerCallBlack;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.callback.OnMobileChargingListener;
import com.drabevex.callback.OnRenewToken;
import com.drabevex.callback.OnUserProFileListener;
import com.drabevex.callback.OngetCodeListener;
import com.drabevex.callback.OngetPointListener;
import com.drabevex.callback.OngetTokenListener;
import com.drabevex.callback.RequestFBAccessToken;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.callback.didLoggedOut;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Encrytor;
import com.drabevex.utility.GetCacheDir;
import com.drabevex.utility.RootUtil;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DeveloperStatus;
import com.drabevex.variable.LoginType;
import com.drabevex.variable.PaymentGroup;
import com.drabevex.variable.TDPGlobal;
import com.drabevex.variable.TDPPref;
import com.drabevex.widget.urlWithEventParameter;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TDP {
    /**
     * Static, so every TDP instance shares the ApiAuthen built by the most recent three-argument
     * construction; it is null until one has run.
     */
    public static ApiAuthen tdpAuthen = null;
    /**
     * Static and overwritten by each three-argument construction, so all instances, and the
     * dialogs and intents they open, use the latest context.
     */
    public static Context mContext = null;
    /**
     * Same key on both sides of the encrypt-and-decrypt round trip in the constructor; the cached
     * credential files can only be decrypted with the key that wrote them.
     */
    public static String en = "REPLACE_WITH_24_CHAR_KEY";
    /**
     * Login flags kept by loginAuthenticationCenterNative(Context, ...) so the check-token
     * callback can reuse them when it later opens the native login.
     */
    boolean guestlogin;
    Context contextNative;
    boolean facebooklogin;
    /**
     * Filled only by the guest branch of authen(username, password, email, type).
     */
    String gdeviceID;
    String gemail;
    String gpassword;
    String gusername;
    private ProgressDialog progressDialog;
    String deviceToken = null;
    private ApiBanner apiBanner = null;
    private ApiGGWallet apiGGWallet = null;
    private AuthenWithAuthenCenter authenWithAuthenCenter = null;
    /**
     * Null until setRenewTokenListener is called; both renew paths check for null before notifying
     * it.
     */
    private OnRenewToken onRenewToken = null;
    /**
     * Device ID read once at construction and passed on to urlAuthen.
     */
    String DeviceID;

    public enum Languages {
        ENGLISH,
        VIETNAM
    }

    /**
     * Sets no state, so this instance relies on the static mContext and tdpAuthen left by an
     * earlier three-argument construction, and its apiBanner and apiGGWallet stay null.
     */
    public TDP() {}

    public TDP(Context context, String appID, String secretKey) {
        Log.e("TDP", context.getResources().getString(R.string.gg_sdk_ver));
        mContext = context;

        tdpAuthen = new ApiAuthen(mContext);
        apiBanner = new ApiBanner(mContext);
        apiGGWallet = new ApiGGWallet();

        // The plain values are assigned first, so they stay in effect if any step of the encrypted
        // round trip below throws.
        TDPGlobal.APP_ID = appID;
        TDPGlobal.SECRET_KEY = secretKey;

        // Restores the token and RefId from a previous session, which lets autoLogin and
        // renewToken act without a fresh login.
        TDPGlobal.TOKEN = GetCacheDir.readAllCachedText(mContext, "tokenFile.txt");
        TDPGlobal.RefId = GetCacheDir.readAllCachedText(mContext, "RefId.txt");
        DeviceID = Utility.getDeviceID(mContext);

        // Store the app credentials encrypted in the cache, then read them back
        try {
            String cryptoID = Encrytor.encrypt(en, appID);
            String cryptoSC = Encrytor.encrypt(en, secretKey);

            GetCacheDir.writeAllCachedText(mContext, "GGAPPID.txt", cryptoID);
            GetCacheDir.writeAllCachedText(mContext, "GGAPPSC.txt", cryptoSC);

            // Reads the files back and decrypts them, so the globals end up holding what was
            // decoded from the cache rather than the constructor arguments.
            String storedID = GetCacheDir.readAllCachedText(mContext, "GGAPPID.txt");
            String storedSC = GetCacheDir.readAllCachedText(mContext, "GGAPPSC.txt");
            TDPGlobal.APP_ID = Encrytor.decrypt(en, storedID);
            TDPGlobal.SECRET_KEY = Encrytor.decrypt(en, storedSC);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown before the root-status request and dismissed in both onSuccess and onFail, so it
        // closes whatever the network result.
        showProgressDialog();
        new ConnectAPI(String.format(ApiList.API_CHECK_ROOT_STATUS, TDPGlobal.APP_ID), null, 0, new OnConnectAPIListener() {

            @Override
            public void onSuccess(int requestCode, String response) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // The server flags are stored only when response.result is "true" in any
                    // letter case; otherwise the first remark's "en" text is logged and TDPPref is
                    // left as it was.
                    if (jsonObj.getJSONObject("response").getString("result").equalsIgnoreCase("true")) {

                        // Keep value to TDPPref
                        TDPPref.setPlatformRootedBlock(jsonObj.getJSONObject("data").getString("is_blocked").equalsIgnoreCase("1"));
                        TDPPref.setInsertRootedLog(jsonObj.getJSONObject("data").getString("is_logged").equalsIgnoreCase("1"));

                        // Check rooted
                        if(RootUtil.isDeviceRooted(mContext))
                        {
                            // The rooted flag is recorded whatever the server settings are;
                            // anything further happens only when the server says rooted devices
                            // are blocked.
                            TDPPref.setRootedDevice(true);
                            if(TDPPref.isPlatformRootedBlock())
                            {
                                // With logging on, the device is reported with the server time and
                                // no dialog appears; with logging off, the blocking dialog is
                                // shown. For example, is_blocked "1" and is_logged "0" on a rooted
                                // device lead to the dialog.
                                if(TDPPref.isInsertRootedLog())
                                {
                                    new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {

                                        @Override
                                        public void onSuccess(int requestCode, String response) {
                                            try {
                                                JSONObject jObj = new JSONObject(response);
                                                RootUtil.insertLog(mContext, "0", jObj.getString("UNIXTime"));
                                            } catch (JSONException e) {
                                                Log.e("GoodGames SDK", e.toString());
                                            }
                                        }

                                        @Override
                                        public void onFail(int requestCode, String msgError) {
                                            Log.e("GoodGames SDK", msgError);
                                        }
                                    }, mContext).startExecute();
                                }
                                else
                                {
                                    DialogRoot(mContext.getResources().getString(R.string.GoodGames), mContext.getResources().getString(R.string.rooted_message));
                                }

                            }

                        } // End check rooted
                    }
                    else {
                        Log.e("GoodGames SDK", jsonObj.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString("en"));
                    }
                }
                catch (JSONException e) {
                    Log.e("GoodGames SDK", e.toString());
                }
            }

            @Override
            public void onFail(int requestCode, String msgError) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Log.e("GoodGames SDK", msgError);
            }
        }, mContext).startExecute();
    }

    /**
     * Builds a non-cancelable dialog whose only button finishes mContext, so mContext must be an
     * Activity or the cast throws.
     */
    private static void DialogRoot(String title, String message)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);

        builder.setMessage(message).setTitle(title).setCancelable(false).setNeutralButton("OK", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {

                // Close activity
                ((Activity) mContext).finish();
            }
        });

        android.app.AlertDialog alert = builder.show();
        // The message view is looked up after builder.show() because the dialog's views exist only
        // once it has been shown.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Kept in a field so the root-status callbacks can dismiss it.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(mContext, "GoodGames", "Loading...", false);

    }

    private void renewToken(int minutes) {
        GetCacheDir.writeAllCachedText(mContext, "Minute.txt", String.valueOf(minutes));

    }

    /**
     * The code sent to the API and the Java locale can differ: VIETNAM stores "vn" in TDPGlobal
     * but builds Locale "vi", while ENGLISH or any other value, null included, gives "en" for
     * both.
     */
    public void setLocale(Languages language)
    {
        String LOCALE_2_LETTER = "en";

        if(language == Languages.ENGLISH)
            LOCALE_2_LETTER = "en";
        else if(language == Languages.VIETNAM)
            LOCALE_2_LETTER = "vn";

        TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS = LOCALE_2_LETTER;

        if(LOCALE_2_LETTER.equalsIgnoreCase("vn"))
            LOCALE_2_LETTER = "vi";

        Locale locale = new Locale(LOCALE_2_LETTER);
        // Changes the JVM default locale and the context's resource configuration, so later
        // getString calls on mContext use the new language.
        Locale.setDefault(locale);

        Configuration configuration = mContext.getResources().getConfiguration();
        configuration.locale = locale;

        mContext.getResources().updateConfiguration(configuration, null);

    }

    /**
     * Reloads the token and UID from the cache and trims them, keeping null as null, so the
     * delegate runs with TDPGlobal.TOKEN, saveToken and saveUID all holding the cached session.
     */
    public void forceExpireToken() {
        String tokensave = GetCacheDir.readAllCachedText(mContext, "tokenFile.txt");
        String UID = GetCacheDir.readAllCachedText(mContext, "UIDFile.txt");
        TDPGlobal.TOKEN = tokensave == null ? null : tokensave.trim();
        TDPGlobal.saveToken = TDPGlobal.TOKEN;
        TDPGlobal.saveUID = UID == null ? null : UID.trim();
        tdpAuthen.forceExpireToken();
    }

    public void isVisibleGGCoin()   // gg coin on off
    {
        tdpAuthen.isVisibleGGCoin();
    }

    public boolean isVisibleMobileCharging(){
        return Utility.wifiManage(mContext);
    }

    public void GGMobileOperator(){
        tdpAuthen.GGMobileOperator();
    }

    /**
     * Returns the cached text as stored, without the trimming that forceExpireToken applies.
     */
    public String getUID() {
        GetCacheDir cache = new GetCacheDir();
        return cache.readAllCachedText(mContext, "UIDFile.txt");
    }

    public String getFbAccessToken() {
        GetCacheDir cache = new GetCacheDir();
        return cache.readAllCachedText(mContext, "FBTA.txt");
    }

    /**
     * Uses the device ID read at construction rather than reading it again.
     */
    public String urlAuthen(boolean FTlogin, boolean FBlogin) {
        return tdpAuthen.urlAuthen(FTlogin, FBlogin, DeviceID);
    }

    public void getresult(String ref) {
        tdpAuthen.getresult(ref);
    }

    /**
     * Keeps the push token in this instance and registers it through ApiAuthen.
     */
    public void GGNotification(String DeviceToken) {
        deviceToken = DeviceToken;
        tdpAuthen.AddDeviceToken(DeviceToken);
    }

    public String urlWithEventParameter(String url) {
        urlWithEventParameter UrlWithEventParameter = new urlWithEventParameter(mContext);
        return UrlWithEventParameter.urlWithEventParameter(url);
    }

    public void editProfile(String key) {
        tdpAuthen.editProfile(mContext, key);
    }

    public void ClearCache() {
        GetCacheDir.trimCache(mContext);
    }

    public void getProfileValidToken() {
        tdpAuthen.checkTokenIn(mContext);
    }

    public void isValidToken() {
        tdpAuthen.isValidToken(mContext);
    }

    public void validTokenOnStartOnly() {
        tdpAuthen.validTokenOnStartOnly(mContext);
    }

    public void validTokenOnBecome(int sec) {
        tdpAuthen.validTokenOnBecome(mContext, sec,this);
    }

    /**
     * For Guest, the given username, password and email are ignored and credentials are derived
     * from the device. For example, device ID "abc" gives username "abc@gt" and password
     * md5("abc|" + SECRET_KEY), so changing SECRET_KEY changes every guest's password.
     */
    public void authen(String username, String passwordWithMD5, String email, LoginType type) {
        if (type == LoginType.Guest) {

            gdeviceID = Utility.getDeviceID(mContext);
            gusername = gdeviceID + "@gt";
            gpassword = Utility.md5(gdeviceID + "|" + TDPGlobal.SECRET_KEY);
            gemail = "";
            tdpAuthen.authen(gusername, gpassword, gemail, mContext);
        } else {
            tdpAuthen.authen(username, passwordWithMD5, email, mContext);
        }


    }

    public void getPoint() {
        tdpAuthen.getPoint(mContext);
    }

    /**
     * Checks the current token's age on the server and renews it once it is more than six days
     * old; the result reaches the listener set by setRenewTokenListener.
     */
    public void renewToken() {
        // Without a token nothing is sent and no listener is told.
        if (TDPGlobal.TOKEN == null) {}
        else {

            OnConnectAPIListener token_info_listener = new OnConnectAPIListener() {

                @Override
                public void onSuccess(int requestCode, String response) {
                    try {
                        JSONObject object = new JSONObject(response);

                        if (object.getJSONObject("response").getString("result").equalsIgnoreCase("true") && object.getJSONObject("data").getString("isvalid").equalsIgnoreCase("true")) {
                            // Elapsed minutes are ExpireMinute minus RemainMinute. For example,
                            // 10080 and 1000 give 9080, which exceeds 8640 (six days) and triggers
                            // a renewal.
                            double expireMinutes = (double) Integer.parseInt(object.getJSONObject("data").getString("ExpireMinute"));
                            double remainMinutes = (double) Integer.parseInt(object.getJSONObject("data").getString("RemainMinute"));
                            double currentMinutes = expireMinutes - remainMinutes;
                            double sixDayMinutes = 1440.0 * 6;

                            // A valid token that is six days old or younger causes no renewal and
                            // no listener call.
                            if (currentMinutes > sixDayMinutes)
                                renewTokenProcess();

                        } else {
                            // Error or Token expired
                            if (onRenewToken != null)
                                onRenewToken.onFailure("Sorry, something went wrong or Token expired, please login again");
                        }
                    } catch (JSONException e) {
                        Log.e("renewToken Catch", e.toString());
                    }
                }

                @Override
                public void onFail(int requestCode, String msgError) {
                    Log.e("renewToken Fail", msgError);
                }
            };

            // Server time is fetched first; the validation listener built above is used only once
            // that time is known.
            new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {

                @Override
                public void onSuccess(int requestCode, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        if (obj.has("UNIXTime")) {
                            String ClientUnixTime = obj.getString("UNIXTime");
                            // The hash joins token, app ID, server time and secret with "|" in the
                            // same order the URL parameters take them, so both must change
                            // together.
                            String Hash = Utility.md5(TDPGlobal.TOKEN + "|" + TDPGlobal.APP_ID + "|" + ClientUnixTime + "|" + TDPGlobal.SECRET_KEY);
                            String token_info = String.format(ApiList.API_VALIDATE_TOKEN_MODIFIED, TDPGlobal.TOKEN, TDPGlobal.APP_ID, ClientUnixTime, Hash);

                            new ConnectAPI(token_info, null, 0, token_info_listener, mContext).startExecute();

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

            }, mContext).startExecute();
        }

    } // Function renewToken()

    /**
     * Requests a new token signed with server time; on success it replaces the token in memory and
     * in the cache.
     */
    private void renewTokenProcess() {

        new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {

            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.has("UNIXTime")) {
                        String ClientUnixTime = obj.getString("UNIXTime");
                        // This hash also includes USER_IP and RefName, in the order the renew URL
                        // takes them.
                        String Hash = Utility.md5(TDPGlobal.TOKEN + "|" + TDPGlobal.APP_ID + "|" + TDPGlobal.USER_IP + "|" + TDPGlobal.RefName + "|" + ClientUnixTime + "|" + TDPGlobal.SECRET_KEY);

                        String renew_token_url = String.format(ApiList.API_RENEW_TOKEN_MODIFIED, TDPGlobal.TOKEN, TDPGlobal.APP_ID, TDPGlobal.USER_IP, TDPGlobal.RefName, ClientUnixTime, Hash);

                        OnConnectAPIListener renew_token_listener = new OnConnectAPIListener() {

                            @Override
                            public void onSuccess(int requestCode, String response) {
                                try {

                                    JSONObject object = new JSONObject(response);

                                    // Reads a top-level "result", not the nested response.result
                                    // that the validation call reads.
                                    if (object.getString("result").equalsIgnoreCase("true")) {
                                        TDPGlobal.TOKEN = object.getJSONObject("data").getString("token");
                                        // Writing the cache as well keeps the next construction
                                        // and getBalanceCoin, which reads the file, using the
                                        // renewed token.
                                        GetCacheDir.writeAllCachedText(mContext, "tokenFile.txt", TDPGlobal.TOKEN);
                                        if (onRenewToken != null)
                                            onRenewToken.onSuccess(TDPGlobal.TOKEN);
                                    }
                                } catch (JSONException e) {
                                    Log.e("renewTokenProcess Catch", e.toString());
                                }
                            }

                            @Override
                            public void onFail(int requestCode, String msgError) {
                                Log.e("renewTokenProcess Fail", msgError);
                            }
                        };

                        new ConnectAPI(renew_token_url, null, 0, renew_token_listener, mContext).startExecute();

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

        }, mContext).startExecute();
    }

    /**
     * Set this before calling renewToken; a later call replaces the earlier listener.
     */
    public void setRenewTokenListener(OnRenewToken listener) {
        onRenewToken = listener;
    }

    public void authenWithCode(String code) {
        tdpAuthen.authenWithCode(code);
    }

    public void authenWithToken(String token) {
        tdpAuthen.authenWithToken(token);
    }

    public void requestProfileType(int profileType) {
        tdpAuthen.setRequestProfileType(profileType);
    }

    public void setBanner(int zoneID, ViewPager viewPager) {

        // Points the banner API at the current shared context, which a later TDP construction may
        // have replaced.
        apiBanner.mContext = mContext;
        apiBanner.setBanner(zoneID, viewPager);

    }

    public void buyCoin(PaymentGroup paymentGroup, WebView buyCoinWebView) {

        // Maps the enum to the numeric group the API expects: All 1, ScratchCard 2, MobileCharging
        // 3, FreePoint 4, and 0 for null or any other value.
        int payment_Group = 0;

        if (paymentGroup == PaymentGroup.All)
            payment_Group = 1;
        else if (paymentGroup == PaymentGroup.ScratchCard)
            payment_Group = 2;
        else if (paymentGroup == PaymentGroup.MobileCharging)
            payment_Group = 3;
        else if (paymentGroup == PaymentGroup.FreePoint)
            payment_Group = 4;

        tdpAuthen.buyCoin(payment_Group, buyCoinWebView, mContext, null);
    }

    public void openAuthenCenter(String redirectURI, String deviceID, Boolean guestLogin, Boolean facebookLogin, WebView webView) {

        // Forwards the redirect URI, the login flags and the WebView; true is passed as the fixed
        // last argument.
        tdpAuthen.authenCenter(redirectURI, guestLogin, facebookLogin, webView, true);

    }

    public void openMobile(String gameCode, String itemname, String currency, int price, String referenceID, WebView webView, DeveloperStatus status) {
        tdpAuthen.authenMobile(gameCode, itemname, currency, price, referenceID, webView, status);
    }

    public void getBalanceCoin() {
        // The token comes from the cache file rather than TDPGlobal.TOKEN.
        apiGGWallet.getBalanceCoin(GetCacheDir.readAllCachedText(mContext, "tokenFile.txt"));
    }

    /**
     * With a restored token the on-become validation runs at once with 0 seconds; without one, the
     * on-become listener, if set, is told false directly and no request is made.
     */
    public void autoLogin(){
        if(TDPGlobal.TOKEN!=null)
        {
            validTokenOnBecome(0);
        }
        else
        {
            if (tdpAuthen.getCallbackListenerIsValidTokenOnBecome() != null) {
                tdpAuthen.getCallbackListenerIsValidTokenOnBecome().onCheckToken(false);
            }
        }

    }

    /**
     * Same effect as authenLogout: both only call forceExpireToken.
     */
    public void logout(){
        forceExpireToken();
    }

    // API GG WALLET DEDUCT COIN
    public void deductCoin(String itemID, String productName, String chargeAmt, String referenceID, String product_cnt) {
        apiGGWallet.deductCoin(itemID, productName, chargeAmt, referenceID, product_cnt, mContext);
    }


    public void setAuthenCallBackListener(OnAuthenticationListener onAuthenticationListener) {
        tdpAuthen.setAuthenCallBackListener(onAuthenticationListener);
    }

    /**
     * Goes through the same ApiGGWallet setter as setCallBackDeductCoin.
     */
    public void setGGWalletCallBackListener(OnCallBackDeductCoin onGGWalletListener) {
        apiGGWallet.setCallBackDeductCoin(onGGWalletListener);
    }

    // CallBack onCallBackCoinBalance
    public void setCallBackCoinBalance(OnCallBackCoinBalance onCallBackCoinBalance) {
        apiGGWallet.setCallBackCoinBalance(onCallBackCoinBalance);
    }


    // CallBack onCallBackDeductCoin
    public void setCallBackDeductCoin (OnCallBackDeductCoin onCallBackDeductCoin) {
        apiGGWallet.setCallBackDeductCoin(onCallBackDeductCoin);
    }

    public void setAuthenCallBackMobile(OnMobileChargingListener MobileListener) {
        tdpAuthen.setAuthenCallBackMobile(MobileListener);
    }

    public void setUserProfile(OnUserProFileListener onUserProFileListener) {
        tdpAuthen.setUserProfile(onUserProFileListener);
    }

    public void setgetPoint(OngetPointListener ongetPointListener) {
        tdpAuthen.setgetPoint(ongetPointListener);
    }

    public void setgetToken(OngetTokenListener ongetTokenListener) {
        tdpAuthen.setgetToken(ongetTokenListener);
    }

    public void setgetCode(OngetCodeListener ongetCodeListener) {
        tdpAuthen.setgetCode(ongetCodeListener);
    }

    public void setAccontMap(AccontMapListener accontMapListener) {
        tdpAuthen.setAccontMap(accontMapListener);
    }

    public void setCallBackListenerisValidToken(OnCallBackListenerisValidToken onCallBackListenerisValidToken) {
        tdpAuthen.setCallBackListenerisValidToken(onCallBackListenerisValidToken);
    }


    public void setCallBackListenerisValidTokenOnBeCome(OnCallBackListenerisValidTokenOnbeCome onCallBackListenerisValidTokenOnbeCome){
        tdpAuthen.setCallBackListenerisValidTokenOnBeCome(onCallBackListenerisValidTokenOnbeCome);
    }

    public void setCallBackListenerisValidTokenStartOnly(OnCallBackListenerisValidTokenStartOnly onCallBackListenerisValidTokenStartOnly){
        tdpAuthen.setCallBackListenerisValidTokenStartOnly(onCallBackListenerisValidTokenStartOnly);
    }

    public void SetAuthenButtonBack(AuthenButtonBack authenButtonBack) {
        // Each call builds a new AuthenWithAuthenCenter and registers the back-button listener on
        // it.
        authenWithAuthenCenter = new AuthenWithAuthenCenter();
        authenWithAuthenCenter.SetauthenWithAuthenCenter(authenButtonBack);
    }

    public void didCloseAuthenNative(AuthenButtonBack authenButtonBack) {
        // Each call builds a new Authen and registers the listener on it.
        Authen authen = new Authen();
        authen.SetauthenWithAuthenCenter(authenButtonBack);
    }

    public void getAccountMap() {
        tdpAuthen.getAccountMap();
    }

    public void setUserProFile(UserProFileLsitener userProFileLsitener) {

        tdpAuthen.setUserProFileCC(userProFileLsitener);

    }

    public void getUserProFile1()
    {
        tdpAuthen.getUserProFilecc();
    }

    public void checkTokenFail()
    {
        tdpAuthen.checkTokenValid();
    }

    public void authenCenter() {
        // Starts the authentication-center activity from mContext.
        Intent intent = new Intent(mContext, AuthenWithAuthenCenter.class);
        mContext.startActivity(intent);
    }

    public void authenCenterLite() {
        Intent intent = new Intent(mContext, AuthenWithAuthenCenter.class);
        // The lite mode is passed as the string "true", not as a boolean extra.
        intent.putExtra("Lite", "true");
        mContext.startActivity(intent);
    }


    public void setCheckTokenCallblack(OnCheckTokenListenerCallBlack onCheckTokenListenerCallBlack) {
        tdpAuthen.setCkectTokenCallBlack(onCheckTokenListenerCallBlack);
    }

    public void requestFBAccessToken(RequestFBAccessToken requestFBAccessToken) {
        tdpAuthen.requestFBAccessTokenCallBlack(requestFBAccessToken);
    }

    public void setCallBackGetOperatorName(CallbackGetOperatorName callbackGetOperatorName) {
        tdpAuthen.setCallBackGetOperatorName(callbackGetOperatorName);
    }


    public void setCallCheckAppDetailForGG(CallBackCheckAppDetial callBackCheckAppDetial) {
        tdpAuthen.setCallCheckAppDetailForGG(callBackCheckAppDetial);
    }

    public void setCallbackLoggedOut(didLoggedOut expireResult){
        tdpAuthen.setCallBackExpireToken(expireResult);
    }

    public void AppDetailForGG(String url){
        tdpAuthen.AppDetailForGG(url);
    }

    public void setCheckIP(CheckIP checkIP){
        tdpAuthen.setCheckIP(checkIP);
    }

    public boolean checkConnectInyernet() {
        return Utility.checkInternet(mContext);
    }

    public void loginAuthenticationCenterNative(boolean ggpassport, boolean facebooklogin, boolean guestlogin) {
        // Each flag travels as the string "true" or "false". The transition call below casts
        // mContext to Activity, so mContext must be one.
        Intent sent = new Intent("android.intent.action.VIEW", null,mContext, Authen.class);
        if (ggpassport == false) {
            sent.putExtra("ggpassport", "false");
        } else {
            sent.putExtra("ggpassport", "true");
        }
        if (facebooklogin == false) {
            sent.putExtra("facebooklogin", "false");
        } else {
            sent.putExtra("facebooklogin", "true");
        }
        if (guestlogin == false) {
            sent.putExtra("guestlogin", "false");
        } else {
            sent.putExtra("guestlogin", "true");
        }
        mContext.startActivity(sent);
        ((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Registers the check-token callback before starting the profile check, so the check's result
     * reaches that callback.
     */
    public void loginAuthenticationCenterNative(Context contextNative, boolean facebooklogin, boolean guestlogin) {
        this.contextNative = contextNative;
        this.facebooklogin = facebooklogin;
        this.guestlogin = guestlogin;
        openLoginOnInvalidToken();
        getProfileValidToken();
    }

    public void authenLogout() {
        forceExpireToken();
    }

    /**
     * Unlike the four-argument overload, this never derives guest credentials.
     */
    public void authen(String username,String passwordWithMD5,String email) {
        tdpAuthen.authen(username,passwordWithMD5,email, mContext);
    }

    /**
     * Replaces any callback set through setCheckTokenCallblack. When the check reports false, it
     * opens the native login with ggpassport forced to true and the stored Facebook and guest
     * flags.
     */
    private void openLoginOnInvalidToken() {
        setCheckTokenCallblack(new OnCheckTokenListenerCallBlack() {
            @Override
            public void onCheckToken(boolean check) {
                if (!check) {
                    loginAuthenticationCenterNative(true, facebooklogin, guestlogin);
                }
            }
        });
    }

}
