/*
 * Fetches a full-screen ad link through a chain of asynchronous ApiFunction requests: unix time,
 * then the user's IP, then the country, then the ad query itself. Each response arrives in
 * CallBack.onSuccess, which dispatches by callback code to a handler that stores its value in a
 * field and fires the next request, so unixTime and ipAddress are set before the final query reads
 * them. Every failure ends in callBackScreenAds.result(false, "no"), and results are delivered
 * without a null check, so setCallBacl must be called before getFullScreenAds.
 */
package com.drabevex.api;

import android.content.Context;
import android.util.Log;

import com.drabevex.callback.CallBackScreenAds;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.variable.CheckTypeMethod;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAds {

	private String TAG = "<--------------ApiAds--------------------->";
	private int adsSlot = -1;

	private Context mContext;
	private ApiFunction apiFunction;
	private CallBackScreenAds callBackScreenAds;

	private String unixTime;
	private int checkType;
	private String ipAddress;

	public ApiAds(Context context) {
		this.mContext = context;
		apiFunction = new ApiFunction(new CallBack(), context);
	}

	public void setCallBacl(CallBackScreenAds callBack) {
		this.callBackScreenAds = callBack;
	}

	public void getFullScreenAds() {
		// The unix-time and IP handlers continue the chain only while checkType holds this value.
		checkType = CheckTypeMethod.check_type_Full_Screen_ads;
		apiFunction.getUnixTime();
	}

	private void resultFullScreenAds(String data) {
		try {
			JSONObject json_result = new JSONObject(data);

			// Success needs response.result equal to "true" ignoring case and a non-empty data
			// array; only the first element's next_url_1 is passed on.
			if (json_result.getJSONObject("response").getString("result")
					.equalsIgnoreCase("true")) {
				if (json_result.getJSONArray("data").length() > 0) {
					String next_url_1 = json_result.getJSONArray("data")
							.getJSONObject(0).getString("next_url_1");
					callBackScreenAds.result(true, next_url_1);
				} else {
					callBackScreenAds.result(false, "no");
				}
			} else {
				callBackScreenAds.result(false, "no");
			}
		} catch (JSONException e) {
			callBackScreenAds.result(false, "no");
		}

	}

	private void getUnixTime(String data) {
		if (checkType == CheckTypeMethod.check_type_Full_Screen_ads) {
			unixTime = apiFunction.getUnixTime(data);
			apiFunction.getIPAddress();
		}
	}

	private void Response_Get_Country(int callbackCode, String data) {

		try {
			JSONObject jObj = new JSONObject(data);
			// The three-letter country code completes the parameters; a missing key or bad JSON
			// ends the chain with a failure result.
			String countryCode = jObj.getString("ISO_3_Letter");
			apiFunction.getFullScreenAds(TDPGlobal.UID, ipAddress, countryCode,
					unixTime);
			adsSlot = -1;
		} catch (JSONException e) {
			e.printStackTrace();
			callBackScreenAds.result(false, "no");
		}

	}

	private void getIPAddress(String data) {

		if (checkType == CheckTypeMethod.check_type_Full_Screen_ads) {
			ipAddress = apiFunction.getUserIP(data);
			apiFunction.getCountry();
		}

	}

	private class CallBack implements OnConnectAPIListener {

		@Override
		public void onSuccess(int callbackCode, String data) {
			if (callbackCode == 320133722) {
				resultFullScreenAds(data);
			} else if (callbackCode == 1001) {
				getUnixTime(data);
			} else if (callbackCode == 1000) {
				getIPAddress(data);
			} else if (callbackCode == 1100) {
				Response_Get_Country(callbackCode, data);
			}
		}

		@Override
		public void onFail(int callbackCode, String msgError) {
			Log.e("API ADS", "requestCode : " + callbackCode + " msgError : "
					+ msgError);
			callBackScreenAds.result(false, "no");
		}

	}

}
