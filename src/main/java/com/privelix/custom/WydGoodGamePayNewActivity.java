/*
 * Runs a payment chooser screen whose inputs arrive through static fields. The static pay method
 * stores the caller's data in those fields and then starts the screen, which reads them in
 * onCreate. With the Google Play flag set, the screen hands the product straight to GooglePlayPay
 * and closes. Otherwise it shows the user's name, id, avatar and coin balance, and offers two
 * choices: a coin payment through RentaNo, which first requests a fresh balance, or a LocalPayment
 * screen. Each choice starts the matching screen, closes this one and reports its result through
 * the stored WydGoodGamePayListener.
 */
package com.privelix.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WydGoodGamePayNewActivity extends Activity {
	private final String TAG = "WydGoodGamePayNewActivity";

	/**
	 * Holds the latest downloaded avatar; when a new download finishes, the previous bitmap is
	 * recycled before this field is replaced.
	 */
	private Bitmap bmAvartar;

	RentaNo coinPayment = null;
	LocalPayment local = null;
	/**
	 * Set by the first tap on either payment button, so a second tap does nothing; it is never
	 * cleared, because both paths finish the screen.
	 */
	boolean bClick = false;

	// 设置GoodGame参数
	private static Activity gameActivity = null;
	private static PayProductInfo payInfo = null;
	private static UserProFile userInfo = null;
	private static WydGoodGamePayListener paylistener = null;
	private static BillingPurchaseListener gpPaylistener = null;
	private static String sPriceMoneySymbol = "$";
	/**
	 * Both balance callbacks write here; "-1" marks a balance that could not be read.
	 */
	private static String sBalance = "-1";
	private static boolean isGooglePlay = false;
	private static boolean isHideLocalPayment = false;
	private static boolean isHideBalance = false;

	/**
	 * 显示GG支付界面
	 * 
	 * @param activity
	 *            调用本方法的Activity
	 * @param info
	 *            支付数据信息
	 * @param priceMoneySymbol
	 *            货币符号信息
	 * @param userProFile
	 *            用户信息
	 * @param isGooglePlay 是否执行谷歌支付
	 * @param isHideLocalPayment
	 *            是否显示二择一
	 * @param isHideBalance
	 *            是否隐藏金额
	 * @param listener
	 *            支付回调
	 * @param gpListener
	 *            谷歌支付回调
	 */
	public static void pay(Activity activity, PayProductInfo info,
			String priceMoneySymbol, UserProFile userProFile,
			boolean isGooglePlay, boolean isHideLocalPayment,
			boolean isHideBalance, WydGoodGamePayListener listener,
			BillingPurchaseListener gpListener) {
		// These statics must be filled before the screen starts, because onCreate reads them
		// rather than Intent extras; a second pay call overwrites the data of the first.
		gameActivity = activity;
		payInfo = info;
		userInfo = userProFile;
		paylistener = listener;
		gpPaylistener = gpListener;
		sPriceMoneySymbol = priceMoneySymbol;
		WydGoodGamePayNewActivity.isGooglePlay = isGooglePlay;
		WydGoodGamePayNewActivity.isHideLocalPayment = isHideLocalPayment;
		WydGoodGamePayNewActivity.isHideBalance = isHideBalance;

		// The Intent is built and started on the caller's UI thread; MyUiThreadRunnable passes the
		// caller's activity in as ac.
		activity.runOnUiThread(new MyUiThreadRunnable(activity) {
			public void run() {
				Intent intentpay = new Intent(ac,
						WydGoodGamePayNewActivity.class);
				ac.startActivity(intentpay);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is loaded on the Google Play path too, though that path finishes the screen
		// at once.
		setContentView(getViewId(this, "wyd_payactivity_style2", "layout"));
		if (isGooglePlay) {
			onGooglePlayPay(payInfo.productId, payInfo.refExtern,
					gpPaylistener);
		} else {
			initUI();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only payInfo is cleared here; the listeners, user profile and flags keep their values
		// until the next pay call.
		payInfo = null;
	}

	private void initUI() {
		// The download runs on its own thread, and onFinished is called on that thread, so the
		// view update below is posted to the UI thread.
		getHttpBitmap(userInfo.getAvartarURL(), new HttpBitmapCallback() {
			@Override
			public void onFinished(Bitmap bm) {
				// The old bitmap is recycled on the download thread before the new one is stored.
				if (bmAvartar != null) {
					bmAvartar.recycle();
				}
				bmAvartar = bm;
				if (bm != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							ImageView iv = (ImageView) findViewById(getViewId(
									WydGoodGamePayNewActivity.this,
									"imgae_avatar", "id"));
							iv.setImageBitmap(bmAvartar);
						}
					});
				}
			}
		});

		RelativeLayout layoutcancel = (RelativeLayout) findViewById(getViewId(
				WydGoodGamePayNewActivity.this, "layout_bottombar", "id"));
		// Tapping the bottom bar reports a cancel to the stored listener and closes the screen
		// without starting any payment.
		layoutcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				paylistener.onCancelCallback();
				finish();
			}
		});

		ImageButton imageGG = (ImageButton) findViewById(getViewId(
				WydGoodGamePayNewActivity.this, "image_ggcoin", "id"));
		imageGG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!bClick) {
					bClick = true;
					onGoodGamePay(payInfo.refExtern, payInfo.otherExtern);
				}
			}
		});

		ImageButton imageMore = (ImageButton) findViewById(getViewId(
				WydGoodGamePayNewActivity.this, "image_morepayment", "id"));
		imageMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!bClick) {
					bClick = true;
					onLocalpayment(payInfo.refExtern, payInfo.otherExtern);
				}
			}
		});

		TextView textID = (TextView) findViewById(getViewId(
				WydGoodGamePayNewActivity.this, "textview_id_prompt", "id"));
		textID.setText(userInfo.getUserName());

		TextView textID2 = (TextView) findViewById(getViewId(
				WydGoodGamePayNewActivity.this, "textview_id2_prompt", "id"));
		textID2.setText(userInfo.getUID());

		if (isHideBalance) {
			findViewById(
					getViewId(WydGoodGamePayNewActivity.this,
							"textview_coin_balance", "id")).setVisibility(
					View.INVISIBLE);
			findViewById(
					getViewId(WydGoodGamePayNewActivity.this,
							"textview_coin_tip", "id")).setVisibility(
					View.INVISIBLE);
		} else {
			// The balance callback is registered on the shared mTDP object before getBalanceCoin
			// is called, so the reply reaches this handler.
			DelegateGoodGame.mTDP
					.setCallBackCoinBalance(new OnCallBackCoinBalance() {
						@Override
						public void onSuccessCoinBalance(String result) {
							try {
								// 获取气泡数量的String字符串
								JSONObject jsonObject = new JSONObject(result);
								// The balance is parsed as a float and formatted as a US integer
								// with grouping, e.g. "12345.6" becomes "12,346"; a missing key,
								// bad number or null text leaves "-1".
								sBalance = NumberFormat.getIntegerInstance(
										Locale.US).format(
										Float.parseFloat(jsonObject
												.getString("coin_balance")));
							} catch (JSONException crash) {
								Log.e("Request Coin Balance", crash.toString());
								crash.printStackTrace();
								sBalance = "-1";
							} catch (NumberFormatException ne) {
								ne.printStackTrace();
								sBalance = "-1";
							} catch (NullPointerException e) {
								e.printStackTrace();
								sBalance = "-1";
							}

							try {
								// Commas are stripped and the text regrouped by fmtMicrometer,
								// e.g. "12,346" becomes "12346" and then "12,346"; "-1" stays
								// "-1".
								sBalance = fmtMicrometer(sBalance.replace(",", ""));
							} catch (Exception e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								public void run() {
									TextView textBalance = (TextView) findViewById(getViewId(
											WydGoodGamePayNewActivity.this,
											"textview_coin_balance", "id"));
									textBalance.setText(sBalance);
								}
							});
						}

						@Override
						public void onFailureCoinBalance(String result) {
							runOnUiThread(new Runnable() {
								public void run() {
									TextView textBalance = (TextView) findViewById(getViewId(
											WydGoodGamePayNewActivity.this,
											"textview_coin_balance", "id"));
									// A failed balance request shows "0" here, while a reply that
									// cannot be parsed shows "-1".
									textBalance.setText("0");
								}
							});
						}
					});
			DelegateGoodGame.mTDP.getBalanceCoin();
		}
	}

	/**
	 * Fetches a fresh balance because RentaNo takes the balance as part of the user profile.
	 * The payment screen opens only after the balance reply.
	 */
	private void onGoodGamePay(final String refExtern, final String otherExtern) {
		Log.d(TAG, "GoodGame pay activity click localpayment!");
		DelegateGoodGame.mTDP.setCallBackCoinBalance(new OnCallBackCoinBalance() {
			@Override
			public void onSuccessCoinBalance(String result) {
				Log.i(TAG, "GoodGame onSuccessCoinBalance:" + result);
				try {
					// 获取气泡数量的String字符串
					JSONObject jsonObject = new JSONObject(result);
					sBalance = NumberFormat.getIntegerInstance(Locale.US)
							.format(Float.parseFloat(jsonObject
									.getString("coin_balance")));
				} catch (JSONException crash) {
					Log.e("Request Coin Balance", crash.toString());
					crash.printStackTrace();
					sBalance = "-1";
				} catch (NumberFormatException ne) {
					ne.printStackTrace();
					sBalance = "-1";
				} catch (NullPointerException e) {
					e.printStackTrace();
					sBalance = "-1";
				}

				Log.i(TAG, "GoodGame onSuccessCoinBalance sBalance:" + sBalance);
				// The RentaNo object is configured only after the balance reply, so the user
				// profile it receives carries the balance just fetched, or "-1" if parsing failed.
				coinPayment = new RentaNo();
				coinPayment.setReferenceID(refExtern, otherExtern);
				coinPayment.setRequireParameters(TDPGlobal.TOKEN, TDPGlobal.APP_ID,
						TDPGlobal.SECRET_KEY, TDPGlobal.USER_IP);
				coinPayment.setUserProfile(
						WYDGGAccount.userProFile.getUID(),
						WYDGGAccount.userProFile.getUserName(),
						sBalance,
						WYDGGAccount.userProFile.getAvartarURL());
				coinPayment.setRequestDeductCoin(new OnRequestDeductCoin() {
					@Override
					public void didDeductSuccess(JSONObject result) {
						Log.i(TAG, "GoodGame " + result.toString());
						paylistener.onGoodGamePayCallback(result);
					}
				});
				// Only the class of the configured object goes into the Intent; the system creates
				// the screen itself.
				startActivity(new Intent(getApplicationContext(), coinPayment.getClass()));
				finish();
			}

			@Override
			public void onFailureCoinBalance(String result) {
				Log.i(TAG, "GoodGame onFailureCoinBalance:" + result);
				// On failure the screen simply closes; the pay listener gets no callback on this
				// path.
				sBalance = "-1";
				finish();
			}
		});
		DelegateGoodGame.mTDP.getBalanceCoin();
	}

	private void onLocalpayment(String refExtern, String otherExtern) {
		Log.d(TAG, "GoodGame pay activity click goodgame!");
		// The reference ids, app credentials and success callback are set on this object before
		// its class is started; success is passed to onLocalPaymentCallback.
		local = new LocalPayment();
		local.setReferenceID(refExtern, otherExtern);
		local.setRequireParameters(TDPGlobal.APP_ID, TDPGlobal.SECRET_KEY, TDPGlobal.USER_IP);
		local.setRequestLocalPayment(new OnRequestLocalPayment() {
			@Override
			public void didPaymentSuccess(JSONObject result) {
				Log.i(TAG, "GoodGame " + result.toString());
				paylistener.onLocalPaymentCallback(result);
			}
		});
		startActivity(new Intent(getApplicationContext(), local.getClass()));
		finish();
	}

	private void onGooglePlayPay(String productId, String refExtern,
			final BillingPurchaseListener listener) {
		Log.d(TAG, "GoodGame pay activity click googleplay!");
		// GooglePlayPay receives the caller's activity from pay, not this screen, which finishes
		// right after handing over the purchase.
		GooglePlayPay.setGameActivity(gameActivity);
		GooglePlayPay.getInstance().pay(productId, refExtern, listener);
		finish();
	}

	/**
	 * Downloads and decodes an image on a new thread and calls the callback exactly once, with
	 * null when the URL is malformed, the request fails or the data does not decode.
	 */
	private void getHttpBitmap(final String url, final HttpBitmapCallback httpBm) {
		new Thread(new Runnable() {
			public void run() {
				URL myFileUrl = null;
				Bitmap bitmap = null;
				try {
					Log.d(TAG, url);
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if (myFileUrl != null) {
					try {
						HttpURLConnection conn = (HttpURLConnection) myFileUrl
								.openConnection();
						// A timeout of zero means the connect waits without limit.
						conn.setConnectTimeout(0);
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				httpBm.onFinished(bitmap);
			}
		}).start();
	}

	/**
	 * Looks up a resource id by name and type in the app's package at runtime;
	 * Resources.getIdentifier returns 0 when no resource matches.
	 */
	public static int getViewId(Context context, String name, String type) {
		return context.getApplicationContext().getResources()
				.getIdentifier(name, type, context.getPackageName());
	}

	public interface HttpBitmapCallback {
		void onFinished(Bitmap bitmap);
	}

	/**
	 * Lets an anonymous Runnable carry the activity it was created for in the public field ac.
	 */
	public static abstract class MyUiThreadRunnable implements Runnable {
		public Activity ac = null;

		public MyUiThreadRunnable(Activity parentActivity) {
			this.ac = parentActivity;
		};
	}

	// 货币千分位分割
	public static String fmtMicrometer(String text) throws Exception // 千分位计数法
	{
		// Chooses a pattern from the digits after the first dot, capped at two: "1234" uses
		// "###,##0" and gives "1,234", "1234.5" uses one decimal and gives "1,234.5", and
		// "1234.567" uses two and gives "1,234.57". Separators follow the default locale.
		DecimalFormat df = null;
		if (text.indexOf(".") > 0) {
			if (text.length() - text.indexOf(".") - 1 == 0) {
				df = new DecimalFormat("###,##0.");
			} else if (text.length() - text.indexOf(".") - 1 == 1) {
				df = new DecimalFormat("###,##0.0");
			} else {
				df = new DecimalFormat("###,##0.00");
			}
		} else {
			df = new DecimalFormat("###,##0");
		}
		// Text that does not parse as a double leaves the number at 0, so the result is "0" in the
		// chosen pattern instead of an exception.
		double number = 0.0;
		try {
			number = Double.parseDouble(text);
		} catch (Exception e) {
		}
		return df.format(number);
	}
}
