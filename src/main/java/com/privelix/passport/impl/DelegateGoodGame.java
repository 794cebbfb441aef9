/*
 * Connects the host's lifecycle delegate to the TDP SDK. activityOnCreate parses a JSON config
 * string, stores app credentials and payment flags in shared statics, builds the static mTDP and
 * registers listeners that pass their results to WYDGGAccount's static login callbacks. After a
 * successful authentication from the account-map listener or the pass-authen listener,
 * checkMissOrder asks GooglePlayPay for an unfinished purchase, saves it through the current
 * passport's WYDGGPurchase and then has that object re-check. onStart opens fullscreen ads once a
 * main activity exists, and the other lifecycle hooks do nothing. activityOnCreate must run before
 * WYDGGAccount.login, because login uses mTDP directly.
 */
package com.privelix.passport.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.solbebex.ui.GooglePlayPay;
import com.solbebex.utils.BillingCheckMissListener;
import com.drabevex.Ads.GGAdsfullscreenAds;
import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.AccontMapListener;
import com.drabevex.callback.AdsButtonBack;
import com.drabevex.callback.AuthenButtonBack;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OngetCodeListener;
import com.drabevex.callback.OngetTokenListener;
import com.drabevex.callback.RequestFBAccessToken;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.variable.TDPGlobal;
import com.privelix.custom.FileUtil;
import com.privelix.passport.ASynPassport;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydDelegateBase;

public class DelegateGoodGame implements WydDelegateBase {

    /**
     * The one SDK instance, created in activityOnCreate and used directly by WYDGGAccount.login;
     * it stays null until a non-empty config has been processed.
     */
    public static TDP mTDP      = null;
    public static boolean bTokenLogin = false;
    @Override
    public void onCreate() {

    }

    /**
     * js is the JSON config; when it is null or empty nothing is initialized and mTDP keeps its
     * current value. Expected keys are SDKInitConfig with AppId and AppKey, and SDKOtherConfig
     * with optional string options.
     */
    public static void activityOnCreate(Bundle savedInstanceState, Activity ac, String js) {
        if (!TextUtils.isEmpty(js)) {
            FacebookSdk.sdkInitialize(ac.getApplicationContext());
            JSONObject initInfoObj;
            // These defaults apply when SDKOtherConfig is absent or parsing fails before those
            // keys are read.
            String sUseSaveFile = "true";
            String sLanguage = "VN";
            try {
                JSONObject configObj = new JSONObject(js);
                if (configObj.has("SDKInitConfig"))
                {
                    initInfoObj = configObj.getJSONObject("SDKInitConfig");

                    // Both keys must be present; if either is missing, TDPGlobal keeps its earlier
                    // APP_ID and SECRET_KEY, which are still passed to the TDP constructor below.
                    if (initInfoObj.has("AppId") && initInfoObj.has("AppKey"))
                    {
                        TDPGlobal.APP_ID     = initInfoObj.getString("AppId");
                        TDPGlobal.SECRET_KEY = initInfoObj.getString("AppKey");
                    }
                }
                if (configObj.has("SDKOtherConfig")) {
                    JSONObject otherInfoObj = configObj.getJSONObject("SDKOtherConfig");
                    WYDGGPurchase.notifyUri = otherInfoObj.optString("NotifyUri", "");
                    sUseSaveFile            = otherInfoObj.optString("isUseSaveFile", "true");
                    WYDGGPurchase.sPriceMoneySymbol            = otherInfoObj.optString("PriceMoneySymbol", "$");
                    sLanguage = otherInfoObj.optString("SDKLanguage", "VN");

                    // Boolean options arrive as strings, and only the exact lowercase "true" turns
                    // one on, so "True" or "1" leave the flag false.
                    WYDGGPurchase.isHideLocalPayment = otherInfoObj.optString("HideLocalPayment", "false").equals("true");
                    WYDGGPurchase.isUseOldPaymentUI  = otherInfoObj.optString("UseOldPaymentUI", "false").equals("true");
                    WYDGGPurchase.isHideBalance      = otherInfoObj.optString("HideBalance", "false").equals("true");

                }
            } catch (JSONException e) {
                // A parse error is only logged. Values assigned before the failing key stay set,
                // the rest keep their defaults, and SDK setup continues.
                e.printStackTrace();
            }

            // Only the exact string "false" disables save files; any other value enables them.
            if(sUseSaveFile.equals("false"))
                FileUtil.setCanUseSaveFile(false);
            else
                FileUtil.setCanUseSaveFile(true);

            mTDP = new TDP(ac, TDPGlobal.APP_ID, TDPGlobal.SECRET_KEY);
            // Any language other than exactly "VN", such as "vn" or "EN", falls back to English.
            if(sLanguage.equals("VN"))
            {
                mTDP.setLocale(TDP.Languages.VIETNAM);
            }
            else
            {
                mTDP.setLocale(TDP.Languages.ENGLISH);
            }
            // Closing the native authentication screen is reported to the game as a login failure.
            mTDP.didCloseAuthenNative(new AuthenButtonBack() {

                @Override
                public void ButtonBack(String result) {
                    WYDGGAccount.onLoginFailCallback();
                }
            });
            mTDP.setgetCode(new OngetCodeListener() {

                @Override
                public void onSuccessCode(String response) {
                    Log.d("", "GoodGames onSuccessCode");
                }
                @Override
                public void onFailureCode(String msgError) {
                    Log.d("", "GoodGames onFailureCode "  +msgError);
                    WYDGGAccount.onLoginFailCallback();
                }
            });
            // The token received here is kept in WYDGGAccount.token, which logout clears; a token
            // failure is only logged and does not fail the login.
            mTDP.setgetToken(new OngetTokenListener() {
                @Override
                public void onSuccessToken(String response) {
                    Log.d("", "GoodGames onSuccessToken");
                    WYDGGAccount.token = response;
                }
                @Override
                public void onFailureToken(String msgError) {
                    Log.d("", "GoodGames onFailureToken "  +msgError);
                }
            });
            // On success the game gets the ref id and name, isLogout is cleared so a later login
            // may use the stored token again, and then unfinished purchases are checked.
            mTDP.setAccontMap(new AccontMapListener() {

                @Override
                public void onAuthenSuccess(AccontMap profile) {
                    Log.d("", "GoodGames setAccontMap onAuthenSuccess "  +profile.getRefid()+", "+profile.getRefName());
                    WYDGGAccount.onLoginSuccessCallback(profile.getRefid(), profile.getRefName());
                    WYDGGAccount.isLogout = false;
                    checkMissOrder();
                }

                @Override
                public void onAuthenFail(String errorMessage, boolean checkResult) {
                    Log.d("", "GoodGames onAuthenFail "  +errorMessage);
                    WYDGGAccount.onLoginFailCallback();
                }
            });

            mTDP.setUserProFile(new UserProFileLsitener() {
                @Override
                public void onAuthenSuccess(UserProFile profile) {
                    Log.d("", "GoodGames setUserProFile onAuthenSuccess "  +profile.getUID()+", "+profile.getUserName());
                    WYDGGAccount.userProFile = profile;
                }
                @Override
                public void onAuthenFail(String msgError) {
                    Log.d("", "GoodGames onAuthenFail "  +msgError);
                }
            });
            // Success here always stores the profile. It reports login success to the game only
            // when WYDGGAccount.login chose authenWithToken and set isAuthenLogin; on the
            // native-login path the profile is only stored.
            TDP.tdpAuthen.setOnCallBackPassAuthen(new OnCallBackPassAuthen() {

                @Override
                public void onAuthenSuccess(UserProFile profile) {
                    Log.d("", "GoodGames setOnCallBackPassAuthen onAuthenSuccess:" +profile.getUID()+", "+profile.getUserName());
                    WYDGGAccount.userProFile = profile;
                    if(WYDGGAccount.isAuthenLogin) {
                        WYDGGAccount.onLoginSuccessCallback(profile.getUID(), profile.getUserName());
                        WYDGGAccount.isLogout = false;
                        checkMissOrder();
                    }
                }

                @Override
                public void onAuthenFailure(String msgError) {
                    Log.d("", "GoodGames onAuthenFail "  +msgError);
                }
            });
            // Facebook access token results are only logged.
            mTDP.requestFBAccessToken(new RequestFBAccessToken() {

                @Override
                public void didSuccessFBAccessToken(String respone) {
                    Log.d("", "GoodGames didSuccessFBAccessToken");
                }

                @Override
                public void didFailureFBAccessToken(String msgError) {
                    Log.d("", "GoodGames didFailureFBAccessToken "  +msgError);
                }
            });
        }
    }

    @Override
    public void onStart() {
        // Runs only when a main activity is registered, and otherwise does nothing; the result of
        // closing the ad is only logged.
        if(ASynPassport.getMainActivity() != null) {
            GGAdsfullscreenAds.FullscreenAds(ASynPassport.getMainActivity());
            GGAdsfullscreenAds.didCloseFullScreenAds(new AdsButtonBack() {

                @Override
                public void ButtonBack(String result) {
                    Log.d("", "GoodGames GGAdsfullscreenAds ButtonBack:" +result);
                }
            });

        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Gives the main activity to GooglePlayPay and then asks it for a pending purchase. The
     * listener receives purchase data and a signature, and either may be empty.
     */
    public static void checkMissOrder()
    {
        Log.i("check","DelegateGoodGame check miss order ====================!");
        GooglePlayPay.setGameActivity(ASynPassport.getMainActivity());
        GooglePlayPay.getInstance().check(new BillingCheckMissListener() {
            @Override
            public void onCheckFinished(String purchaseData, String signData)
            {
                Log.i("check","DelegateGoodGame check miss order!");
                // The cast expects the current passport to be a Passport_GoodGame, which its init
                // sets up; pp_GG may be null and is checked before each use.
                Passport_GoodGame pp_GG = (Passport_GoodGame) ASynPassport.getCurrentPasspor();
                JSONObject jsonObj = new JSONObject();
                // A purchase is saved only when both the data and the signature are non-empty,
                // stored as JSON of the form {"purchaseData":...,"signData":...}.
                if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty(signData))
                {
                    try {
                        jsonObj.put("purchaseData", purchaseData);
                        jsonObj.put("signData", signData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(pp_GG != null && pp_GG.pruchase != null)
                        pp_GG.pruchase.saveFile(jsonObj.toString());
                }
                // The purchase object's own check runs whether or not a purchase was saved just
                // above.
                if(pp_GG != null && pp_GG.pruchase != null)
                    pp_GG.pruchase.checkMissOrder();
            }
        });
    }

}
