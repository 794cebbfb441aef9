/*
 * Drives GooglePlayPay end to end under Robolectric. Each test calls pay or check on the
 * singleton, which makes the game activity start GooglePlayPurchaseActivity. startPurchaseActivity
 * builds that activity from the started intent, and for a pay, runBuyScreen runs
 * BillingServiceStandIn.BuyActivity and can hand its result back. A Recorder turns every listener
 * callback into an event word, so a test can assert the exact sequence of callbacks.
 * BillingHost.install supplies the IInAppBillingService whose getPurchases shows what the account
 * still owns, which is how consumption is checked.
 */
package com.solbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.solbebex.utils.BillingCheckMissListener;
import com.solbebex.utils.BillingPurchaseListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.BillingHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {

	/**
	 * onConsumeResult adds no event word; it counts down consumed, so a test waits on the latch
	 * rather than on the events list.
	 */
	static class Recorder implements BillingPurchaseListener, BillingCheckMissListener {
		final List<String> events = new ArrayList<String>();
		final CountDownLatch consumed = new CountDownLatch(1);
		/**
		 * Holds the purchase JSON and signature from either onGetButIntentSuccess or
		 * onCheckFinished; both stay null when a check reports nothing.
		 */
		String data, sign;
		/**
		 * -100 marks "no consume result yet", so a real result of 0 can be told apart from no call
		 * at all.
		 */
		int consumeCode = -100;

		public void onCancel() { events.add("cancel"); }
		public void onFail(int code, String message) { events.add("fail " + code); }
		public void onCheckMissOrder(String purchaseData, String dataSignature) { events.add("missOrder"); }
		public void onGetButIntentSuccess(String purchaseData, String dataSignature) {
			events.add("success");
			data = purchaseData;
			sign = dataSignature;
		}
		public void onConsumeResult(int code, String purchaseData, String dataSignature) {
			consumeCode = code;
			consumed.countDown();
		}
		public void onCheckFinished(String purchaseData, String dataSignature) {
			events.add("checked");
			data = purchaseData;
			sign = dataSignature;
		}
	}

	/**
	 * Every activity a test builds is kept here. Some tests destroy their activity themselves,
	 * which is why tearDown checks isDestroyed first.
	 */
	final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	Activity game;
	IInAppBillingService billing;

	@Before
	public void setUp() {
		// Clears grants and owned purchases so nothing from an earlier test carries over.
		BillingServiceStandIn.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Must come before pay or check, because the purchase activity is started from this
		// activity's shadow.
		GooglePlayPay.setGameActivity(game);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers)
			if (!controller.get().isDestroyed())
				controller.destroy();
	}

	/** Starts the purchase activity the game activity asked for and lets the service connection arrive. */
	ActivityController<GooglePlayPurchaseActivity> startPurchaseActivity() {
		// getNextStartedActivity takes the intent off the queue, so each pay or check must be
		// followed by exactly one call of this helper.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(GooglePlayPurchaseActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<GooglePlayPurchaseActivity> controller = Robolectric.buildActivity(GooglePlayPurchaseActivity.class, started);
		controllers.add(controller);
		controller.setup();
		// Queued main-thread work posted during setup has not run until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs the Play buy screen the purchase activity started; hands its result back when deliver is set. */
	void runBuyScreen(GooglePlayPurchaseActivity purchase, boolean deliver) {
		ShadowActivity.IntentForResult request = shadowOf(purchase).getNextStartedActivityForResult();
		// The purchase activity is expected to ask for the buy screen with request code 1001.
		assertEquals(1001, request.requestCode);
		ActivityController<BillingServiceStandIn.BuyActivity> buy = Robolectric.buildActivity(BillingServiceStandIn.BuyActivity.class, request.intent);
		controllers.add(buy);
		// BuyActivity sets its result in setup. When deliver is false the result is never handed
		// back, which leaves the purchase paid but unreported.
		ShadowActivity buyShadow = shadowOf(buy.setup().get());
		if (deliver)
			shadowOf(purchase).receiveResult(request.intent, buyShadow.getResultCode(), buyShadow.getResultIntent());
	}

	List<String> owned() throws Exception {
		// Asks for API version 3 with item type "inapp" and no continuation token. The list it
		// returns is empty once a purchase has been consumed.
		return billing.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	@Test
	public void payWithoutGrantIsCancelledAndWithGrantDeliversSignedPurchaseThenConsumesIt() throws Exception {
		billing = BillingHost.install(RuntimeEnvironment.getApplication());
		Recorder unpaid = new Recorder();
		GooglePlayPay.getInstance().pay("gem.100", "order-1", unpaid);
		ActivityController<GooglePlayPurchaseActivity> unpaidPurchase = startPurchaseActivity();
		// Without a grant, the buy screen's answer ends in onCancel alone, and nothing stays
		// owned.
		runBuyScreen(unpaidPurchase.get(), true);
		assertEquals("[cancel]", unpaid.events.toString());
		assertTrue(unpaidPurchase.get().isFinishing());
		assertTrue(owned().isEmpty());
		unpaidPurchase.destroy();

		// The grant is what lets the next buy for gem.100 succeed.
		BillingServiceStandIn.grant("gem.100");
		Recorder paid = new Recorder();
		GooglePlayPay.getInstance().pay("gem.100", "order-2", paid);
		GooglePlayPurchaseActivity purchase = startPurchaseActivity().get();
		runBuyScreen(purchase, true);
		assertEquals("[success]", paid.events.toString());
		JSONObject json = new JSONObject(paid.data);
		assertEquals("gem.100", json.getString("productId"));
		// The developerPayload carries the order id given to pay, here "order-2".
		assertEquals("order-2", json.getString("developerPayload"));
		assertEquals(BillingServiceStandIn.sign(paid.data), paid.sign);
		// The consume result comes after onGetButIntentSuccess and is awaited for up to five
		// seconds; code 0 and an empty owned list show the purchase was consumed.
		assertTrue(paid.consumed.await(5, TimeUnit.SECONDS));
		assertEquals(0, paid.consumeCode);
		assertTrue(owned().isEmpty());
		// Polls up to 50 times, sleeping 20 ms and advancing the looper a second each time, so the
		// assertion does not depend on when the finish is posted relative to the consume result.
		for (int i = 0; i < 50 && !purchase.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(purchase.isFinishing());
	}

	@Test
	public void checkHandsOverAMissedPurchaseOnceThenNothing() throws Exception {
		billing = BillingHost.install(RuntimeEnvironment.getApplication());
		BillingServiceStandIn.grant("gem.500");
		GooglePlayPay.getInstance().pay("gem.500", "order-3", new Recorder());
		ActivityController<GooglePlayPurchaseActivity> purchase = startPurchaseActivity();
		runBuyScreen(purchase.get(), false); // paid, but the game dies before the result comes back
		purchase.destroy();
		// The purchase stays owned because no result reached the purchase activity, so nothing
		// consumed it.
		assertEquals(1, owned().size());

		Recorder first = new Recorder();
		// check delivers the missed purchase through onCheckFinished, not onCheckMissOrder, and
		// consumes it before startPurchaseActivity returns.
		GooglePlayPay.getInstance().check(first);
		ActivityController<GooglePlayPurchaseActivity> checking = startPurchaseActivity();
		assertEquals("[checked]", first.events.toString());
		assertEquals("order-3", new JSONObject(first.data).getString("developerPayload"));
		assertEquals(BillingServiceStandIn.sign(first.data), first.sign);
		assertTrue(checking.get().isFinishing());
		assertTrue(owned().isEmpty());
		checking.destroy();

		Recorder second = new Recorder();
		GooglePlayPay.getInstance().check(second);
		startPurchaseActivity();
		// A check that finds nothing still calls onCheckFinished, but with null data and a null
		// signature.
		assertEquals("[checked]", second.events.toString());
		assertNull(second.data);
		assertNull(second.sign);
	}

	@Test
	public void payWithoutBillingServiceFinishes() {
		Recorder recorder = new Recorder();
		GooglePlayPay.getInstance().pay("gem.100", "order-4", recorder);
		assertTrue(startPurchaseActivity().get().isFinishing());
		assertTrue(recorder.events.isEmpty());
	}
}
