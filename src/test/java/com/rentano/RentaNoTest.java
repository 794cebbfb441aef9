package com.rentano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import standin.PlatformServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class RentaNoTest {

	private PlatformServer server;
	private PlatformServer.Account player;
	/**
	 * Set only by the deduction callback, so null means nothing was passed on.
	 */
	private JSONObject deducted;

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start();
		server.addApp("app1", "secret1");
		server.addPricePlan("app1", 100, 1000, "gold");
		server.addPricePlan("app1", 500, 6000, "gold");
		player = server.addAccount("player", "pw");
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** The game fills RentaNo through its setters and starts it. */
	private RentaNo open(String token, String coins) {
		RentaNo setter = new RentaNo();
		setter.setRequireParameters(token, "app1", "secret1", "10.0.0.1");
		setter.setUserProfile(player.uid, player.username, coins, null);
		// Only the second reference is set here; the "other" field of the answer echoes it.
		setter.setReferenceID(null, "order #1 & more");
		setter.setRequestDeductCoin(response -> deducted = response);
		return Robolectric.buildActivity(RentaNo.class).setup().get();
	}

	private static LinearLayout plans(RentaNo activity) {
		return (LinearLayout) activity.findViewById(R.id.universe_layout);
	}

	private static AlertDialog dialogSaying(String text) {
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void pickFirstPlan(RentaNo activity) {
		// The plans load from the server after setup, so the wait is for both rows. The first row
		// is the 100-coin plan.
		Wait.until(() -> plans(activity) != null && plans(activity).getChildCount() == 2);
		plans(activity).getChildAt(0).performClick();
		press(dialogSaying("Are you sure to purchase 100 coin?"), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void planTheBalanceCoversIsDeductedConfirmedAndHandedOn() throws Exception {
		server.credit(player, 250);
		RentaNo activity = open(server.issueToken(player), "250");
		pickFirstPlan(activity);

		press(dialogSaying("Your purchase is done 1,000 gold."), DialogInterface.BUTTON_NEUTRAL);
		// 250 minus the plan's 100 coins leaves 150, both on the server and in the coin_balance
		// passed on; the hash fields are stripped first.
		assertEquals(150, player.coins);
		assertEquals("150", deducted.getString("coin_balance"));
		assertEquals("order #1 & more", deducted.getString("other"));
		assertFalse(deducted.has("unixtimestamp"));
		assertFalse(deducted.has("hash_value"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void planTheBalanceDoesNotCoverOffersTheTopUpPage() {
		String token = server.issueToken(player);
		// A balance of "0" cannot cover 100 coins, so coin_not_enough is shown, and its positive
		// button opens the top-up page in a browser.
		RentaNo activity = open(token, "0");
		pickFirstPlan(activity);
		press(dialogSaying(activity.getString(R.string.coin_not_enough)), DialogInterface.BUTTON_POSITIVE);

		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri page = browser.getData();
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The top-up URL is signed over the token, app id, "1", the device's ANDROID_ID and the
		// timestamp, with the secret last. No coins move.
		assertEquals(PlatformServer.hash(token, "app1", "1", device, page.getQueryParameter("timestamp"), "secret1"),
				page.getQueryParameter("hash_value"));
		assertEquals(0, player.coins);
		assertNull(deducted);
	}

	@Test
	public void invalidTokenShowsTheServersRemark() {
		RentaNo activity = open("not-a-token", "0");
		// The server's remark for a bad token is shown in a dialog. After a rotation the screen
		// has no fragment, so no plan list was built.
		dialogSaying("Invalid token");
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(turned);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment));
	}

	@Test
	public void avatarThatIsNoPictureLoadsAsNone() {
		server.images.put("/avatar/broken.png", "no picture".getBytes());
		// Robolectric decodes any bytes by default; turning that off makes the bad avatar decode
		// to null, as a device would.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no picture decodes to null
		RentaNo activity = open(server.issueToken(player), "0");
		Wait.until(() -> plans(activity) != null && plans(activity).getChildCount() == 2);
		ImageView avatar = new ImageView(activity);
		avatar.setTag("http://api.host.example/avatar/broken.png");
		fragment_deduct_coin_portrait screen = (fragment_deduct_coin_portrait) activity.getFragmentManager().findFragmentById(R.id.fragment);
		// Calls the avatar task directly with the image URL in the view's tag; bytes that are no
		// picture give a null bitmap.
		assertNull(screen.new LoadAvatar().doInBackground(avatar));
	}

	@Test
	public void answerWithAWrongHashIsRefused() {
		server.credit(player, 250);
		RentaNo activity = open(server.issueToken(player), "250");
		// The signatures are tampered with only after the screen has loaded the plans, so only the
		// deduction answer fails the check.
		server.tamperSignatures(true);
		pickFirstPlan(activity);
		dialogSaying("Invalid Hash");
		assertNull(deducted);
	}

	@Test
	public void landscapeShowsTheLandscapeFragment() {
		// The "+land" qualifier is set before the activity is built, so the landscape fragment is
		// the one created.
		RuntimeEnvironment.setQualifiers("+land");
		RentaNo activity = open(server.issueToken(player), "0");
		Wait.until(() -> plans(activity) != null && plans(activity).getChildCount() == 2);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof fragment_deduct_coin_landscape);
	}
}
