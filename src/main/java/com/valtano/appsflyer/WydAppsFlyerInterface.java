/*
 * Forwards analytics calls to the AppsFlyer SDK, taking each request as a JSON string.
 * initSDKInMainActivity reads the key and starts tracking once per process, guarded by the static
 * isInit flag that initSDK shares. onEvent moves work onto the main thread through a
 * MyThreadRunnable carrying the JSON. It then picks the plain event-and-value call or the
 * map-based trackEvent, depending on whether a "map" object is present.
 */
package com.valtano.appsflyer;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

// =============================================================================
// C++接口类，继承给定的基类
public class WydAppsFlyerInterface extends WydExtenderBase {

	public WydAppsFlyerInterface(long objAddr) {
		super(objAddr);
	}
	
	static final String TAG = "WydAppsFlyerInterface";
	/**
	 * Shared by every instance, so only the first initSDK call in the process reaches the SDK.
	 */
	static boolean isInit = false;
	
	@Override 
	public String getVersion() {
		return "2.3.1.18";
	}
	
	public static void initSDKInMainActivity(Activity ac, String jsonStr) {
		if (WydAppsFlyerInterface.isInit) {
			return;
		}
		// The flag is set before parsing, so a malformed JSON still blocks later attempts; the key
		// then stays "" and is passed to the SDK as is.
		WydAppsFlyerInterface.isInit = true;
		JSONObject json = null;
		String appFlyerKey = "";
		try {
			json = new JSONObject(jsonStr);
			appFlyerKey = json.optString("AppKey", ""); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(WydAppsFlyerInterface.TAG, "AppsFlyer init !");
		AppsFlyerLib.setAppsFlyerKey(appFlyerKey);
		AppsFlyerLib.sendTracking(ac.getApplicationContext());
	}
	
	public void initSDK(final String jsonStr) {
		WydAppsFlyerInterface.initSDKInMainActivity(m_activity, jsonStr);
	}
	
	public void onEvent(final String jsonStr) {
		WydExtenderBase.runOnMainThread(new MyThreadRunnable(jsonStr){
			@Override
			public void run() {
				JSONObject json = null;		
				String event = "";
				String eventValue = "";
				JSONObject jsonMap = null;
				try {
					json = new JSONObject(sJson);
					event = json.optString("event", "");
					// "eventName" is read only when "event" is missing or empty; if both are
					// absent the event name sent is "".
					if (TextUtils.isEmpty(event)) {
						event = json.optString("eventName", "");
					}
					eventValue = json.optString("eventValue", "");
					jsonMap = json.optJSONObject("map");
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				
				// A missing "map", or one that is not a JSON object, sends the event through the
				// older name-plus-value call and ignores "eventValue" otherwise.
				if ((null == jsonMap) || TextUtils.isEmpty(jsonMap.toString())) {
					Log.i(WydAppsFlyerInterface.TAG, "AppsFlyer onEventOld:" + sJson);
					AppsFlyerLib.sendTrackingWithEvent(m_activity.getApplicationContext(), event, eventValue);  
				}
				else {
					HashMap<String, Object> hashMap = JsonObject2HashMap(jsonMap);
					
					Log.i(WydAppsFlyerInterface.TAG, "AppsFlyer onEvent:" + sJson);
					AppsFlyerLib.trackEvent(m_activity, event, hashMap);				
				}
			}
		});
	}
	
	public void onEventOld(final String jsonStr) {
		onEvent(jsonStr);
	}
	
	//Json转换成为HashMap
    public static HashMap<String,Object> JsonObject2HashMap(JSONObject object){
    	// Values keep their org.json types, so a nested object stays a JSONObject; an exception
    	// stops the loop and returns the entries copied so far.
    	HashMap<String,Object> hashMap = new HashMap<String,Object>();
    	Iterator<String> it = object.keys();
    	try{
    		while(it.hasNext()){
    			String key = it.next();
    			Object value = object.get(key);
    			hashMap.put(key, value);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}  	
    	return hashMap;
    } 
    
    /**
     * Holds the request string in sJson so run() reads it on the main thread.
     */
    public static abstract class MyThreadRunnable implements Runnable {    	
    	public MyThreadRunnable(String json) {
    		sJson = json;
    	}
    	
    	public String sJson = "";
    }
}
