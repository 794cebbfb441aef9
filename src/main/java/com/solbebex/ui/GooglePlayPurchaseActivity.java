/*
 * Runs one billing session. On create it binds the billing service through BillingPurchaseHelper,
 * then either buys the product named in its intent extras or reports unconsumed purchases. The
 * mode flag and listeners are static fields that GooglePlayPay sets just before launch. The static
 * activity field admits one live instance, so a second launch finishes at once. onDestroy stops
 * the billing service and resets the static state.
 */
package com.solbebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.solbebex.utils.BillingCheckConsumeListener;
import com.solbebex.utils.BillingCheckMissListener;
import com.solbebex.utils.BillingPurchaseHelper;
import com.solbebex.utils.BillingPurchaseListener;
import com.solbebex.utils.BillingServiceBindListener;
import com.solbebex.utils.UtilsDefine;

import java.util.ArrayList;
import java.util.HashMap;

public class GooglePlayPurchaseActivity extends Activity {
	final String TAG = GooglePlayPurchaseActivity.class.getName();
	static GooglePlayPurchaseActivity activity = null;
	static BillingPurchaseListener pListener;
	static boolean isNeedCheck = false;
	static BillingCheckMissListener cListener;
	BillingPurchaseHelper pHelper;
	String sOrderId, sProductId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by name at runtime rather than through R, so that name must exist
		// in the app's resources.
		setContentView(getApplicationContext().getResources().getIdentifier("wyd_vn_billingactivity", "layout",getPackageName()));
		// If an instance is already live, this one finishes at once without creating a
		// BillingPurchaseHelper.
		if(activity != null){
			finish();
			return;
		}else{
			activity = this;
		}
		
		// isNeedCheck was set by GooglePlayPay.pay (false) or check (true) just before this
		// activity started.
		if(isNeedCheck)
			check();
		else
			pay();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pHelper is still null in an instance that finished early as a duplicate.
		if(pHelper != null)
			pHelper.stopBillingService();
		// Clearing these lets the next launch proceed, and it returns the mode to purchase unless
		// check sets it again.
		activity = null;
		isNeedCheck = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to BillingPurchaseHelper so it can complete a flow started from
		// this activity; super is not called.
		if(pHelper != null)
			pHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu return false without reaching super.onKeyDown, so the Activity's default
		// handling never sees these keys.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	public static void setPayListener(BillingPurchaseListener listener){
		pListener = listener;
	}
	
	public static void setCheckListener(BillingCheckMissListener listener){
		cListener = listener;
	}
	
	/**
	 * Created during construction on the UI thread, so finish runs on the main looper. It acts
	 * only on message 1.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				finish();
			}
		}
	};
	
	public void finishActivity(){
		// Finishes the activity after 1000 ms instead of immediately.
		handler.sendEmptyMessageDelayed(1, 1000);
	}
	public static void setBillingCheckMissOrder(boolean bCheck){
		isNeedCheck = bCheck;
	}
	private void pay(){
		Log.d(TAG,"Billing GooglePlayPurchaseActivity pay");
		pHelper = new BillingPurchaseHelper(GooglePlayPurchaseActivity.this);
		pHelper.startBillingService( new BillingServiceBindListener(){
			@Override
			public void onBindBillingService(int bindResult, String errorMsg) {
				// Every result except BIND_START_ITEM_FINISH breaks to finish() below, so a failed
				// bind closes the activity without calling pListener.
				switch(bindResult){
				case UtilsDefine.BIND_START_ITEM_UNSUPPORTED_INAPP:
					Log.d(TAG,"Billing listener BIND_START_ITEM_UNSUPPORTED_INAPP");
					break;
				case UtilsDefine.BIND_START_ITEM_UNSUPPORTED_SUBS:
					Log.d(TAG,"Billing listener BIND_START_ITEM_UNSUPPORTED_SUBS");
					break;
				case UtilsDefine.BIND_START_ITEM_ISBIND:
					Log.d(TAG,"Billing listener BIND_START_ITEM_ISBIND");
					break;
				case UtilsDefine.BIND_START_ITEM_SERVICE_UNEXIST:
					Log.d(TAG,"Billing listener BIND_START_ITEM_SERVICE_UNEXIST");
					break;
				case UtilsDefine.BIND_START_ITEM_FINISH:
					// The extras come from GooglePlayPay.pay; a launch without extras leaves bd
					// null.
					Bundle bd = getIntent().getExtras();
					sOrderId = bd.getString("orderid");
					sProductId = bd.getString("productid");
					pHelper.checkConsumePurchase(new BillingCheckConsumeListener(){
						@Override
						public void onFinished(HashMap<String, ArrayList<String>> map) {
							try{
								if(map != null){
									ArrayList<String> datas = map.get("data");
									ArrayList<String> signs = map.get("sign");
									// Each data entry is paired with the sign at the same index,
									// so signs needs at least as many entries as datas. Otherwise
									// get(i) throws, and the catch below skips the remaining
									// entries.
									if(datas != null && datas.size() > 0 && signs != null && signs.size() > 0){
										for(int i=0; i<datas.size(); i++)
										pListener.onCheckMissOrder(datas.get(i), signs.get(i));
									}
								}
							}catch(Exception e){
								// Errors while reporting leftover purchases are only logged, so
								// the new purchase below still starts.
								e.printStackTrace();
							}
							
							// runOnUiThread runs the purchase at once if already on the UI thread
							// and otherwise posts it there.
							GooglePlayPurchaseActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									pHelper.purchaseInapp(sProductId, sOrderId, pListener);
								}
							});
						}
					});
					// The activity stays open while the purchase flow runs
					return;
				default:
					Log.d(TAG,"Billing listener unknow");
					break;
				}
				finish();
			}
			
		});
	}
	
	private void check(){
		Log.d(TAG,"Billing GooglePlayPurchaseActivity check");
		pHelper = new BillingPurchaseHelper(GooglePlayPurchaseActivity.this);
		pHelper.startBillingService( new BillingServiceBindListener(){
			@Override
			public void onBindBillingService(int bindResult, String errorMsg) {
				switch(bindResult){
				case UtilsDefine.BIND_START_ITEM_UNSUPPORTED_INAPP:
					Log.d(TAG,"Billing check listener BIND_START_ITEM_UNSUPPORTED_INAPP");
					break;
				case UtilsDefine.BIND_START_ITEM_UNSUPPORTED_SUBS:
					Log.d(TAG,"Billing check listener BIND_START_ITEM_UNSUPPORTED_SUBS");
					break;
				case UtilsDefine.BIND_START_ITEM_ISBIND:
					Log.d(TAG,"Billing check listener BIND_START_ITEM_ISBIND");
					break;
				case UtilsDefine.BIND_START_ITEM_SERVICE_UNEXIST:
					Log.d(TAG,"Billing check listener BIND_START_ITEM_SERVICE_UNEXIST");
					break;
				// Unlike the purchase path, this case breaks instead of returning, so finish()
				// below runs as soon as the query is requested, before its result arrives.
				case UtilsDefine.BIND_START_ITEM_FINISH:
					Log.d(TAG,"Billing check listener bind success");
					pHelper.checkConsumePurchase(new BillingCheckConsumeListener(){
						@Override
						public void onFinished(HashMap<String, ArrayList<String>> map) {
							try{
								if(map != null){
									ArrayList<String> datas = map.get("data");
									ArrayList<String> signs = map.get("sign");
									// One onCheckFinished call is made per purchase found.
									if(datas != null && datas.size() > 0 && signs != null && signs.size() > 0){
										for(int i=0; i<datas.size(); i++){
											cListener.onCheckFinished(datas.get(i), signs.get(i));
										}
										return;
									}
								}
								
								// A null map, empty lists or an exception each lead to a single
								// onCheckFinished(null, null), so the listener hears back even
								// when nothing is found.
								cListener.onCheckFinished(null, null);
							}catch(Exception e){
								e.printStackTrace();
								cListener.onCheckFinished(null, null);
							}
						}
					});
					break;
				default:
					Log.d(TAG,"Billing check listener unknow");
					break;
				}
				finish();
			}
			
		});
	}
}
