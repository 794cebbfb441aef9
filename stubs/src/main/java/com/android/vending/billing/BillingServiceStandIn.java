/*
 * Stand-in for the Play Store's In-app Billing v3 service (the service behind the intent
 * "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending"), written
 * for this project from what com.solbebex.utils.BillingPurchaseHelper sends and reads. Purchases are
 * kept in memory. Nothing is paid unless a test's own call grant()s the product: the buy screen
 * (BuyActivity) then answers a signed purchase and records it as owned until it is consumed; without a
 * grant it answers "user cancelled". Signatures are Base64 HMAC-SHA256 of the purchase data (sign()).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BillingServiceStandIn extends Service {

	static final String SIGNING_KEY = "billing-stand-in-key";

	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	static final int RESPONSE_DEVELOPER_ERROR = 5;
	static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
	static final int RESPONSE_ITEM_NOT_OWNED = 8;

	static final Set<String> grants = new HashSet<String>();
	/** Owned, unconsumed purchases by purchase token: {packageName, productId, purchaseData, signature}. */
	static final LinkedHashMap<String, String[]> owned = new LinkedHashMap<String, String[]>();
	static int orderCount = 0;

	/** Lets the next purchase of productId be paid. */
	public static synchronized void grant(String productId) {
		grants.add(productId);
	}

	public static synchronized void reset() {
		grants.clear();
		owned.clear();
		orderCount = 0;
	}

	/** The signature the stand-in gives a purchase's data. */
	public static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SIGNING_KEY.getBytes("UTF-8"), "HmacSHA256"));
			return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized boolean isOwned(String packageName, String productId) {
		for (String[] purchase : owned.values()) {
			if (purchase[0].equals(packageName) && purchase[1].equals(productId))
				return true;
		}
		return false;
	}

	/** Pays for productId if it was granted; returns {purchaseData, signature}, or null when unpaid. */
	static synchronized String[] buy(String packageName, String productId, String developerPayload) {
		if (!grants.remove(productId))
			return null;
		String token = UUID.randomUUID().toString();
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", "GPA.STANDIN-" + (++orderCount));
			json.put("packageName", packageName);
			json.put("productId", productId);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", developerPayload);
			json.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String data = json.toString();
		String[] purchase = new String[] { packageName, productId, data, sign(data) };
		owned.put(token, purchase);
		return new String[] { data, purchase[3] };
	}

	final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			if (apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)))
				return RESPONSE_OK;
			return RESPONSE_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			// This stub gives a buy intent only for "inapp". The Play service also sells "subs",
			// which isBillingSupported reports as supported here but this call answers with
			// RESPONSE_DEVELOPER_ERROR.
			if (!"inapp".equals(type)) {
				bundle.putInt("RESPONSE_CODE", RESPONSE_DEVELOPER_ERROR);
			} else if (isOwned(packageName, sku)) {
				bundle.putInt("RESPONSE_CODE", RESPONSE_ITEM_ALREADY_OWNED);
			} else {
				Intent intent = new Intent(BillingServiceStandIn.this, BuyActivity.class);
				intent.putExtra("packageName", packageName);
				intent.putExtra("productId", sku);
				intent.putExtra("developerPayload", developerPayload);
				bundle.putInt("RESPONSE_CODE", RESPONSE_OK);
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> datas = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			if ("inapp".equals(type)) {
				synchronized (BillingServiceStandIn.class) {
					for (String[] purchase : owned.values()) {
						if (purchase[0].equals(packageName)) {
							items.add(purchase[1]);
							datas.add(purchase[2]);
							signatures.add(purchase[3]);
						}
					}
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESPONSE_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (BillingServiceStandIn.class) {
				String[] purchase = owned.get(purchaseToken);
				if (purchase == null || !purchase[0].equals(packageName))
					return RESPONSE_ITEM_NOT_OWNED;
				owned.remove(purchaseToken);
				return RESPONSE_OK;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The Play Store's buy screen: answers the purchase if it was granted, otherwise "user cancelled". */
	public static class BuyActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This stub shows no screen, unlike the Play Store's purchase dialog: the result comes
			// from grants alone and the activity finishes at once.
			Intent request = getIntent();
			String[] paid = buy(request.getStringExtra("packageName"), request.getStringExtra("productId"),
					request.getStringExtra("developerPayload"));
			Intent result = new Intent();
			if (paid != null) {
				result.putExtra("RESPONSE_CODE", RESPONSE_OK);
				result.putExtra("INAPP_PURCHASE_DATA", paid[0]);
				result.putExtra("INAPP_DATA_SIGNATURE", paid[1]);
				setResult(Activity.RESULT_OK, result);
			} else {
				result.putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED);
				setResult(Activity.RESULT_CANCELED, result);
			}
			finish();
		}
	}
}
