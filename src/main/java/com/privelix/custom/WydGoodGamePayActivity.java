/*
 * A chooser screen that starts one of three payment flows for a product. The static pay method
 * stores its arguments in static fields and starts the activity on the UI thread. onCreate reads
 * those fields, so they must be set before the activity is created. With isGooglePlay it hides the
 * chooser and goes straight to GooglePlayPay, and with isHideLocalPayment it goes straight to the
 * coin flow. Otherwise it wires up the coin, local-payment and close buttons. Each flow starts its
 * own screen and finishes this one, and results reach the caller only through the stored
 * listeners.
 */
package com.privelix.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.RentaNo;
import com.rentano.Listener.OnRequestDeductCoin;
import com.rentano.Listener.OnRequestLocalPayment;
import com.rentano.LocalPayment;
import com.solbebex.ui.GooglePlayPay;
import com.solbebex.utils.BillingPurchaseListener;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.OnCallBackCoinBalance;
import com.drabevex.variable.TDPGlobal;
import com.privelix.passport.impl.DelegateGoodGame;
import com.privelix.passport.impl.WYDGGAccount;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WydGoodGamePayActivity extends Activity {

	private final String TAG = "WydGoodGamePayActivity";

	/**
	 * These fields are static so that onCreate, which runs in a new instance, can reach what pay
	 * stored. A second pay call overwrites them.
	 */
	private static Activity gameActivity = null;
	private static PayProductInfo payInfo = null;
	private static UserProFile userInfo = null;
	private static WydGoodGamePayListener paylistener = null;
	private static BillingPurchaseListener gpPaylistener = null;

	/** 区域符号 */
	private static String sPriceMoneySymbol = "$";

	Button btn_goodgames = null;

	Button btn_localpayment = null;

	Button btn_googleplay = null;

	/** 金币余额 */
	private static String sBalance = "-1";

	public static void pay(final Activity activity, PayProductInfo info,
			String priceMoneySymbol, UserProFile userProFile,
			boolean isGooglePlay, boolean isHideLocalPayment,
			final WydGoodGamePayListener listener,
			BillingPurchaseListener gpListener) {

		gameActivity = activity;
		payInfo = info;
		userInfo = userProFile;
		paylistener = listener;
		gpPaylistener = gpListener;
		sPriceMoneySymbol = priceMoneySymbol;
		// The two flags are static fields declared further down, and they choose the branch taken
		// in onCreate.
		WydGoodGamePayActivity.isGooglePlay = isGooglePlay;
		WydGoodGamePayActivity.isHideLocalPayment = isHideLocalPayment;

		// MyUiThreadRunnable carries the passed activity into the runnable, which starts this
		// screen from that activity on its UI thread.
		activity.runOnUiThread(new MyUiThreadRunnable(activity) {

			@Override
			public void run() {

				Intent intentpay = new Intent(ac, WydGoodGamePayActivity.class);
				ac.startActivity(intentpay);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout and view ids are resolved by name through getViewId, so they must exist in
		// the app's resources under these names.
		setContentView(getViewId(this, "wyd_vn_payactivity", "layout"));

		Log.i(TAG, "GoodGame isGooglePlay:" + isGooglePlay);

		// isGooglePlay is checked before isHideLocalPayment. For example, with both true the
		// Google Play flow starts and the coin flow is never shown.
		if (isGooglePlay) {

			LinearLayout layoutCon = (LinearLayout) this
					.findViewById(getViewId(this, "layout_con", "id"));
			// INVISIBLE keeps the layout's space but shows nothing while the chosen flow starts.
			layoutCon.setVisibility(View.INVISIBLE);

			// 如果是GooglePlay的渠道，则隐藏对话框，直接调用GooglePlay支付界面
			onGooglePlayPay(payInfo.productId, payInfo.refExtern, gpPaylistener);
		} else {

			// 隐藏本地支付时，不显示选择界面
			if (isHideLocalPayment) {

				LinearLayout layoutCon = (LinearLayout) this
						.findViewById(getViewId(this, "layout_con", "id"));
				layoutCon.setVisibility(View.INVISIBLE);

				// 隐藏对话框，直接调用GoodGame支付界面
				onGoodGamePay(payInfo.refExtern, payInfo.otherExtern);
			} else {

				// GoodGame支付按钮
				iBtnGoodGamesId = getViewId(this, "btn_goodgames", "id");
				// getIdentifier returns 0 for a missing name, so a missing button is skipped. The
				// id is still stored for the comparison in mBtnListener.
				if (iBtnGoodGamesId != 0) {
					btn_goodgames = (Button) this.findViewById(iBtnGoodGamesId);

					if (btn_goodgames != null) {
						btn_goodgames.setOnClickListener(mBtnListener);
					}
				}

				// 本地支付按钮
				iBtnLocalpaymentId = getViewId(this, "btn_localpayment", "id");
				if (iBtnLocalpaymentId != 0) {
					btn_localpayment = (Button) this
							.findViewById(iBtnLocalpaymentId);

					if (btn_localpayment != null) {
						btn_localpayment.setOnClickListener(mBtnListener);
					}
				}

				// GooglePlay支付按钮
				iBtnGooglePlayId = getViewId(this, "btn_googleplay", "id");
				if (iBtnGooglePlayId != 0) {
					btn_googleplay = (Button) this
							.findViewById(iBtnGooglePlayId);

					if (btn_googleplay != null) {
						// The Google Play button is hidden in this branch, so its case in
						// mBtnListener is not reached from here.
						btn_googleplay.setVisibility(View.GONE);
					}
				}

				// 返回按钮
				ImageButton btn_back = (ImageButton) this
						.findViewById(getViewId(this, "imageBtn_close", "id"));

				// Closing reports a cancel to the listener before finishing. In this class it is
				// the only path that calls onCancelCallback.
				btn_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						paylistener.onCancelCallback();

						finish();
					}
				});

				TextView tx_id = (TextView) this.findViewById(getViewId(this,
						"textview_uid", "id"));
				// userInfo is the profile that was passed to pay.
				tx_id.setText("ID:" + userInfo.getUserName());
			}
		}

		Log.i(TAG, "GoodGame WydGoodGamePayActivity onCreate end!");
	}

	protected void onDestroy() {
		super.onDestroy();

		// Clears the product info when the screen is destroyed. The next pay call sets it again.
		payInfo = null;
	}

	/**
	 * Fetches the coin balance first. RentaNo is started only from the success callback; on
	 * failure the activity finishes without calling the listener.
	 */
	private void onGoodGamePay(final String refExtern, final String otherExtern) {
		Log.d(TAG, "GoodGame pay activity click localpayment!");

		// The callback is set on the shared DelegateGoodGame.mTDP before getBalanceCoin is called,
		// so the reply comes back here.
		DelegateGoodGame.mTDP
				.setCallBackCoinBalance(new OnCallBackCoinBalance() {

					@Override
					public void onSuccessCoinBalance(String data) {
						Log.i(TAG, "GoodGame onSuccessCoinBalance:" + data);

						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(data);
							// Parses coin_balance as a float and formats it as a US-style integer
							// with grouping, so "12345.6" becomes "12,346".
							sBalance = NumberFormat.getIntegerInstance(
									Locale.US).format(
									Float.parseFloat(jsonObject
											.getString("coin_balance")));

						} catch (JSONException crash) {
							Log.e("Request Coin Balance", crash.toString());
							crash.printStackTrace();
							// Any parse problem sets the balance to "-1", and the payment screen
							// is still opened with that value.
							sBalance = "-1";
						} catch (NumberFormatException ne) {
							ne.printStackTrace();
							sBalance = "-1";
						} catch (NullPointerException e) {
							e.printStackTrace();
							sBalance = "-1";
						}

						Log.i(TAG, "GoodGame onSuccessCoinBalance sBalance:"
								+ sBalance);

						coinPayment = new RentaNo();
						coinPayment.setReferenceID(refExtern, otherExtern);
						// TDPGlobal's static token, app id, secret key and user IP must already be
						// filled in before this runs.
						coinPayment.setRequireParameters(TDPGlobal.TOKEN,
								TDPGlobal.APP_ID, TDPGlobal.SECRET_KEY,
								TDPGlobal.USER_IP);
						// The profile comes from WYDGGAccount.userProFile, not from the userInfo
						// passed to pay.
						coinPayment.setUserProfile(
								WYDGGAccount.userProFile.getUID(),
								WYDGGAccount.userProFile.getUserName(),
								sBalance,
								WYDGGAccount.userProFile.getAvartarURL());
						coinPayment.setRequestDeductCoin(new OnRequestDeductCoin() {

							@Override
							public void didDeductSuccess(JSONObject data) {
								Log.i(TAG, "GoodGame " + data.toString());

								// paylistener is the static listener from pay, read when the
								// deduction succeeds.
								paylistener.onGoodGamePayCallback(data);
							}

						});
						// The screen is started by class alone, with no extras in the intent.
						startActivity(new Intent(getApplicationContext(),
								coinPayment.getClass()));

						// The chooser closes once the payment screen is launched; the result
						// arrives only through the listener on coinPayment.
						finish();
					}

					@Override
					public void onFailureCoinBalance(String data) {
						Log.i(TAG, "GoodGame onFailureCoinBalance:" + data);
						sBalance = "-1";

						finish();
					}
				});

		DelegateGoodGame.mTDP.getBalanceCoin();

	}

	private void onLocalpayment(final String refExtern,
			final String otherExtern) {
		Log.d(TAG, "GoodGame pay activity click goodgame!");

		// The setup matches the coin flow but has no token and no balance lookup, so the screen
		// opens at once.
		local = new LocalPayment();
		local.setReferenceID(refExtern, otherExtern);
		local.setRequireParameters(TDPGlobal.APP_ID, TDPGlobal.SECRET_KEY,
				TDPGlobal.USER_IP);
		local.setRequestLocalPayment(new OnRequestLocalPayment() {

			@Override
			public void didPaymentSuccess(JSONObject data) {
				Log.i(TAG, "GoodGame " + data.toString());

				// Only a successful payment is reported, through the static listener from pay.
				paylistener.onLocalPaymentCallback(data);
			}

		});
		startActivity(new Intent(getApplicationContext(), local.getClass()));
		finish();
	}

	private void onGooglePlayPay(String productId, String refExtern,
			BillingPurchaseListener listener) {
		Log.d(TAG, "GoodGame pay activity click googleplay!");
		// GooglePlayPay is given the game's activity from pay, not this chooser, which finishes
		// right after the call.
		GooglePlayPay.setGameActivity(gameActivity);
		GooglePlayPay.getInstance().pay(productId, refExtern, listener);
		finish();
	}

	private static boolean isGooglePlay = false;

	private static boolean isHideLocalPayment = false;

	/**
	 * 
	 * @param con
	 *            Activity实例
	 * @param id
	 *            View的id名
	 * @param type
	 *            View的类型，如:drawable，button等
	 * @return 取得在R.java中Id编号
	 */
	private int getViewId(Context con, String id, String type) {
		// For example, getViewId(this, "btn_goodgames", "id") looks up that id name in the app
		// package and returns 0 when no such resource exists.
		return con.getApplicationContext().getResources()
				.getIdentifier(id, type, con.getPackageName());
	}

	RentaNo coinPayment = null;
	LocalPayment local = null;

	int iBtnGoodGamesId = 0;
	int iBtnLocalpaymentId = 0;
	int iBtnGooglePlayId = 0;

	/**
	 * Set on the first button click and never reset, so one chooser instance starts at most one
	 * flow.
	 */
	boolean bClick = false;

	View.OnClickListener mBtnListener = new View.OnClickListener() {

		public void onClick(View v) {

			int iViewId = v.getId();

			// Clicks are dispatched by comparing the view id with the ids stored in onCreate.
			if (iViewId == iBtnGoodGamesId) {

				// 防二次点击
				if (!bClick) {
					bClick = true;

					onGoodGamePay(payInfo.refExtern, payInfo.otherExtern);
				}
			} else if (iViewId == iBtnLocalpaymentId) {

				// 防二次点击
				if (!bClick) {
					bClick = true;

					onLocalpayment(payInfo.refExtern, payInfo.otherExtern);
				}
			} else if (iViewId == iBtnGooglePlayId) {

				// 防二次点击
				if (!bClick) {
					bClick = true;

					onGooglePlayPay(payInfo.productId, payInfo.refExtern,
							gpPaylistener);
				}

			}
		}
	};

	/**
	 * Abstract holder that carries an activity into a Runnable created from the static pay method.
	 */
	public static abstract class MyUiThreadRunnable implements Runnable {

		public Activity ac;

		public MyUiThreadRunnable(Activity ac) {

			this.ac = ac;
		}
	}
}
