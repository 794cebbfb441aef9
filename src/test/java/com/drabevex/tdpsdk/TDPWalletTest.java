/*
 * Exercises the wallet-side and page-opening calls of TDP under Robolectric against
 * PlatformServer: points, coin balance and deduction, the buy-coin, mobile-charging and payment
 * forms, operator name, GG coin visibility, app detail, banners, event URLs and the profile page.
 * Listener results go into a Calls object whose next() waits and returns them in arrival order. A
 * call that loads a page receives a FormWebView, which captures the posted URL and form fields.
 * Tests check those fields against server records and recompute their hashes with
 * PlatformServer.hash. Most tests first sign alice in through signIn(), which also fixes the
 * device id that later appears in the forms.
 */
package com.drabevex.tdpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.OnCallBackCoinBalance;
import com.drabevex.callback.OnCallBackDeductCoin;
import com.drabevex.callback.OnMobileChargingListener;
import com.drabevex.callback.OngetPointListener;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DeveloperStatus;
import com.drabevex.variable.PaymentGroup;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.PlatformServer.Account;
import testsupport.Wait;

/** Points, coins, the buy-coin, mobile-charging and payment pages, and the other wallet-side calls of TDP. */
@RunWith(RobolectricTestRunner.class)
public class TDPWalletTest {

	private static final String DEVICE = "dev-42";

	/** What a listener was told, in order, as { kind, value }; next() waits for the next one. */
	private static final class Calls {
		/**
		 * A copy-on-write list, because SDK threads add entries while the test thread reads them.
		 */
		final List<String[]> got = new CopyOnWriteArrayList<>();
		/**
		 * Index of the next unread entry; only next() advances it, by one per call.
		 */
		private int read;

		void add(String kind, Object value) {
			got.add(new String[] { kind, String.valueOf(value) });
		}

		String[] next() {
			// Blocks until at least one entry beyond those already read has arrived.
			Wait.until(() -> got.size() > read);
			return got.get(read++);
		}

		/** The next call, which must be of this kind, parsed as JSON. */
		JSONObject next(String kind) throws Exception {
			String[] call = next();
			// The message argument is the call's value, so a wrong kind fails with the payload
			// shown, e.g. the server's error text.
			assertEquals(call[1], kind, call[0]);
			// The value must be JSON; a plain-text value makes this throw.
			return new JSONObject(call[1]);
		}
	}

	/** A WebView that keeps the form the SDK posts to it (Robolectric's shadow does not record postUrl). */
	private static final class FormWebView extends WebView {
		String url;
		final Map<String, String> form = new LinkedHashMap<>();

		FormWebView(Context context) {
			super(context);
		}

		@Override
		public void postUrl(String url, byte[] postData) {
			form.clear();
			// Splits the body on '&' and each pair at its first '='; values are kept URL-encoded
			// as posted, and a repeated key keeps its last value.
			for (String pair : new String(postData, StandardCharsets.UTF_8).split("&")) {
				form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			// url is set only after form is filled, so once posted() sees a non-null url the
			// fields are already in place.
			this.url = url;
		}
	}

	/** The host with a known device id and alice ("pw1") signed in through TDP.authen. */
	private static Account signIn(TdpHost host) {
		// Fixed before authen so that device_id in later forms and the DeviceID in event URLs
		// equal DEVICE.
		Settings.Secure.putString(host.game.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		Account alice = host.server.addAccount("alice", "pw1");
		Calls profile = new Calls();
		host.tdp.setUserProFile(new UserProFileLsitener() {
			public void onAuthenSuccess(UserProFile userProFile) {
				profile.add("success", userProFile.getUID());
			}

			public void onAuthenFail(String msgError) {
				profile.add("fail", msgError);
			}
		});
		host.tdp.authen("alice", Utility.md5("pw1"), "");
		// Waits for the profile; its UID must be alice's, so a failure message here fails the
		// test.
		assertEquals(alice.uid, profile.next()[1]);
		return alice;
	}

	private static String token(TdpHost host) {
		// Takes the first token the server holds; after signIn there is just one.
		return host.server.tokens.values().iterator().next().value;
	}

	/** A page the call opens in a new WebView, once the SDK has posted its form. */
	private static FormWebView posted(TdpHost host, Consumer<WebView> open) {
		FormWebView page = new FormWebView(host.game);
		// The call receives the page and posts its form asynchronously; the wait ends once postUrl
		// has run.
		open.accept(page);
		Wait.until(() -> page.url != null);
		return page;
	}

	@Test
	public void getPointReportsTheAccountsPoints() throws Exception {
		try (TdpHost host = new TdpHost()) {
			// Points are set on the account after sign-in and before getPoint asks for them.
			signIn(host).points = 250;
			Calls calls = new Calls();
			host.tdp.setgetPoint(new OngetPointListener() {
				public void onSuccessPointBalance(String response) {
					calls.add("success", response);
				}

				public void onFailurePointBalance(String msgError) {
					calls.add("fail", msgError);
				}
			});
			host.tdp.getPoint();
			// The points sit under data.point_balance, whereas the coin balance below sits at the
			// top level.
			assertEquals("250", calls.next("success").getJSONObject("data").getString("point_balance"));
		}
	}

	@Test
	public void coinBalanceIsZeroUntilCoinsAreCredited() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Account alice = signIn(host);
			Calls calls = new Calls();
			host.tdp.setCallBackCoinBalance(new OnCallBackCoinBalance() {
				public void onSuccessCoinBalance(String data) {
					calls.add("success", data);
				}

				public void onFailureCoinBalance(String msgError) {
					calls.add("fail", msgError);
				}
			});
			host.tdp.getBalanceCoin();
			assertEquals("0", calls.next("success").getString("coin_balance"));
			host.server.credit(alice, 500);
			host.tdp.getBalanceCoin();
			assertEquals("500", calls.next("success").getString("coin_balance"));
		}
	}

	@Test
	public void deductCoinSpendsCoinsOnlyWhenThereAreEnough() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Account alice = signIn(host);
			host.server.credit(alice, 500);
			Calls calls = new Calls();
			host.tdp.setCallBackDeductCoin(new OnCallBackDeductCoin() {
				public void onSuccessDeductCoin(String data) {
					calls.add("success", data);
				}

				public void onFailureDeductCoin(String msgError) {
					calls.add("fail", msgError);
				}
			});
			// 500 coins minus 300 leaves 200; the second 300 exceeds that, so it fails with
			// resp_code "4" and the balance stays at 200.
			host.tdp.deductCoin("item-7", "Sword", "300", "ref-7", "1");
			JSONObject spent = calls.next("success");
			assertEquals("300", spent.getString("charged_amt"));
			assertEquals("200", spent.getString("coin_balance"));
			assertEquals("ref-7", spent.getString("reference_id"));
			assertEquals(200, alice.coins);

			host.tdp.deductCoin("item-8", "Shield", "300", "ref-8", "1");
			assertEquals("4", calls.next("fail").getString("resp_code"));
			assertEquals(200, alice.coins);
		}
	}

	@Test
	public void buyCoinPostsTheHashedFormToTheWebView() throws Exception {
		try (TdpHost host = new TdpHost()) {
			signIn(host);
			FormWebView page = posted(host, view -> host.tdp.buyCoin(PaymentGroup.ScratchCard, view));
			assertEquals("http://payment.host.example/payment_gateway/paymentservice/paymentviaapp.aspx", page.url);
			Map<String, String> form = page.form;
			assertEquals(token(host), form.get("token"));
			assertEquals(TdpHost.APP_ID, form.get("app_id"));
			// PaymentGroup.ScratchCard is posted as "2".
			assertEquals("2", form.get("payment_group"));
			assertEquals(DEVICE, form.get("device_id"));
			// hash_value covers token, app id, payment group, device id, timestamp and secret, in
			// that order.
			assertEquals(PlatformServer.hash(token(host), TdpHost.APP_ID, "2", DEVICE, form.get("timestamp"), TdpHost.SECRET),
					form.get("hash_value"));
		}
	}

	@Test
	public void openMobilePostsTheChargingFormAndGetresultTellsWhetherItIsPaid() throws Exception {
		try (TdpHost host = new TdpHost()) {
			signIn(host);
			Calls calls = new Calls();
			host.tdp.setAuthenCallBackMobile(new OnMobileChargingListener() {
				public void onAuthenSuccess(String response) {
					calls.add("success", response);
				}

				public void onAuthenFail(String msgError) {
					calls.add("fail", msgError);
				}
			});
			FormWebView page = posted(host,
					view -> host.tdp.openMobile("G7", "Gems", "VND", 20000, "ref-m1", view, DeveloperStatus.Dev));
			assertEquals("http://devpayment.host.example/mobile_charging/PostToTDCM.aspx", page.url);
			String transaction = page.form.get("TranID");
			PlatformServer.Transaction charged = host.server.transactions.get(transaction);
			assertEquals("ref-m1", charged.referenceId);
			// The amount is a double, so it is compared with a delta of 0.
			assertEquals(20000, charged.amount, 0);
			assertEquals(TdpHost.APP_ID, page.form.get("AppID"));
			assertEquals("ref-m1", page.form.get("referenceID"));
			// encryptMsg hashes app id, secret, transaction id and reference id, in that order.
			assertEquals(PlatformServer.hash(TdpHost.APP_ID, TdpHost.SECRET, transaction, "ref-m1"), page.form.get("encryptMsg"));

			host.tdp.getresult("ref-m1");
			// Until the charge is marked paid, getresult reaches the failure listener with this
			// message.
			assertEquals("[fail, Mobile charging is not completed]", Arrays.toString(calls.next()));
			// Marking the Transaction paid on the server makes the next getresult succeed with its
			// transaction id and price.
			charged.paid = true;
			host.tdp.getresult("ref-m1");
			JSONObject result = calls.next("success");
			assertEquals(transaction, result.getString("transactionID"));
			assertEquals("20000", result.getString("price"));
		}
	}

	@Test
	public void paymentPageOpensAndItsResultFollowsThePayment() throws Exception {
		try (TdpHost host = new TdpHost()) {
			signIn(host);
			Calls calls = new Calls();
			TDP.tdpAuthen.setCallBackPayMent(result -> calls.add("result", result));
			FormWebView page = posted(host, view -> TDP.tdpAuthen.setParameterPayment(49.5, "Gems", "THB", "CARD", "order-3",
					view, null, "ref-p1", "player-9"));
			// The URL is compared after trimming surrounding whitespace.
			assertEquals("http://payment.host.example/payment_gateway/paymentservice/RequestPayment.aspx", page.url.trim());
			String transaction = page.form.get("transaction_id");
			assertEquals("ref-p1", host.server.transactions.get(transaction).referenceId);
			assertEquals(TdpHost.APP_ID, page.form.get("app_id"));
			assertEquals(PlatformServer.hash(TdpHost.APP_ID, transaction, page.form.get("timestamp"), TdpHost.SECRET),
					page.form.get("hash_value"));

			// Before payment, the single payment callback receives a JSON result whose remark says
			// it is not completed.
			TDP.tdpAuthen.getresult_payment(null);
			assertEquals("Payment is not completed", calls.next("result").getString("remark"));
			// Marks the transaction paid; the 100 passed here comes back as ggcoin_amount in the
			// result.
			host.server.payLocalPayment(transaction, "CARD", 49.5, "THB", 100, 1000, "gold");
			TDP.tdpAuthen.getresult_payment(null);
			JSONObject paid = calls.next("result");
			assertEquals("true", paid.getString("result"));
			JSONObject data = paid.getJSONArray("data").getJSONObject(0);
			assertEquals(transaction, data.getString("transaction_id"));
			assertEquals("ref-p1", data.getString("reference_id"));
			assertEquals("100", data.getString("ggcoin_amount"));
		}
	}

	@Test
	public void operatorNameIsThePlatformsNameForTheNetworkOperator() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Context app = host.game.getApplicationContext();
			// The expected name is the operator name upper-cased with its space removed: "Viettel
			// Mobile" gives "VIETTELMOBILE".
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Viettel Mobile");
			Calls calls = new Calls();
			host.tdp.setCallBackGetOperatorName(name -> calls.add("name", name));
			host.tdp.GGMobileOperator();
			assertEquals("VIETTELMOBILE", calls.next()[1]);
		}
	}

	@Test
	public void ggCoinIsVisibleExceptInSaudiArabia() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Calls calls = new Calls();
			host.tdp.setCheckIP(allowed -> calls.add("allowed", allowed));
			// The server's country decides visibility: "TH" gives true and "SA" gives false.
			host.server.country = "TH";
			host.tdp.isVisibleGGCoin();
			assertEquals("true", calls.next()[1]);
			host.server.country = "SA";
			host.tdp.isVisibleGGCoin();
			assertEquals("false", calls.next()[1]);
		}
	}

	@Test
	public void appDetailNamesTheAppOrSaysItIsUnknown() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Calls calls = new Calls();
			// Recorded as [isValid, result]: the known app id yields [true, 1001], and id 9999
			// yields [false, false].
			host.tdp.setCallCheckAppDetailForGG((result, isValid) -> calls.add(String.valueOf(isValid), result));
			String url = "http://api.host.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/get_AppDetail_by_AppID?AppID=";
			host.tdp.AppDetailForGG(url + TdpHost.APP_ID);
			assertEquals("[true, 1001]", Arrays.toString(calls.next()));
			host.tdp.AppDetailForGG(url + "9999");
			assertEquals("[false, false]", Arrays.toString(calls.next()));
		}
	}

	@Test
	public void setBannerGivesOnePagePerBannerOfTheZoneAndATapOpensItsLink() throws Exception {
		try (TdpHost host = new TdpHost()) {
			String image = "http://api.host.example/banner/%d.png";
			host.server.addBanner(7, TdpHost.APP_ID, "image", String.format(image, 1), "http://game.example/event/1", "");
			host.server.addBanner(7, TdpHost.APP_ID, "image", String.format(image, 2), "http://game.example/event/2", "");
			// The zone-8 banner must not appear in zone 7's pager, so only two pages are expected.
			host.server.addBanner(8, TdpHost.APP_ID, "image", String.format(image, 3), "http://game.example/event/3", "");
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			// A 4×2 PNG is served for the two zone-7 images so each page's ImageView can load a
			// picture.
			android.graphics.Bitmap.createBitmap(4, 2, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
			host.server.images.put("/banner/1.png", png.toByteArray());
			host.server.images.put("/banner/2.png", png.toByteArray());
			ViewPager pager = new ViewPager(host.game);
			// Attaching the pager to the activity lets it lay out its pages; the wait needs both
			// an adapter and two children.
			host.game.setContentView(pager);
			host.tdp.setBanner(7, pager);
			Wait.until(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
			assertEquals(2, pager.getAdapter().getCount());

			Set<String> opened = new HashSet<>();
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				ImageView picture = (ImageView) page.findViewById(R.id.banner_picture);
				// Waits for each page's picture to load; a click then starts an ACTION_VIEW intent
				// carrying that banner's link.
				Wait.until(() -> picture.getDrawable() != null);
				page.performClick();
				Intent browser = shadowOf(host.game).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
				opened.add(browser.getDataString());
			}
			// Compared as a set because the order of pager children is not asserted.
			assertEquals(new HashSet<>(Arrays.asList("http://game.example/event/1", "http://game.example/event/2")), opened);
		}
	}

	@Test
	public void urlWithEventParameterAppendsAppUidAndDevice() throws Exception {
		try (TdpHost host = new TdpHost()) {
			String uid = signIn(host).uid;
			String player = "AppID=1001&UID=" + uid + "&DeviceID=" + DEVICE;
			// The player parameters are added after '?' when the URL has no query and after '&'
			// when it has one.
			assertEquals("http://game.example/event?" + player, host.tdp.urlWithEventParameter("http://game.example/event"));
			assertEquals("http://game.example/event?id=3&" + player, host.tdp.urlWithEventParameter("http://game.example/event?id=3"));
		}
	}

	@Test
	public void editProfileOpensTheProfilePageInTheBrowser() throws Exception {
		try (TdpHost host = new TdpHost()) {
			signIn(host);
			host.tdp.editProfile("http://game.example/back");
			Intent browser = shadowOf(host.game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			Uri page = browser.getData();
			// The browser opens the profile gateway with the cached token, the app id as GameID,
			// and the given ReturnURI.
			assertEquals("/authenticate_v3/profilegateway.aspx", page.getPath());
			assertEquals(token(host), page.getQueryParameter("Token"));
			assertEquals(TdpHost.APP_ID, page.getQueryParameter("GameID"));
			assertEquals("http://game.example/back", page.getQueryParameter("ReturnURI"));
		}
	}

	@Test
	public void walletCallsBeforeSignInAreRefusedAndAFailedDeductionIsReported() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Calls calls = new Calls();
			host.tdp.setCallBackCoinBalance(new OnCallBackCoinBalance() {
				public void onSuccessCoinBalance(String data) {
					calls.add("balance", data);
				}

				public void onFailureCoinBalance(String msgError) {
					calls.add("balance failed", msgError);
				}
			});
			host.tdp.setCallBackDeductCoin(new OnCallBackDeductCoin() {
				public void onSuccessDeductCoin(String data) {
					calls.add("deducted", data);
				}

				public void onFailureDeductCoin(String msgError) {
					calls.add("deduct failed", msgError);
				}
			});
			host.tdp.getBalanceCoin();
			// Before sign-in, the balance answer reaches the success listener carrying resp_msg
			// "Invalid token", while the deduction is reported to the failure listener.
			assertEquals("Invalid token", calls.next("balance").getString("resp_msg"));
			host.tdp.deductCoin("item-7", "Sword", "300", "ref-7", "1");
			assertEquals("Invalid token", calls.next("deduct failed").getString("resp_msg"));

			// This endpoint now throws IOException, so the request fails and the deduction is
			// reported as a failure.
			host.server.endpoint("/GG_wallet/GG_WalletService.svc/GG_Wallet/DeductCoinByAppAPI", r -> {
				throw new java.io.IOException("wallet service down");
			});
			host.tdp.deductCoin("item-7", "Sword", "300", "ref-7", "1");
			assertEquals("deduct failed", calls.next()[0]);
		}
	}
}
