/*
 * Drives Google Play in-app billing for a purchase activity through the IInAppBillingService
 * binder. startBillingService must run first: it binds, stores the binder in mService, checks
 * billing support and reports to a BillingServiceBindListener. A purchase call stores its
 * BillingPurchaseListener and launches the buy intent. The activity must then pass the result to
 * handleActivityResult, which reports the data and signature, consumes the purchase on a worker
 * thread and finishes the activity. stopBillingService unbinds and clears all shared state.
 */
package com.solbebex.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.solbebex.ui.GooglePlayPurchaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在线支付
 */
public class BillingPurchaseHelper {
	final String TAG = BillingPurchaseHelper.class.getName();
	/** 绑定服务中 */
	boolean bStart = false;
	/** 是否支持订阅 */
	boolean bSupported = false;
	/** Billing的服务端实例 */
	IInAppBillingService mService;
	/** service的连接 */
	ServiceConnection mServiceConn;
	/** 购买相关的回调接口 */
	BillingPurchaseListener bpListener;
	/** googleplay支付的容器Activity */
	GooglePlayPurchaseActivity mGPActivity;

	/**
	 * 构造函数
	 * 
	 * @param ac
	 *            支付容器Activity
	 * */
	public BillingPurchaseHelper(GooglePlayPurchaseActivity ac) {
		// Starts unbound: mService stays null until startBillingService connects, so purchase,
		// consume and query calls need that connection first.
		bStart = false;
		mGPActivity = ac;
	}

	/**
	 * 绑定GooglePlay服务
	 * 
	 * @param bindListener
	 *            注册回调接口，用于接收绑定结果的响应
	 */
	public void startBillingService(final BillingServiceBindListener bindListener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the binder also makes stopBillingService skip the unbind once the
				// system has dropped the connection.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// When bStart is set, the new binder is not stored and the listener only gets
				// BIND_START_ITEM_ISBIND.
				if (bStart) {
					bindListener.onBindBillingService(UtilsDefine.BIND_START_ITEM_ISBIND,
							"Billing service is binded !");
				} else {
					mService = IInAppBillingService.Stub.asInterface(service);
					checkSupportedBillingInApp(bindListener);
				}
			}
		};

		// The explicit package targets only the Play Store billing service; checking that it
		// exists first means the listener still hears back when it is absent.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> serviceList = mGPActivity.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (serviceList == null || serviceList.isEmpty()) { // The service does not exist
			bindListener.onBindBillingService(UtilsDefine.BIND_START_ITEM_SERVICE_UNEXIST, "Billing service error !");
		} else {
			// The outcome arrives later through onServiceConnected, which runs the support check
			// and notifies bindListener.
			mGPActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 释放GooglePlay服务
	 */
	public void stopBillingService() {
		// Unbinds only while a binder is held, then drops every reference, including the activity,
		// so this instance cannot be started again.
		if (mService != null && mGPActivity != null) {
			mGPActivity.unbindService(mServiceConn);
		}
		bStart = false;
		mService = null;
		mServiceConn = null;
		mGPActivity = null;
		bpListener = null;
	}

	/**
	 * 商品购买，仅限应用内购买
	 * 
	 * @param productID
	 *            产品ID
	 * @param developerPayload
	 *            开发者附加消息，用于上层
	 * @param listener
	 *            经过判断成功与否，来让容器Activity做响应。
	 */
	public void purchaseInapp(String productID, String developerPayload, BillingPurchaseListener listener) {
		// Kept in a field because results come back later through handleActivityResult and the
		// consume thread.
		bpListener = listener;
		purchase(UtilsDefine.BILLING_API_INAPP, productID, developerPayload);
	}

	/**
	 * 订阅购买，当前不支持，只记录类型错误日志
	 * 
	 * @param productID
	 *            产品ID
	 * @param developerPayload
	 *            开发者附加消息，用于上层
	 * @param listener
	 *            经过判断成功与否，来让容器Activity做响应。
	 */
	public void purchaseSubs(String productID, String developerPayload, BillingPurchaseListener listener) {
		bpListener = listener;
		// purchase rejects the subs type, so this only stores the listener and logs an error.
		purchase(UtilsDefine.BILLING_API_SUBS, productID, developerPayload);
	}

	private void purchase(String productType, String productID, String developerPayload) {
		// Any non-null type other than subs reaches the service; for example inapp is sent, while
		// subs or null only log.
		if (productType != null && !productType.equals(UtilsDefine.BILLING_API_SUBS)) {
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(UtilsDefine.BILLING_VERSION,
						mGPActivity.getPackageName(), productID, productType, developerPayload);

				// A code of 0 means the bundle carries a BUY_INTENT PendingIntent to launch.
				int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
				Log.i("", "Billing purchase responseCode:" + responseCode);
				if (responseCode == 0) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// The purchase screen's result returns to the container activity under
					// BILLING_ACTIVITY_RESULT_CODE, which handleActivityResult filters on.
					mGPActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
							UtilsDefine.BILLING_ACTIVITY_RESULT_CODE, new Intent(), Integer.valueOf(0), Integer
									.valueOf(0), Integer.valueOf(0));
				} else if (responseCode == 7) {
					// 7 matches BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: owned in-app items are
					// consumed on this thread and the activity closes without notifying
					// bpListener.
					checkConsumePurchase_p();
					mGPActivity.finish();
				} else {
					mGPActivity.finish();
				}
			} catch (RemoteException e) {
				// On either exception the activity stays open and no listener is called.
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "purchase type error!");
		}
	}

	/**
	 * 消费订单
	 * 
	 * @return response消费的结果
	 * */
	int consume(String purchaseToken) {
		// -1 is returned when the remote call throws, which keeps it apart from the service's
		// codes, where 0 means consumed.
		int response = -1;
		try {
			response = mService.consumePurchase(UtilsDefine.BILLING_VERSION, mGPActivity.getPackageName(), purchaseToken);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 处理购买界面返回结果的回调函数，容器Activity需要调用
	 * 
	 * @param requestCode
	 *            请求标记
	 * @param resultCode
	 *            返回状态
	 * @param data
	 *            返回数据包
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UtilsDefine.BILLING_ACTIVITY_RESULT_CODE) {
			// A missing extra defaults to 0, which counts as BILLING_RESPONSE_RESULT_OK.
			int responseCode = data.getIntExtra(UtilsDefine.BILLING_RESPONSE_CODE, 0);
			final String purchaseData = data.getStringExtra(UtilsDefine.BILLING_INAPP_PURCHASE_DATA);
			final String dataSignature = data.getStringExtra(UtilsDefine.BILLING_INAPP_DATA_SIGNATURE);

			if (resultCode == Activity.RESULT_OK) {
				if (responseCode == UtilsDefine.BILLING_RESPONSE_RESULT_OK) {
					if (!TextUtils.isEmpty(purchaseData)) {
						if (!TextUtils.isEmpty(dataSignature)) {
							// The listener gets the raw pair first; consumption then runs off the
							// calling thread because consumePurchase is a blocking remote call.
							bpListener.onGetButIntentSuccess(purchaseData, dataSignature);

							// The pair travels as params[0] (data) and params[1] (signature) of
							// RunnableWithParam.
							new Thread(new RunnableWithParam(purchaseData, dataSignature) {
								@Override
								public void run() {
									BillingPurchaseData dataInfo = new BillingPurchaseData(String.valueOf(params[0]));
									// Unparsable data leaves the token empty, and that empty token
									// is what consume sends.
									int iConsumeRespone = consume(dataInfo.getPurchaseToken());
									bpListener.onConsumeResult(iConsumeRespone, String.valueOf(params[0]), String
											.valueOf(params[1]));
									// stopBillingService may have cleared mGPActivity while this
									// thread ran.
									if (mGPActivity != null) {
										mGPActivity.finishActivity();
									}
								}
							}).start();
							// Returns early so the finish below is skipped; the consume thread
							// ends the activity instead.
							return;

						} else {
							bpListener.onFail(UtilsDefine.BILLING_PAY_FAIL_JSON,
									"billing activity result dataSignature error!");
						}
					} else {
						bpListener.onFail(UtilsDefine.BILLING_PAY_FAIL_JSON,
								"billing activity result purchaseData error!");
					}
				} else if (responseCode == UtilsDefine.BILLING_RESPONSE_RESULT_USER_CANCELED) {
					bpListener.onCancel();
				} else {
					bpListener.onFail(responseCode, "billing activity result response error!");
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				bpListener.onCancel();
			} else {
				bpListener.onFail(UtilsDefine.BILLING_PAY_FAIL_UNKNOW, "billing activity result unknow error!");
			}
			// Every other outcome for this request code ends the purchase activity here.
			mGPActivity.finish();
		}
	}

	/**
	 * 列出还没使用的应用内产品订单（仅限一次性或者一定期限产品）
	 * 
	 * @param checkConsumeListener
	 *            订单查询结果接口
	 */
	public void checkConsumePurchase(BillingCheckConsumeListener checkConsumeListener) {
		// Runs on the calling thread; the listener receives null when the query throws or returns
		// a non-OK code.
		HashMap<String, ArrayList<String>> map = checkConsumePurchase_p();
		if (checkConsumeListener != null) {
			checkConsumeListener.onFinished(map);
		}
	}

	/** 查询未消费的应用内订单并逐一消费 */
	HashMap<String, ArrayList<String>> checkConsumePurchase_p() {
		HashMap<String, ArrayList<String>> purchaseItemMap = null;
		Bundle ownedItems = null;
		try {
			ownedItems = mService.getPurchases(UtilsDefine.BILLING_VERSION, mGPActivity.getPackageName(),
					UtilsDefine.BILLING_API_INAPP, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (ownedItems != null) {
			int response = ownedItems.getInt(UtilsDefine.BILLING_RESPONSE_CODE);
			Log.i(TAG, "Billing checkConsumePurchase response:" + response);
			if (response == UtilsDefine.BILLING_RESPONSE_RESULT_OK) {

				ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList(UtilsDefine.BILLING_INAPP_PURCHASE_DATA + "_LIST");
				ArrayList<String> signatureList = ownedItems
						.getStringArrayList(UtilsDefine.BILLING_INAPP_DATA_SIGNATURE + "_LIST");
				// Each data string pairs with the signature at the same index; either list may be
				// null.
				purchaseItemMap = new HashMap<String, ArrayList<String>>();
				purchaseItemMap.put(UtilsDefine.HASHMAP_DATA, purchaseDataList);
				purchaseItemMap.put(UtilsDefine.HASHMAP_SIGN, signatureList);

				if (purchaseDataList != null) {
					for (int index = 0; index < purchaseDataList.size(); index++) {
						String purchaseData = purchaseDataList.get(index);

						// 消费订单
						BillingPurchaseData dataInfo = new BillingPurchaseData(purchaseData);

						// Each result is ignored, so the returned map still lists items whose
						// consumption failed.
						consume(dataInfo.getPurchaseToken());
					}
				}
			}
		}
		return purchaseItemMap;
	}

	/** 检测当前版本是否支持应用内购买 */
	int checkSupportedBillingInApp(final BillingServiceBindListener bindListener) {
		int result = UtilsDefine.BIND_START_ITEM_FINISH;
		String sPackageName = mGPActivity.getPackageName();
		try {
			// In-app is checked first: its failure returns -2 without asking about subs, and a
			// subs failure returns -3 with bSupported false.
			if (mService.isBillingSupported(UtilsDefine.BILLING_VERSION, sPackageName, UtilsDefine.BILLING_API_INAPP) != UtilsDefine.BILLING_RESPONSE_RESULT_OK) {
				result = UtilsDefine.BIND_START_ITEM_UNSUPPORTED_INAPP;
				Log.e(TAG, "Checking for in-app billing support !");
				bindListener.onBindBillingService(result, "Device unsupported inapp !");
				return result;
			} else if (mService.isBillingSupported(UtilsDefine.BILLING_VERSION, sPackageName,
					UtilsDefine.BILLING_API_SUBS) != UtilsDefine.BILLING_RESPONSE_RESULT_OK) {
				bSupported = false;
				result = UtilsDefine.BIND_START_ITEM_UNSUPPORTED_SUBS;
				Log.e(TAG, "Checking for subs billing support !");
				bindListener.onBindBillingService(result, "Device unsupported subs !");
				return result;
			} else {
				bSupported = true;
			}
		} catch (RemoteException e) {
			// A RemoteException leaves result unchanged and falls through to the final callback.
			bSupported = false;
			e.printStackTrace();
		}
		bindListener.onBindBillingService(result, "Device unsupported subs !");
		return result;
	}
}
