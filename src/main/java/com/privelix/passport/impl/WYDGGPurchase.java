/*
 * Connects a game's purchase requests to a payment screen and reports each result to the delegate
 * as JSON with a CoinType and an AppsFlyerRecenue amount. startPurchase reads the order JSON,
 * keeps the amount and player and server ids in fields, and opens the old or new payment activity
 * with two listener objects. Google Play receipts are first saved through fileUtil and then posted
 * to notifyUri. A receipt is deleted only when the server answers with code 200; otherwise it
 * stays stored for the one-minute handler retry or for checkMissOrder. Background threads share
 * fileUtil and lock on it while they save, send or delete.
 */
package com.privelix.passport.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solbebex.utils.BillingPurchaseListener;
import com.privelix.custom.FileUtil;
import com.privelix.custom.HttpUtils;
import com.privelix.custom.PayProductInfo;
import com.privelix.custom.WydGoodGamePayActivity;
import com.privelix.custom.WydGoodGamePayListener;
import com.privelix.custom.WydGoodGamePayNewActivity;
import com.privelix.passport.ASynPassport;
import com.privelix.passport.IWYDPurchase;
import com.privelix.sdk.utils.Utils_ThreadRunnable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WYDGGPurchase extends IWYDPurchase {
	final String TAG = "WYDGGPurchase";

	/**
	 * Endpoint used by both pay_SendToServer and sendFailCode; with the empty default, every post
	 * goes to an empty URL.
	 */
	public static String notifyUri = "";
	public static String sPriceMoneySymbol = "";
	public static boolean isHideLocalPayment = false;
	/**
	 * When true, startPurchase opens WydGoodGamePayActivity; otherwise it opens
	 * WydGoodGamePayNewActivity, the only screen that receives isHideBalance.
	 */
	public static boolean isUseOldPaymentUI = false;
	public static boolean isHideBalance = false;

	private FileUtil fileUtil = null;
	/**
	 * Set from totalPrice on each startPurchase and reported as revenue by both Google Play
	 * callbacks, so it always holds the amount of the latest purchase.
	 */
	Double googlePlayAmount = 0.0;  
	/**
	 * Filled by startPurchase and read only by sendFailCode; sOtherExtern takes its ids from
	 * WYDGGAccount instead.
	 */
	private String playerId = "", serverId = "";

	// Retries the pending orders when a delayed message arrives
	Handler handlerDelaySend = new Handler() {
		public void handleMessage(Message msg) {
			// process incoming messages here
			super.handleMessage(msg);
			// What 1 is the only message posted here, scheduled after a receipt fails to reach the
			// server.
			if (msg.what == 1) {
				checkMissOrder();
			}

		}
	};

	public WYDGGPurchase(Context obj) {
		super(obj);
		fileUtil = new FileUtil(obj);
		// Loads the stored receipt list that checkMissOrder iterates through getList().
		fileUtil.read();
	}

	@Override
	public void initSDK(String args) {
	}

	WydGoodGamePayListener myWydGoodGamePayListener = new WydGoodGamePayListener() {

		@Override
		public void onGoodGamePayCallback(JSONObject result) {

			if (result != null) {
				JSONObject json = new JSONObject();
				try {
					// CoinType marks the channel: 1 here, 2 for local payment and 3 for Google
					// Play.
					json.put("CoinType", "1");
					json.put("AppsFlyerRecenue", result.optString(
							"charged_amount", "0"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getDelegate().onCompleteTransaction(json.toString());
			}
		}

		@Override
		public void onLocalPaymentCallback(JSONObject result) {

			// Only an explicit "true" result is reported; any other result produces no delegate
			// call at all.
			if (result != null && result.optString("result", "").equals("true")) {
				JSONObject json = new JSONObject();
				JSONArray jsArray = new JSONArray();
				Double dPrice = 0.0;
				try {
					json.put("CoinType", "2");
					jsArray = result.getJSONArray("data");
					if (jsArray.length() > 0) {
						for (int i = 0; i < jsArray.length(); i++) {
							// Sums the item prices, e.g. prices 1.5 and 2 give "3.5"; an item
							// without a price adds 0. If "data" is missing, the JSONException is
							// caught and the JSON is sent with only CoinType.
							dPrice += jsArray.getJSONObject(i).optDouble("price", 0);
						}
					}
					
					json.put(  "AppsFlyerRecenue",  String.valueOf(dPrice));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				getDelegate().onCompleteTransaction(json.toString());
			}
		}

		@Override
		public void onCancelCallback() {
			getDelegate().onProductPurchaseCancel("");
		}

	};
	BillingPurchaseListener myBillingPurchaseListener = new BillingPurchaseListener() {

		@Override
		public void onFail(int code, String msg) {
			Log.i(TAG, "purchase fail code:" + code + "msg:" + msg);
			getDelegate().onProductPurchaseFail("");
			// The fail code is posted on a new thread, while the delegate has already been told of
			// the failure.
			new Thread(new Utils_ThreadRunnable(String.valueOf(code)) {
				public void run() {
					sendFailCode(m_str);
				}
			}).start();
		}

		public void onConsumeResult(int code, String purchaseData,
				String signData) {
		}

		public void onGetButIntentSuccess(String purchaseData, String signData) {

			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("purchaseData", purchaseData);
				jsonObj.put("signData", signData);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new Thread(new Utils_ThreadRunnable(jsonObj.toString()) {
				public void run() {

					// Saving before posting keeps the receipt stored if the post fails; the lock
					// keeps this save, send and delete sequence from interleaving with
					// checkMissOrder.
					synchronized (fileUtil) {
						fileUtil.save(m_str);
						if (pay_SendToServer(m_str, false))
							fileUtil.delete(m_str);
						else {
							if (handlerDelaySend != null) {
								synchronized (handlerDelaySend) {
									// Each failed send schedules one retry 60000 ms (one minute)
									// later through handleMessage.
									handlerDelaySend.sendEmptyMessageDelayed(1,
											60000);
								}
							}
						}
					}
				}
			}).start();

			JSONObject json = new JSONObject();
			try {
				json.put("CoinType", "3");
				json.put("AppsFlyerRecenue", String.valueOf(googlePlayAmount));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Completion is reported at once, without waiting for the server result on the
			// background thread.
			getDelegate().onCompleteTransaction(json.toString());
		}

		@Override
		public void onCheckMissOrder(String purchaseData, String signData) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("purchaseData", purchaseData);
				jsonObj.put("signData", signData);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new Thread(new Utils_ThreadRunnable(jsonObj.toString()) {
				public void run() {

					synchronized (fileUtil) {
						fileUtil.save(m_str);
						// Passing true adds missOrder=1 to the body; on failure no retry is
						// scheduled, and the receipt stays stored.
						if (pay_SendToServer(m_str, true))
							fileUtil.delete(m_str);
					}
				}
			}).start();

			JSONObject json = new JSONObject();
			try {
				json.put("CoinType", "3");
				json.put("AppsFlyerRecenue",  String.valueOf(googlePlayAmount));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getDelegate().onCompleteTransaction(json.toString());
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "purchase cancel !");
			getDelegate().onProductPurchaseCancel("");
		}
	};

	@Override
	public void startPurchase(String szArgs) {
		String sOrderId = "";
		String amount = "";
		String productId = "";
		boolean isGooglePlay = false;
		try {
			JSONObject js = new JSONObject(szArgs);
			sOrderId = js.optString("orderid", "");
			amount = js.optString("totalPrice", "0.0");
			// A non-numeric totalPrice throws NumberFormatException and aborts before any UI
			// opens. JSONException and NullPointerException are only logged, so the purchase
			// continues with the fields read so far and defaults for the rest.
			googlePlayAmount = Double.valueOf(amount );
			productId = js.optString("payPointId", "");
			isGooglePlay = js.optString("isGooglePlay", "").equals("true");
			playerId = js.optString("playerId", "");
			serverId = js.optString("serverId", "");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (java.lang.NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		// Joins uid, player id and server id with pipes, e.g. "u1|p9|s2".
		String sOtherExtern = WYDGGAccount.userProFile.getUID() + "|"
				+ WYDGGAccount.strPlayerId + "|" + WYDGGAccount.strServerId;
		Log.i(TAG, "GoodGames productId:" + productId);
		Log.i(TAG, "GoodGames sOtherExtern:" + sOtherExtern);

		PayProductInfo info = new PayProductInfo(amount, sOrderId,
				sOtherExtern, productId);

		if (isUseOldPaymentUI) {
			WydGoodGamePayActivity.pay(ASynPassport.getMainActivity(), info,
					WYDGGPurchase.sPriceMoneySymbol, WYDGGAccount.userProFile,
					isGooglePlay, isHideLocalPayment, myWydGoodGamePayListener,
					myBillingPurchaseListener);
		} else {
			WydGoodGamePayNewActivity.pay(ASynPassport.getMainActivity(),
					info, WYDGGPurchase.sPriceMoneySymbol,
					WYDGGAccount.userProFile, isGooglePlay,
					isHideLocalPayment, isHideBalance,
					myWydGoodGamePayListener, myBillingPurchaseListener);
		}

	}

	@Override
	public void others(String szArgs) {
		// Only the funcode "checkMissOrder" triggers work; empty arguments, unparsable JSON and
		// any other funcode return without acting.
		super.others(szArgs);
		if (TextUtils.isEmpty(szArgs)) {
			Log.e(TAG, "purchase other params is null!");
			return;
		}
		String strFunctionName = "";
		try {
			JSONObject jsonObject = new JSONObject(szArgs);
			if (jsonObject.has("funcode"))
				strFunctionName = jsonObject.getString("funcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(strFunctionName))
			return;
		// 检查补单
		if (strFunctionName.equals("checkMissOrder")) {
			Log.i(TAG, "checkMissOrder");
			checkMissOrder();
		}
	}

	// 检查丢失订单
	public void checkMissOrder() {
		Thread thread_checkmiss = new Thread(new Runnable() {
			public void run() {
				synchronized (fileUtil) {
					// Returns early when no receipts are pending.
					if(fileUtil == null ||fileUtil.getList().size() <= 0 ){
						return;
					}
					ArrayList<String> tempList = new ArrayList<String>();
					Iterator<String> it = fileUtil.getList().iterator();
					String strTemp;
					while (it.hasNext()) {
						strTemp = it.next();
						Log.i(TAG, "GoodGames checkMissOrder list:" + strTemp);
						// Each stored receipt is posted once per run. Receipts that succeed are
						// removed through the iterator, and failed ones are collected in tempList.
						if (pay_SendToServer(strTemp, false)) {
							it.remove();
						} else {
							tempList.add(strTemp);
						}
					}
					// Stores just the failed entries, then read() reloads the in-memory list.
					fileUtil.save(tempList);

					fileUtil.read();
				}
			}
		});
		thread_checkmiss.start();
	}

	// 通知服务器
	private boolean pay_SendToServer(String data, boolean bOther) {
		String sPurchaseData = "";
		String sSignData = "";
		try {
			JSONObject jsonObj = new JSONObject(data);
			sPurchaseData = jsonObj.optString("purchaseData", "");
			sSignData = jsonObj.optString("signData", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Builds a form body such as purchaseData=<json>&missOrder=1&signData=<signature>; only
		// signData goes through URLEncoder.
		StringBuffer dataValue = new StringBuffer();
		dataValue.append("purchaseData=");
		dataValue.append(sPurchaseData);
		if (bOther) {
			dataValue.append("&missOrder=");
			dataValue.append("1");
		}
		dataValue.append("&signData=");
		String sData = "";
		try {
			sData = URLEncoder.encode(sSignData, "utf-8");

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		dataValue.append(sData);

		String verifyResult = null;
		try {
			// Exceptions from the post leave verifyResult null, which counts as a failure below.
			verifyResult = HttpUtils.post(WYDGGPurchase.notifyUri,
					dataValue.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.i(TAG, "GoodGames http result:" + verifyResult);

		boolean bSuccess = false;
		// Success requires a JSON reply whose "code" is "200", ignoring case. An empty reply, bad
		// JSON or any other code returns false, so the caller keeps the receipt.
		if (!TextUtils.isEmpty(verifyResult)) {
			String strRcode = "";
			try {
				JSONObject jsonResult = new JSONObject(verifyResult);
				if (jsonResult.has("code"))
					strRcode = jsonResult.getString("code");
				if (strRcode.equalsIgnoreCase("200"))
					bSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bSuccess;
	}

	/**
	 * Sends the failure code with the ids captured by the most recent startPurchase; the reply is
	 * ignored and errors are only logged.
	 */
	private void sendFailCode(String failCode) {
		try {
			StringBuffer dataValue = new StringBuffer();
			dataValue.append("failCode=");
			dataValue.append(failCode);
			dataValue.append("&playerId=");
			dataValue.append(playerId);
			dataValue.append("&serverId=");
			dataValue.append(serverId);
			Log.i(TAG, "GoodGames gp pay fail code:" + failCode);
			HttpUtils.post(notifyUri, dataValue.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a raw entry to the same store that checkMissOrder retries; nothing is saved when
	 * fileUtil is null.
	 */
	public void saveFile(String s) {
		if (fileUtil != null) {
			fileUtil.save(s);
		}
	}

}
