/*
 * Forwards conversion events from native code to the AdWords conversion tracking library. Each
 * public entry point takes a JSON string and logs and drops it when it is empty. Otherwise it
 * posts a runnable to the main thread, which parses the JSON there and calls the library with the
 * application context of m_activity from WydExtenderBase.
 */
package com.privelix.ad;

import android.text.TextUtils;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public class wydGoogleConvInterface extends WydExtenderBase
{
	final String TAG = wydGoogleConvInterface.class.getName();
	
	public wydGoogleConvInterface(long cpp_addr) {
		super(cpp_addr);

	}

	@Override
	public String getVersion() {
		
		// GoogleConv SDK 版本
		return "2.2.4";
	}

	public void initSDK(String arg0) {
		
		
	}

	public void onReport(String arg0)
	{
		if(TextUtils.isEmpty(arg0)){
			Log.d(TAG, "GoogleConv onReport arg0 is null!");
		}else{
			Log.d(TAG, "GoogleConv onReport arg0 : " + arg0);
		
			// The message reaches the runnable through UIThreadRunnable.sMsg, because the
			// anonymous class reads it later on the main thread.
			runOnMainThread(new UIThreadRunnable(arg0) {			
				@Override
				public void run() {
					String sConvID = "";
					String sConvLabel = "";
					String sConvValue = "";
					String sIsRepeat = "";
					
					try {					
						JSONObject jsObj = new JSONObject(sMsg);
						sConvID = jsObj.optString("ConvID", "");
						sConvLabel = jsObj.optString("ConvLabel", "");
						// ConvValue falls back to "0" and the other keys fall back to empty. If
						// parsing throws, all four keep the empty defaults set above and the
						// report is still sent.
						sConvValue = jsObj.optString("ConvValue", "0");
						sIsRepeat = jsObj.optString("IsRepeat", "");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Only the exact string "true" in IsRepeat makes the last argument true. A
					// JSON boolean true also works, since optString turns it into "true", while
					// "TRUE" or "1" count as false.
					AdWordsConversionReporter.reportWithConversionId(m_activity.getApplicationContext(),
							sConvID,
							sConvLabel,
							sConvValue,
							sIsRepeat.equals("true"));
					
				}
			});
		}
		
	}
	
	
	public void enableReport(String arg0)
	{
		if(TextUtils.isEmpty(arg0)){
			Log.d(TAG, "GoogleConv enableReport arg0 is null!");
		}else{
			Log.d(TAG, "GoogleConv enableReport arg0 : " + arg0);
		
			runOnMainThread(new UIThreadRunnable(arg0) {			
				@Override
				public void run() {
					String sConvID = "";
					
					try {					
						JSONObject jsObj = new JSONObject(sMsg);					
						sConvID = jsObj.optString("ConvID", "");
											
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Follows the same parsing pattern as onReport but reads only ConvID. A
					// missing key or bad JSON passes an empty id.
					AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(wydGoogleConvInterface.m_activity.getApplicationContext(), sConvID);
					
				}
			});
		}
	}
	
	/**
	 * This is a non-static inner class, so each runnable carries its message along with a
	 * reference to the outer extender.
	 */
	abstract class UIThreadRunnable implements Runnable {
		
		String sMsg = "";
		
		public UIThreadRunnable(String arg0)
		{
			sMsg = arg0;
		}
	}
	
}
