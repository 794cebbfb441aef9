package com.privelix.passport.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.drabevex.api.ApiAuthen;
import com.drabevex.authen.Authen;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.GetCacheDir;
import com.drabevex.utility.RootUtil;
import com.drabevex.variable.DetechClass;
import com.drabevex.variable.TDPGlobal;
import com.drabevex.variable.TDPPref;
import com.example.wydresources_vn.R;
import com.privelix.custom.FileUtil;
import com.privelix.custom.WydGoodGamePayActivity;
import com.privelix.custom.WydGoodGamePayNewActivity;
import com.privelix.passport.ASynPassport;
import com.rentano.LocalPayment;
import com.rentano.RentaNo;
import com.solbebex.ui.GooglePlayPay;
import com.solbebex.ui.GooglePlayPurchaseActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.BillingHost;
import standin.NotifyEndpoints;
import standin.PlatformServer;
import standin.PlatformServer.Account;
import testsupport.Statics;
import testsupport.Wait;
import wyd.adapter.WydDelegateManager;
import wyd.adapter.WydExtenderBase;

/** The sign-in and purchase plug-in, called as the engine's adapter calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	private static final String APP_ID = "1001", SECRET = "secret-1001";
	private static final String NOTIFY_URI = "http://notify.game.example" + NotifyEndpoints.PATH;
	/**
	 * Without "isGooglePlay" the plug-in opens the payment chooser; the Play tests below add that
	 * flag.
	 */
	private static final String ORDER = "{\"orderid\":\"order-1\",\"totalPrice\":\"0.99\",\"payPointId\":\"gem.100\"}";

	private PlatformServer server;
	private Activity game;
	private Passport_GoodGame passport;
	/** What the plug-in called back to the engine, as "method message", in order. */
	private final List<String> callbacks = new CopyOnWriteArrayList<>();

	/** The engine's part: its game activity hands the plug-in the config, then the adapter builds the passport. */
	private void start(String otherConfig) throws Exception {
		// Many SDK and plug-in classes hold their configuration, signed-in profile and flags in
		// statics, so all of them are reset before each start.
		Statics.restore(TDPGlobal.class, TDPPref.class, ApiAuthen.class, TDP.class, RootUtil.class, DetechClass.class,
				Authen.class, DelegateGoodGame.class, WYDGGAccount.class, WYDGGPurchase.class, FileUtil.class,
				WydGoodGamePayActivity.class, WydGoodGamePayNewActivity.class, GooglePlayPay.class,
				GooglePlayPurchaseActivity.class, ASynPassport.class);
		WydDelegateManager.clear();
		BillingServiceStandIn.reset();
		server = PlatformServer.start();
		server.addApp(APP_ID, SECRET);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Installed on the game's application so that the plug-in's Play billing calls reach
		// BillingServiceStandIn.
		BillingHost.install(game.getApplication());
		WydExtenderBase.m_activity = game;
		WydExtenderBase.engine = (address, method, message) -> callbacks.add(method + " " + message);
		// The config is sent the same way the engine sends it: SDKInitConfig carries the app id
		// and key, and SDKOtherConfig carries NotifyUri, the language and whatever flags the test
		// appends. Each otherConfig therefore has to begin with a comma.
		DelegateGoodGame.activityOnCreate(null, game, "{\"SDKInitConfig\":{\"AppId\":\"" + APP_ID + "\",\"AppKey\":\""
				+ SECRET + "\"},\"SDKOtherConfig\":{\"NotifyUri\":\"" + NOTIFY_URI + "\",\"SDKLanguage\":\"EN\"" + otherConfig + "}}");
		passport = new Passport_GoodGame(7);
		passport.init();
		// the TDP's root-control check has answered when its progress dialog is gone
		Wait.until(() -> !server.received.isEmpty());
		Wait.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** Waits for the first callback of that method not yet taken; returns its message. */
	private String take(String method) {
		Wait.until(() -> callbacks.stream().anyMatch(c -> c.startsWith(method + " ")));
		String found = callbacks.stream().filter(c -> c.startsWith(method + " ")).findFirst().get();
		// Removing the entry means the next take of the same method waits for a later callback. It
		// also lets assertOneLoginSuccess check that nothing extra followed.
		callbacks.remove(found);
		// Drops the method name and its space; for example "onLogoutSuccess " with nothing after
		// it gives "".
		return found.substring(method.length() + 1);
	}

	/** Waits until an activity of the type is started (passing over others) and runs it. */
	private <T extends Activity> ActivityController<T> open(Class<T> type) {
		// The result is kept in a one-element array because the lambda cannot assign a local
		// variable.
		Intent[] found = new Intent[1];
		Wait.until(() -> {
			// Each poll takes every queued started intent until one for the type turns up. Intents
			// for other activities are taken off the queue and dropped, so a later open cannot
			// find them.
			for (Intent i; found[0] == null && (i = shadowOf(game.getApplication()).getNextStartedActivity()) != null;) {
				found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		// The activity is built from the intent the plug-in started, so it sees the same extras;
		// setup runs create, start and resume.
		return Robolectric.buildActivity(type, found[0]).setup();
	}

	/** Alice signed in before, so her token is saved and login signs her in by it. */
	private Account signIn() throws Exception {
		Account alice = server.addAccount("alice", "pw1");
		// Writing a server-issued token into the cache file the SDK reads makes login sign in by
		// token, without the login screen.
		GetCacheDir.writeAllCachedText(game, "tokenFile.txt", server.issueToken(alice));
		passport.login("");
		JSONObject user = new JSONObject(take("onLoginSuccess"));
		assertEquals(alice.uid, user.getString("uid"));
		assertEquals("alice", user.getString("nickname"));
		// onLoginSuccess can reach the engine before the profile is stored, and the purchase
		// screens read the profile, so the wait is needed.
		Wait.until(() -> WYDGGAccount.userProFile != null);
		assertOneLoginSuccess();
		return alice;
	}

	/** The engine has heard no other onLoginSuccess than the one taken. */
	private void assertOneLoginSuccess() {
		assertFalse(callbacks.toString(), callbacks.stream().anyMatch(c -> c.startsWith("onLoginSuccess")));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void press(String message, int button) {
		// The match is exact, so a dialog whose message only contains the text does not count. A
		// dialog from earlier keeps the wait going until the expected one is the latest.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).equals(message));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** The Play store's buy screen the purchase activity opens, handing its answer back. */
	private static void buy(GooglePlayPurchaseActivity purchase) {
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		// The purchase activity starts the store's buy screen for a result. The request is read
		// off its shadow once that has happened.
		Wait.until(() -> (request[0] = shadowOf(purchase).getNextStartedActivityForResult()) != null);
		ShadowActivity store = shadowOf(Robolectric.buildActivity(BillingServiceStandIn.BuyActivity.class, request[0].intent).setup().get());
		// The store screen's result code and intent are handed back as if Android had delivered
		// the result to the purchase activity.
		shadowOf(purchase).receiveResult(request[0].intent, store.getResultCode(), store.getResultIntent());
	}

	/** How many Google Play purchases the plug-in keeps until the notify server takes them; -1 while it writes them. */
	private int saved() {
		File file = new File(game.getFilesDir(), "googleplay.bin");
		try {
			// The count is the length of the "list" array in the file; a missing file counts as no
			// purchases.
			return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("list").length() : 0;
		} catch (Exception e) {
			// A file that cannot be read or parsed, for example one caught halfway through a
			// write, gives -1, so waits for 0 or 1 go on polling.
			return -1;
		}
	}

	private long notifyPosts() {
		// The server adds to received from its own threads, so the list is locked while it is
		// streamed.
		synchronized (server.received) {
			return server.received.stream().filter(r -> r.path.equals(NotifyEndpoints.PATH)).count();
		}
	}

	@Test
	public void configSetsTheAppAndThePaymentFlags() throws Exception {
		start(",\"PriceMoneySymbol\":\"VND\",\"UseOldPaymentUI\":\"true\",\"HideBalance\":\"TRUE\"");
		assertEquals(APP_ID, TDPGlobal.APP_ID);
		assertEquals(SECRET, TDPGlobal.SECRET_KEY);
		assertEquals(NOTIFY_URI, WYDGGPurchase.notifyUri);
		assertEquals("VND", WYDGGPurchase.sPriceMoneySymbol);
		assertTrue(WYDGGPurchase.isUseOldPaymentUI);
		// "TRUE" in capitals leaves isHideBalance false, while "true" set isUseOldPaymentUI, so
		// only the lowercase string turns a flag on. HideLocalPayment is not sent and stays false.
		assertFalse(WYDGGPurchase.isHideBalance);
		assertFalse(WYDGGPurchase.isHideLocalPayment);
	}

	@Test
	public void loginWithASavedTokenSignsInByItAndAfterLogoutOpensTheLoginScreen() throws Exception {
		start("");
		signIn();
		passport.logout("");
		assertEquals("", take("onLogoutSuccess"));
		passport.login("");
		// After logout the saved token no longer signs in, so login falls back to the Authen
		// screen and onLoginSuccess is not called.
		open(Authen.class);
		assertFalse(callbacks.toString(), callbacks.stream().anyMatch(c -> c.startsWith("onLoginSuccess")));
	}

	@Test
	public void loginWithoutATokenOpensTheLoginScreenWhichFailsWhenClosedAndSignsInThenTheTokenSignsInAlone() throws Exception {
		start("");
		Account alice = server.addAccount("alice", "pw1");
		passport.login("");
		open(Authen.class).get().onBackPressed();
		// Closing the login screen with back reports onLoginFail with "return" set to "fail".
		assertEquals("fail", new JSONObject(take("onLoginFail")).getString("return"));

		passport.login("");
		ActivityController<Authen> screen = open(Authen.class);
		Authen authen = screen.get();
		((TextView) authen.findViewById(com.drabevex.tdpsdk.R.id.editText_userName)).setText("alice");
		((TextView) authen.findViewById(com.drabevex.tdpsdk.R.id.editText_password)).setText("pw1");
		authen.findViewById(com.drabevex.tdpsdk.R.id.authen_gg).performClick();
		JSONObject user = new JSONObject(take("onLoginSuccess"));
		assertEquals(alice.uid, user.getString("uid"));
		assertEquals("alice", user.getString("nickname"));
		assertTrue(authen.isFinishing());
		assertOneLoginSuccess();

		// once the screen is gone, the saved token signs in again without it
		screen.destroy();
		// Cleared so that the wait below can only end on the profile from this new token sign-in.
		WYDGGAccount.userProFile = null;
		passport.login("");
		assertEquals(alice.uid, new JSONObject(take("onLoginSuccess")).getString("uid"));
		Wait.until(() -> WYDGGAccount.userProFile != null);
		assertOneLoginSuccess();
		// Drains the remaining started intents to show that the token sign-in opened no login
		// screen.
		for (Intent i; (i = shadowOf(game.getApplication()).getNextStartedActivity()) != null;) {
			assertFalse(Authen.class.getName().equals(i.getComponent().getClassName()));
		}
	}

	@Test
	public void newChooserShowsThePlayerAndBalanceAndClosingCancels() throws Exception {
		start("");
		Account alice = signIn();
		server.credit(alice, 1250);
		passport.startPurchase(ORDER);
		WydGoodGamePayNewActivity chooser = open(WydGoodGamePayNewActivity.class).get();
		assertEquals("alice", text(chooser, R.id.textview_id_prompt));
		assertEquals(alice.uid, text(chooser, R.id.textview_id2_prompt));
		// The balance is loaded from the server after the screen opens and shown with grouping, so
		// 1250 appears as "1,250".
		Wait.until(() -> text(chooser, R.id.textview_coin_balance).equals("1,250"));
		// The bottom bar acts as close: it reports onProductPurchaseCancel with an empty message
		// and finishes the chooser.
		chooser.findViewById(R.id.layout_bottombar).performClick();
		assertEquals("", take("onProductPurchaseCancel"));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void coinsDeductedInRentaNoCompleteWithCoinType1AndThePlayerInfo() throws Exception {
		start("");
		Account alice = signIn();
		server.credit(alice, 250);
		server.addPricePlan(APP_ID, 100, 1000, "gold");
		// The playerInfo funcode stores the role and server. The deduction below carries them in
		// "other" as uid|roleId|serverId.
		passport.others("{\"funcode\":\"playerInfo\",\"player\":{\"roleId\":\"r7\",\"serverId\":\"s2\"}}");
		passport.startPurchase(ORDER);
		WydGoodGamePayNewActivity chooser = open(WydGoodGamePayNewActivity.class).get();
		Wait.until(() -> text(chooser, R.id.textview_coin_balance).equals("250"));
		// The coin image leads to RentaNo, which lists the app's single price plan of 100 coins
		// for 1000 gold.
		chooser.findViewById(R.id.image_ggcoin).performClick();

		LinearLayout plans = (LinearLayout) open(RentaNo.class).get().findViewById(com.rentano.R.id.universe_layout);
		Wait.until(() -> plans.getChildCount() == 1);
		plans.getChildAt(0).performClick();
		press("Are you sure to purchase 100 coin?", DialogInterface.BUTTON_POSITIVE);
		press("Your purchase is done 1,000 gold.", DialogInterface.BUTTON_NEUTRAL);
		JSONObject done = new JSONObject(take("onCompleteTransaction"));
		assertEquals("1", done.getString("CoinType"));
		// For a coin payment the revenue field is the plan's coin price, 100, and 250 minus 100
		// leaves alice 150.
		assertEquals("100", done.getString("AppsFlyerRecenue"));
		assertEquals(150, alice.coins);
		PlatformServer.Transaction deduction = server.transactions.values().iterator().next();
		assertEquals("order-1", deduction.referenceId);
		assertEquals(alice.uid + "|r7|s2", deduction.other);
	}

	@Test
	public void oldChooserWhenConfiguredLeadsToLocalPaymentCompletingWithCoinType2() throws Exception {
		start(",\"UseOldPaymentUI\":\"true\"");
		signIn();
		passport.startPurchase(ORDER);
		WydGoodGamePayActivity chooser = open(WydGoodGamePayActivity.class).get();
		// The old chooser shows the username after "ID:" and hides its Google Play button.
		assertEquals("ID:alice", text(chooser, R.id.textview_uid));
		assertEquals(View.GONE, chooser.findViewById(R.id.btn_googleplay).getVisibility());
		chooser.findViewById(R.id.btn_localpayment).performClick();

		LocalPayment local = open(LocalPayment.class).get();
		WebView page = (WebView) local.findViewById(com.rentano.R.id.webView);
		Wait.until(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The LocalPayment page URL carries the transaction id. The server is told that this
		// transaction was paid before back is pressed, so the result check finds it.
		String transaction = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("transaction_id");
		server.payLocalPayment(transaction, "CARD", 50.5, "THB", 120, 1200, "gold");
		local.findViewById(com.rentano.R.id.linearLayout5).performClick();
		JSONObject done = new JSONObject(take("onCompleteTransaction"));
		assertEquals("2", done.getString("CoinType"));
		// For local payment the revenue is the amount paid, 50.5, and the transaction keeps the
		// order id as its reference.
		assertEquals("50.5", done.getString("AppsFlyerRecenue"));
		assertEquals("order-1", server.transactions.get(transaction).referenceId);
	}

	@Test
	public void googlePlayPaysStraightAwayAndOnlyAPaidPurchaseReachesTheNotifyServer() throws Exception {
		start("");
		signIn();
		passport.startPurchase("{\"orderid\":\"order-5\",\"totalPrice\":\"4.99\",\"payPointId\":\"gem.100\",\"isGooglePlay\":\"true\"}");
		// With isGooglePlay the chooser finishes at once and the Play purchase activity is started
		// instead.
		assertTrue(open(WydGoodGamePayNewActivity.class).get().isFinishing());
		ActivityController<GooglePlayPurchaseActivity> unpaid = open(GooglePlayPurchaseActivity.class);
		buy(unpaid.get());
		// With nothing granted, the store's answer is not a purchase: the engine hears a cancel,
		// and nothing is saved or posted.
		assertEquals("", take("onProductPurchaseCancel"));
		unpaid.destroy();
		assertEquals(0, saved());
		assertEquals(0, notifyPosts());

		// Granting the product makes the next buy come back as a paid purchase, reported as
		// CoinType 3.
		BillingServiceStandIn.grant("gem.100");
		passport.startPurchase("{\"orderid\":\"order-6\",\"totalPrice\":\"4.99\",\"payPointId\":\"gem.100\",\"isGooglePlay\":\"true\"}");
		open(WydGoodGamePayNewActivity.class);
		buy(open(GooglePlayPurchaseActivity.class).get());
		JSONObject done = new JSONObject(take("onCompleteTransaction"));
		assertEquals("3", done.getString("CoinType"));
		assertEquals("4.99", done.getString("AppsFlyerRecenue"));
		Wait.until(() -> NotifyEndpoints.purchases.size() == 1);
		// The order id reaches the notify server as the purchase's developerPayload. Once the
		// server takes it, the saved list empties.
		assertEquals("order-6", new JSONObject(NotifyEndpoints.purchases.get(0)).getString("developerPayload"));
		Wait.until(() -> saved() == 0);
		assertEquals(1, notifyPosts());
	}

	@Test
	public void aPurchaseTheNotifyServerMissedIsKeptAndRetriedByCheckMissOrder() throws Exception {
		start("");
		signIn();
		// The notify endpoint fails the first post. The purchase stays in googleplay.bin and no
		// purchase is recorded, even though one post arrived.
		NotifyEndpoints.downFor.set(1);
		BillingServiceStandIn.grant("gem.100");
		passport.startPurchase("{\"orderid\":\"order-7\",\"totalPrice\":\"4.99\",\"payPointId\":\"gem.100\",\"isGooglePlay\":\"true\"}");
		open(WydGoodGamePayNewActivity.class);
		buy(open(GooglePlayPurchaseActivity.class).get());
		take("onCompleteTransaction");
		Wait.until(() -> notifyPosts() == 1);
		assertEquals(1, saved());
		assertTrue(NotifyEndpoints.purchases.isEmpty());

		// The checkMissOrder funcode posts the saved purchases again. This time it succeeds, so
		// the file empties and two posts have been made in all.
		passport.others("{\"funcode\":\"checkMissOrder\"}");
		Wait.until(() -> NotifyEndpoints.purchases.size() == 1);
		assertEquals("order-7", new JSONObject(NotifyEndpoints.purchases.get(0)).getString("developerPayload"));
		Wait.until(() -> saved() == 0);
		assertEquals(2, notifyPosts());
	}

	@Test
	public void signInPostsAPurchaseAnEarlierSessionLeftPending() throws Exception {
		start("");
		// paid in the Play store, but the game died before the purchase came back to it
		BillingServiceStandIn.grant("gem.500");
		// Runs the store's buy screen directly, so the purchase is paid with order-8 as its
		// payload but never returned to the plug-in.
		Robolectric.buildActivity(BillingServiceStandIn.BuyActivity.class, new Intent().putExtra("packageName", game.getPackageName())
				.putExtra("productId", "gem.500").putExtra("developerPayload", "order-8")).setup();
		signIn();
		// After sign-in the plug-in opens the Play purchase activity by itself, and that activity
		// finds the pending purchase and posts it.
		open(GooglePlayPurchaseActivity.class);
		Wait.until(() -> NotifyEndpoints.purchases.size() == 1);
		assertEquals("order-8", new JSONObject(NotifyEndpoints.purchases.get(0)).getString("developerPayload"));
		Wait.until(() -> saved() == 0);
	}

	@Test
	public void onStartShowsTheFullScreenAd() throws Exception {
		start("");
		server.addFullScreenAd(APP_ID, "http://ads.example/full.html");
		// Calling the delegate manager's onStart, as the engine would, makes the plug-in fetch the
		// app's full-screen ad and show it in a dialog.
		WydDelegateManager.onStart();
		Wait.until(() -> {
			Dialog ad = ShadowDialog.getLatestDialog();
			return ad != null && ad.isShowing() && ad.findViewById(com.drabevex.tdpsdk.R.id.webView_ads) != null;
		});
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(com.drabevex.tdpsdk.R.id.webView_ads);
		assertEquals("http://ads.example/full.html", shadowOf(page).getLastLoadedUrl());
	}
}
