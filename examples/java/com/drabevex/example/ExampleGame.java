/*
 * Plays a game that uses the SDK directly under Robolectric, without the engine plug-ins: local
 * notifications, the coin price-plan screen, the local payment page, and TDP sign-in, balance and
 * logout. Notifications need no server, so they run first. They go through NotifyService's
 * broadcast receiver and Robolectric's alarm and notification shadows. The payment screens and TDP
 * run inside one PlatformServer session, seeded with the apps, price plans and account they read.
 * Callbacks are collected in a StringBuilder that the waits check by substring.
 */
package com.drabevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevex.GetAll.UserProFile;
import com.drabevex.authen.Authen;
import com.drabevex.callback.OnCallBackCoinBalance;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.variable.LoginType;
import com.rentano.LocalPayment;
import com.rentano.RentaNo;
import com.valtano.localnotification.NotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.PlatformServer;
import testsupport.Wait;

/**
 * The example game: a plain activity stands for the game, which then makes the calls a game makes.
 * Android's part is played by Robolectric. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/** The game's own activity. */
	public static class GameActivity extends Activity {
	}

	/**
	 * Runs every task due now on the main looper; the time is not moved forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void play() throws Exception {
		// The device's part: its Android id.
		android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "example-device");
		// This activity is the context for all SDK calls and, through the "ActivityClass" extras,
		// the target the notification opens.
		Activity game = Robolectric.setupActivity(GameActivity.class);
		System.out.println("game started: " + game.getClass().getSimpleName());

		// Local notifications: start the service, then ask it for an alarm in 30 seconds.
		Intent service = new Intent(game, NotifyService.class).putExtra("ActivityClass", GameActivity.class);
		// Creates the service and delivers its first start command (flags 0, start id 1) so its
		// receiver is registered before the broadcast below.
		Robolectric.buildService(NotifyService.class, service).create().startCommand(0, 1);
		// The action is the package name plus RECEIVER_ACTION. The extras ask for one alarm 30
		// later with Cycle 0 and the title and text shown.
		game.sendBroadcast(new Intent(game.getPackageName() + NotifyService.RECEIVER_ACTION)
				.putExtra("IntentType", NotifyService.INTENT_SETALARM).putExtra("ActivityClass", GameActivity.class)
				.putExtra("RequestCode", 1).putExtra("Icon", android.R.drawable.ic_dialog_info)
				.putExtra("ContentTitle", "Energy full").putExtra("ContentText", "Come back and play")
				.putExtra("Delay", 30L).putExtra("Cycle", 0L));
		// Lets the broadcast reach the service's receiver and schedule the alarm.
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only alarms whose PendingIntent is a broadcast are reported and fired.
			if (alarm.operation.isBroadcast()) {
				// Adding 500 ms rounds to the nearest second, e.g. a trigger 29,800 ms ahead gives
				// (29800 + 500) / 1000 = 30 s.
				System.out.println("alarm scheduled in " + (alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000 + " s");
				// Firing sends the alarm's broadcast at once, and the idle that follows lets it
				// post the notification printed below.
				alarms.fireAlarm(alarm);
				idle();
			}
		}
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification posted: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getString(Notification.EXTRA_TEXT));
		}
	
		// The platform's server can't be had: its stand-in plays it, set up as the platform would be.
		try (PlatformServer server = PlatformServer.start()) {
			server.addApp("example-app", "example-secret");
			// Two plans for the same app, so the screen below lists two rows.
			server.addPricePlan("example-app", 100, 1000, "gold");
			server.addPricePlan("example-app", 500, 6000, "gold");
			// The account's uid and username feed the payment screen; the token issued for it
			// stands for a signed-in session.
			PlatformServer.Account player = server.addAccount("player1", "secret-password");
			String token = server.issueToken(player);

			// Coin payment screen: the game fills RentaNo through its setters and starts it.
			RentaNo rentaNo = new RentaNo();
			rentaNo.setRequireParameters(token, "example-app", "example-secret", "10.0.0.1");
			rentaNo.setUserProfile(player.uid, player.username, "0", null);
			RentaNo coins = Robolectric.buildActivity(RentaNo.class).setup().get();
			LinearLayout plans = (LinearLayout) coins.findViewById(com.rentano.R.id.universe_layout);
			// The plan rows are added to the layout once the server's answer arrives, so this
			// waits for at least one child.
			Wait.until(() -> plans.getChildCount() > 0);
			for (int i = 0; i < plans.getChildCount(); i++) {
				System.out.println("price plan: " + texts(plans.getChildAt(i)));
			}

			// Local payment: the payment page opens in the WebView.
			LocalPayment localPayment = new LocalPayment();
			localPayment.setRequireParameters("example-app", "example-secret", "10.0.0.1");
			// Only the reference id is set; the first argument is left null.
			localPayment.setReferenceID(null, "order-1");
			LocalPayment payment = Robolectric.buildActivity(LocalPayment.class).setup().get();
			WebView page = (WebView) payment.findViewById(com.rentano.R.id.webView);
			// The WebView's URL is set once the page is ready, so a non-null last URL means it was
			// asked to load.
			Wait.until(() -> shadowOf(page).getLastLoadedUrl() != null);
			System.out.println("payment page: " + shadowOf(page).getLastLoadedUrl());

			// The sign-in SDK: the game builds TDP, sets its listeners, signs in as a guest, asks for the
			// coin balance and logs out.
			server.addApp("1001", "secret-1001");
			TDP tdp = new TDP(game, "1001", "secret-1001");
			// Each listener appends a word here, and the waits search for those words. Both
			// balance outcomes append "balance", so the balance wait ends on success or failure.
			final StringBuilder events = new StringBuilder();
			tdp.setUserProFile(new UserProFileLsitener() {
				@Override
				public void onAuthenSuccess(UserProFile profile) {
					System.out.println("profile received: UID " + profile.getUID() + ", user name " + profile.getUserName()
							+ ", account type " + profile.getAccountType());
					events.append("profile ");
				}

				@Override
				public void onAuthenFail(String msgError) {
					System.out.println("sign-in failed: " + msgError);
					events.append("fail ");
				}
			});
			tdp.setCallBackCoinBalance(new OnCallBackCoinBalance() {
				@Override
				public void onSuccessCoinBalance(String data) {
					System.out.println("coin balance: " + data);
					events.append("balance ");
				}

				@Override
				public void onFailureCoinBalance(String msgError) {
					System.out.println("coin balance failed: " + msgError);
					events.append("balance ");
				}
			});
			tdp.setCallbackLoggedOut(loggedOut -> {
				System.out.println("logged out: " + loggedOut);
				events.append("logout ");
			});
			// Guest sign-in needs no credentials. The wait ends on either profile or failure, so a
			// refused sign-in does not hang the run.
			tdp.authen(null, null, null, LoginType.Guest);
			Wait.until(() -> events.indexOf("profile") >= 0 || events.indexOf("fail") >= 0);
			tdp.getBalanceCoin();
			Wait.until(() -> events.indexOf("balance") >= 0);
			tdp.logout();
			Wait.until(() -> events.indexOf("logout") >= 0);

			// The native login screen: the player signs in as a guest there and goes on to the game.
			events.setLength(0);
			tdp.loginAuthenticationCenterNative(true, true, true);
			// The login screen is the next activity the game started, built from that intent.
			Authen login = Robolectric.buildActivity(Authen.class, shadowOf(game).getNextStartedActivity()).setup().get();
			login.findViewById(com.drabevex.tdpsdk.R.id.authen_guest).performClick();
			// The guest click places a fragment in mainLayout; its next-step button is searched
			// for only after it exists.
			Wait.until(() -> login.getFragmentManager().findFragmentById(com.drabevex.tdpsdk.R.id.mainLayout) != null);
			android.view.View next = login.getFragmentManager().findFragmentById(com.drabevex.tdpsdk.R.id.mainLayout)
					.getView().findViewById(com.drabevex.tdpsdk.R.id.button_nextstep);
			// Clicking before the button is shown could miss its handler's effect, so this waits
			// until it is visible.
			Wait.until(next::isShown);
			next.performClick();
			Wait.until(() -> events.indexOf("profile") >= 0);
		}
	}

	/** The texts a view shows, joined with spaces. */
	private static String texts(android.view.View view) {
		// A TextView ends the walk down the tree: its own text is returned and nothing below it is
		// read.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				// A space goes only between non-empty pieces, e.g. children "100", "" and "gold"
				// give "100 gold" with no double space.
				sb.append(sb.length() > 0 && !text.isEmpty() ? " " : "").append(text);
			}
		}
		return sb.toString();
	}
}
