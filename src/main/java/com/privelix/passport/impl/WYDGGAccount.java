/*
 * Handles account actions for the passport and keeps the shared login state in statics, which are
 * written here and by DelegateGoodGame's SDK listeners. login runs on the main thread and asks
 * mTDP whether a stored token is still valid. It then either authenticates with that token or
 * opens the native login screen. Results arrive later through the listeners, which call the static
 * success and fail callbacks below. logout clears the session statics and reports success at once,
 * and others records the player and server ids from a playerInfo message.
 */
package com.privelix.passport.impl;

import android.content.Context;
import android.util.Log;

import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.OnCallBackListenerisValidTokenOnbeCome;
import com.drabevex.variable.TDPGlobal;
import com.privelix.passport.ASynPassport;
import com.privelix.passport.IWYDAccount;
import com.privelix.sdk.utils.Utils_JM;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public class WYDGGAccount extends IWYDAccount {
	final String TAG = "WYDGGAccount";
	public static UserProFile userProFile = null;
	public static String token = "";
	public static boolean isLogout = false;
	/**
	 * Set by login's token check; DelegateGoodGame's pass-authen listener reports success only
	 * while this is true.
	 */
	public static boolean isAuthenLogin = false;
	public static String strPlayerId = "";
	public static String strServerId = "";
	
	
	public WYDGGAccount(Context context) {
		super(context);
	}

	@Override
	public void initSDK(String sdkInitConfig) {
	}
	
	@Override
	public boolean login(String json) {
		WydExtenderBase.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				DelegateGoodGame.mTDP.setCallBackListenerisValidTokenOnBeCome(new OnCallBackListenerisValidTokenOnbeCome() {
					@Override
					public void onCheckToken(boolean result) {
						Log.i("","GoodGames onCheckToken:" +result);
						// After an explicit logout, a valid token is ignored until a successful
						// authentication clears isLogout.
						if(result && !isLogout) {
							Log.i("","GoodGames Login authenWithToken!");
							isAuthenLogin = true;
							DelegateGoodGame.mTDP.authenWithToken(TDPGlobal.TOKEN.trim());
						}
						else {
                            Log.i("", "GoodGames Login loginAuthenticationCenterNative!");
                        isAuthenLogin = false;
                        DelegateGoodGame.mTDP.loginAuthenticationCenterNative(true, true, true);
						}			
					}
				});
				DelegateGoodGame.mTDP.validTokenOnBecome(1);
			}
		});
		// Returns true at once; the real outcome comes later through the callbacks.
		return true;
	}
	
	@Override
	public boolean logout(String json)
	{
		isLogout = true;
		token = "";
		userProFile = null;
		onLogoutSuccessCallback();
		return true;
	}

	@Override
	public void appUpdate(String str) {

	}

	@Override
	public void ValidationResultCallback(String arg0) {

	}

	@Override
	public void others(String message) {
		try {
			JSONObject json = new JSONObject(message);
			// Expects a message such as
			// {"funcode":"playerInfo","player":{"roleId":...,"serverId":...}}. Other funcodes are
			// ignored, and missing ids become empty strings.
			if(json.optString("funcode", "").equals("playerInfo")) {
				JSONObject  jsonPlayer	        = json.getJSONObject("player");
				if(jsonPlayer != null) {
					strPlayerId = jsonPlayer.optString("roleId", "");
					strServerId = jsonPlayer.optString("serverId", "");
				}
			}
		}
		catch (JSONException ejson) {
			ejson.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void enterPlatform(String str) {
		
	}

	static boolean isLogin = false;
	public static void onLoginSuccessCallback(String uid, String nickname)
	{
		isLogin = true;
		// The game receives uid, nickname, prefix GG_ and return success as one JSON string, and
		// the uid is also stored as the passport's login uin.
		String jsonString = Utils_JM.keyValue2JsonString("uid", uid
				, "nickname", nickname
				, "prefix", "GG_"
				, "return", "success");
		ASynPassport.getCurrentPasspor().setLoginUin(uid);
		ASynPassport.getCurrentPasspor().getDelegate().onLoginSuccess(jsonString);
	}

	public static void onLoginFailCallback()
	{
		isLogin = false;
		ASynPassport.getCurrentPasspor().setLoginUin("");
		ASynPassport.getCurrentPasspor().getDelegate().onLoginFail(Utils_JM.keyValue2JsonString("return", "fail"));
	}

	public static void onLogoutSuccessCallback()
	{
		ASynPassport.getCurrentPasspor().setLoginUin("");
		ASynPassport.getCurrentPasspor().getDelegate().onLogoutSuccess("");
	}

}
