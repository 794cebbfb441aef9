/*
 * Drives the sign-in, purchase, ad-report, plug-in check and voice-chat plug-ins the way a game
 * engine would, under Robolectric, against a local platform server. The test sets
 * WydExtenderBase.m_activity and WydExtenderBase.engine first, so every plug-in built afterwards
 * has an activity and a place to send its callbacks. Each callbackByMethodName call prints and
 * records the method name in received. waitFor blocks on that list, so the steps run strictly in
 * order: each call waits for the callback the previous one should produce. started stands in for
 * Android launching activities: it takes the intents the game started and runs the one asked for.
 */
package com.drabevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.drabevex.authen.Authen;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeServer;
import com.privelix.ad.wydGoogleConvInterface;
import com.privelix.checkplugin.WydCheckPluginInterface;
import com.privelix.custom.WydGoodGamePayNewActivity;
import com.privelix.passport.impl.DelegateGoodGame;
import com.privelix.passport.impl.Passport_GoodGame;
import com.solbebex.ui.GooglePlayPurchaseActivity;
import com.valtano.appsflyer.WydAppsFlyerInterface;
import com.valtano.qinjia.WydQinJiaIMInterface;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.BillingHost;
import standin.NotifyEndpoints;
import standin.PlatformServer;
import testsupport.Wait;
import wyd.adapter.WydDelegateManager;
import wyd.adapter.WydExtenderBase;

/**
 * The example engine host: it plays the game engine's part and no more. It sets the game activity, builds
 * the plug-ins with native addresses, calls their methods by name with JSON strings and prints each
 * callbackByMethodName it receives. Android's part is played by Robolectric; run it with the README command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleEngine {

	/**
	 * Callbacks are added from whatever thread the plug-ins call back on while waitFor removes
	 * them, so a copy-on-write list is used and neither side locks.
	 */
	private final List<String> received = new CopyOnWriteArrayList<>();

	/**
	 * Removes one matching entry per wait, so each callback is used up once. Waiting twice for
	 * "onPlayCallback" therefore needs two separate arrivals.
	 */
	private void waitFor(String method) {
		Wait.until(() -> received.remove(method));
	}

	/** Runs the next activity of that type the game started, as Android would. */
	private static <T extends Activity> T started(Activity game, Class<T> type) {
		// A one-element array gives the lambda somewhere to store the match, since a captured
		// local must be effectively final.
		Intent[] found = new Intent[1];
		Wait.until(() -> {
			// Takes started intents off the queue until one names the requested class; intents for
			// other classes are thrown away. If none match yet, the next poll tries again.
			for (Intent i; found[0] == null && (i = shadowOf(game.getApplication()).getNextStartedActivity()) != null;) {
				found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		// setup() runs the activity through create, start and resume, as Android would on launch.
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	@Test
	public void run() throws Exception {
		try (PlatformServer server = PlatformServer.start()) {
			// The platform, the store and the device, as their stand-ins.
			server.addApp("1001", "secret-1001");
			// These credentials must match the ones typed on the login screen below.
			server.addAccount("alice", "alice-password");
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			// Fixes ANDROID_ID so any code that reads the device id always gets the same value.
			Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "engine-device");
			BillingHost.install(game.getApplication());
			BillingServiceStandIn.grant("gem.100");

			// The engine: its game activity, and its side of callbackByMethodName.
			WydExtenderBase.m_activity = game;
			// Every plug-in callback arrives here with its native address, method name and JSON
			// message; only the method name is kept for waitFor.
			WydExtenderBase.engine = (address, method, message) -> {
				System.out.println("callback " + address + " " + method + ": " + message);
				received.add(method);
			};

			// Sign-in and purchase plug-in.
			DelegateGoodGame.activityOnCreate(null, game, "{\"SDKInitConfig\":{\"AppId\":\"1001\",\"AppKey\":\"secret-1001\"},"
					+ "\"SDKOtherConfig\":{\"NotifyUri\":\"http://notify.game.example" + NotifyEndpoints.PATH + "\",\"SDKLanguage\":\"EN\"}}");
			Passport_GoodGame passport = new Passport_GoodGame(1);
			passport.init();
			WydDelegateManager.onStart();
			// Init and onStart may show a progress dialog. Login starts only once no
			// ProgressDialog is the latest dialog or it has been closed.
			Wait.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());

			// The login screen comes up as a started Authen activity, which started() then runs.
			passport.login("");
			Authen login = started(game, Authen.class);
			System.out.println("login screen open; the player signs in as alice");
			((TextView) login.findViewById(com.drabevex.tdpsdk.R.id.editText_userName)).setText("alice");
			((TextView) login.findViewById(com.drabevex.tdpsdk.R.id.editText_password)).setText("alice-password");
			// Clicking the sign-in button with the fields filled triggers "onLoginSuccess" through
			// the engine callback.
			login.findViewById(com.drabevex.tdpsdk.R.id.authen_gg).performClick();
			waitFor("onLoginSuccess");

			// Sends the role and server before the purchase, so the order carries a player.
			passport.others("{\"funcode\":\"playerInfo\",\"player\":{\"roleId\":\"hero-1\",\"serverId\":\"s1\"}}");
			passport.startPurchase("{\"orderid\":\"order-1\",\"totalPrice\":\"0.99\",\"payPointId\":\"gem.100\",\"isGooglePlay\":\"true\"}");
			started(game, WydGoodGamePayNewActivity.class); // the chooser hands a Google Play order straight to the store
			GooglePlayPurchaseActivity purchase = started(game, GooglePlayPurchaseActivity.class);
			ShadowActivity.IntentForResult[] buy = new ShadowActivity.IntentForResult[1];
			// The assignment inside the condition keeps polling until the purchase screen has
			// started the store's buy flow for a result.
			Wait.until(() -> (buy[0] = shadowOf(purchase).getNextStartedActivityForResult()) != null);
			ShadowActivity store = shadowOf(Robolectric.buildActivity(BillingServiceStandIn.BuyActivity.class, buy[0].intent).setup().get());
			shadowOf(purchase).receiveResult(buy[0].intent, store.getResultCode(), store.getResultIntent());
			waitFor("onCompleteTransaction");
			// The completed transaction must also reach the notify endpoint given in NotifyUri
			// above.
			Wait.until(() -> !NotifyEndpoints.purchases.isEmpty());
			System.out.println("notify server took the purchase: " + NotifyEndpoints.purchases.get(0));

			// Conversion report, AppsFlyer and plug-in check.
			wydGoogleConvInterface conversion = new wydGoogleConvInterface(2);
			conversion.onReport("{\"ConvID\":\"conv-1\",\"ConvLabel\":\"purchase\",\"ConvValue\":\"0.99\",\"IsRepeat\":\"true\"}");
			WydAppsFlyerInterface appsFlyer = new WydAppsFlyerInterface(3);
			appsFlyer.initSDK("{\"AppKey\":\"af-key\"}");
			appsFlyer.onEvent("{\"event\":\"purchase\",\"map\":{\"revenue\":\"0.99\"}}");
			// Runs the tasks queued on the main looper so the conversion and AppsFlyer calls have
			// been made before their recorded values are printed.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("conversion reported: " + com.google.ads.conversiontracking.AdWordsConversionReporter.recorded);
			System.out.println("AppsFlyer told: " + com.appsflyer.AppsFlyerLib.recorded);
			new WydCheckPluginInterface(4).checkStart("{\"data\":[{\"name\":\"java\"}]}");
			waitFor("checkStart");

			// Voice chat: log in with world and group rooms, record and send, then receive and play.
			WydQinJiaIMInterface voice = new WydQinJiaIMInterface(5);
			voice.initSDK("{\"AppKey\":\"qj-app\"}");
			voice.login("{\"UserId\":\"hero\",\"WorldRoomId\":\"100\",\"GroupRoomId\":\"200\",\"GroupId\":\"G7\","
					+ "\"WorldMessageCount\":\"30\",\"GroupMessageCount\":\"30\",\"PrivateMessageCount\":\"30\"}");
			// Chat starts only after the voice server reports "hero" online.
			Wait.until(() -> GotyeServer.isOnline("hero"));
			voice.chat("{\"Type\":\"0\",\"Step\":\"0\",\"Duration\":\"60\",\"ExtraData\":\"w-1\"}");
			waitFor("onChatStart");
			// Advances the main looper's clock two seconds between Step 0 (start) and Step 1
			// (end), so the recording has a length.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			voice.chat("{\"Type\":\"0\",\"Step\":\"1\"}");
			waitFor("onChatEnd");
			// Puts a message with ExtraData "w-9" in world room 100 (WorldRoomId above), so the
			// receive and play calls below can find it.
			GotyeServer.send("mate", new GotyeRoom(100), "w-9", 3);
			voice.pushReceiveMsgToSDKList("{\"Type\":\"0\",\"ExtraData\":\"w-9\"}");
			waitFor("onReceiveCallback");
			voice.play("{\"Type\":\"0\",\"ExtraData\":\"w-9\"}");
			waitFor("onPlayCallback");
			// Moving the clock on three seconds lets playback go on, and a second "onPlayCallback"
			// is then awaited.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			waitFor("onPlayCallback");
			voice.logout("{}");
			// Waits for the voice server to show "hero" offline before the server closes.
			Wait.until(() -> !GotyeServer.isOnline("hero"));
		}
	}
}
