/*
 * Launches GooglePlayPurchaseActivity from the game's Activity, either to buy a product or to look
 * for unconsumed purchases. Both methods first set that activity's static mode flag and listener,
 * then start it. The activity reads these in onCreate, so they must be set before startActivity.
 * mGameActivity is static and must be set through setGameActivity before pay or check is called.
 */
package com.solbebex.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.solbebex.utils.BillingCheckMissListener;
import com.solbebex.utils.BillingPurchaseListener;

public class GooglePlayPay {
	static GooglePlayPay mGooglePlayPay = null;
	static Activity mGameActivity;

	private GooglePlayPay(Activity ac){
		mGameActivity = ac;
	}
	
	public void pay(String sProductId, String sOrderId, BillingPurchaseListener listener){
		Log.i("","GWF -------0------");
		// False selects the purchase path in GooglePlayPurchaseActivity.onCreate.
		GooglePlayPurchaseActivity.setBillingCheckMissOrder(false);
		GooglePlayPurchaseActivity.setPayListener(listener);
		Intent intent = new Intent(mGameActivity, GooglePlayPurchaseActivity.class);
		try{
			// GooglePlayPurchaseActivity.pay reads back these two keys after the billing service
			// binds.
			intent.putExtra("orderid", sOrderId);
			intent.putExtra("productid", sProductId);
			mGameActivity.startActivity(intent);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	public void check(BillingCheckMissListener listener){
		// No extras are added here, because the check path in the activity reads none.
		GooglePlayPurchaseActivity.setBillingCheckMissOrder(true);
		GooglePlayPurchaseActivity.setCheckListener(listener);
		Intent intent = new Intent(mGameActivity, GooglePlayPurchaseActivity.class);
		try{
			mGameActivity.startActivity(intent);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	public static void setGameActivity(Activity gameActivity){
		mGameActivity = gameActivity;
	}
	
	public static Activity getGameActivity(){
		return mGameActivity;
	}
	
	public static GooglePlayPay getInstance(){
		// The constructor only writes mGameActivity back into itself, so a later setGameActivity
		// still changes which activity pay and check launch from.
		if(mGooglePlayPay == null)
			mGooglePlayPay = new GooglePlayPay(mGameActivity);
		
		return mGooglePlayPay;
	}
}
