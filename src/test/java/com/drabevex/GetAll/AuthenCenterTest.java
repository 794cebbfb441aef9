/*
 * Robolectric tests for the web login centre. Each test makes the game's TDP call, builds the
 * activity from the intent it started, and waits until its WebView has loaded a page. The tests
 * check that the redirect with a code signs the player in, that both page variants carry the
 * hashed device parameters, that back reports to the game, and that urlAuthen stamps the local
 * hour of the day.
 */
package com.drabevex.GetAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.drabevex.api.ApiList;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.tdpsdk.TdpHost;
import com.drabevex.variable.TDPGlobal;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import standin.PlatformServer.Account;
import testsupport.Statics;
import testsupport.Wait;

/** The web login centre (AuthenWithAuthenCenter) that TDP.authenCenter() and authenCenterLite() open. */
@RunWith(RobolectricTestRunner.class)
public class AuthenCenterTest {

	/**
	 * Set as ANDROID_ID so the device id in the page URLs can be checked exactly.
	 */
	private static final String DEVICE = "dev-77";

	private TdpHost host;

	@Before
	public void start() throws Exception {
		Statics.restore(AuthenWithAuthenCenter.class);
		host = new TdpHost();
		// Runs before any page is built, so the device id read for the URLs is DEVICE.
		Settings.Secure.putString(host.game.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
	}

	@After
	public void close() throws Exception {
		host.close();
	}

	/** The login centre the game's call starts, once its page is loading. */
	private AuthenWithAuthenCenter open(Runnable call) {
		// The call starts the activity through the game; the intent is read back and the activity
		// built from it.
		call.run();
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		AuthenWithAuthenCenter centre = Robolectric.buildActivity(AuthenWithAuthenCenter.class, intent).setup().get();
		// Waits until the page load has begun, so the URL and the WebViewClient can be inspected.
		Wait.until(() -> shadowOf(webView(centre)).getLastLoadedUrl() != null);
		return centre;
	}

	private static WebView webView(AuthenWithAuthenCenter centre) {
		return (WebView) centre.findViewById(R.id.webAuthenCenter);
	}

	@Test
	public void theRedirectWithACodeSignsInAndCloses() {
		List<String> uids = new CopyOnWriteArrayList<>();
		host.tdp.setUserProFile(new UserProFileLsitener() {
			public void onAuthenSuccess(UserProFile userProFile) {
				uids.add(userProFile.getUID());
			}

			public void onAuthenFail(String msgError) {
			}
		});
		Account bob = host.server.addAccount("bob", "pw");
		AuthenWithAuthenCenter centre = open(host.tdp::authenCenter);
		WebView page = webView(centre);

		// Other pages return false and load in the WebView, and the centre stays open.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://auth.host.example/register.aspx"));
		assertFalse(centre.isFinishing());
		String redirect = TDPGlobal.redirectURI + "?code=" + host.server.issueCode(bob, TdpHost.APP_ID);
		// The redirect URI with a code is taken over (true); the centre then closes and signs the
		// player in.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));

		assertTrue(centre.isFinishing());
		// The sign-in finishes asynchronously, so the UID arrives later than the close.
		Wait.until(() -> !uids.isEmpty());
		assertEquals(bob.uid, uids.get(0));
	}

	@Test
	public void fullAndLitePagesCarryTheHashedDeviceParameters() {
		Uri full = Uri.parse(shadowOf(webView(open(host.tdp::authenCenter))).getLastLoadedUrl());
		Uri lite = Uri.parse(shadowOf(webView(open(host.tdp::authenCenterLite))).getLastLoadedUrl());

		assertEquals(Uri.parse(ApiList.urlAuthenCenter).getPath(), full.getPath());
		assertEquals(Uri.parse(ApiList.urlAuthenLite).getPath(), lite.getPath());
		for (Uri page : new Uri[] { full, lite }) {
			assertEquals(TdpHost.APP_ID, page.getQueryParameter("appid"));
			assertEquals(TDPGlobal.redirectURI, page.getQueryParameter("redirectURI"));
			assertEquals(DEVICE, page.getQueryParameter("GTdeviceid"));
			String time = page.getQueryParameter("GTtimestamp");
			// Each page's hash must equal the server's hash of the device id, that page's own
			// timestamp and the app secret, so a mismatch in any one of them fails the test.
			assertEquals(PlatformServer.hash(DEVICE, time, TdpHost.SECRET), page.getQueryParameter("GThashvalue"));
		}
	}

	@Test
	public void backReportsToTheGamesListener() {
		List<String> backs = new CopyOnWriteArrayList<>();
		host.tdp.SetAuthenButtonBack(backs::add);
		AuthenWithAuthenCenter centre = open(host.tdp::authenCenterLite);

		// Back must report once to the game's listener and close the centre.
		centre.onBackPressed();

		assertEquals(1, backs.size());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void urlAuthenStampsTheHourOfTheDay() {
		// where the device is, it is now afternoon
		int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
		// Chooses an offset so that local time is 15:00; for example, at 10 UTC the offset is +5,
		// and 10 + 5 = 15. The offset stays between -8 and +15 hours, inside the allowed range.
		TDP.tdpAuthen.sdf_UnixTimeStamp.setTimeZone(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - utcHour)));
		String stamp = Uri.parse(host.tdp.urlAuthen(true, false)).getQueryParameter("GTtimestamp");
		// Characters 8 and 9 of the stamp hold the hour, so the check passes only if the stamp
		// shows 12 or later.
		assertTrue(stamp, Integer.parseInt(stamp.substring(8, 10)) >= 12);
	}
}
