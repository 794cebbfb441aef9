/*
 * Robolectric tests for the full-screen ad. They cover three cases: an ad the server offers shows
 * in a dialog and reports its close, no ad means no dialog, and a failed ad request reports that
 * there is no ad. Each test starts a TdpHost and waits with Wait.until for the background
 * ConnectAPI work and the main-thread callbacks.
 */
package com.drabevex.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.drabevex.api.ApiAds;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TdpHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Statics;
import testsupport.Wait;

/** The full-screen ad dialog (GGAdsfullscreenAds) over the game. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdsTest {

	/**
	 * The page the server offers for the app; the WebView must load exactly this address.
	 */
	private static final String AD = "http://ads.host.example/promo/summer.html";

	/** The ad dialog showing now; null if none. */
	private static Dialog adDialog() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog counts only while it is showing and contains the ad WebView, so other dialogs
		// or a dismissed ad dialog give null.
		return latest != null && latest.isShowing() && latest.findViewById(R.id.webView_ads) != null ? latest : null;
	}

	@Test
	public void theAppsAdShowsItsPageAndCloseReportsBack() throws Exception {
		// Called before the close callback is registered, on the class whose static state the test
		// then sets.
		Statics.restore(GGAdsfullscreenAds.class);
		// The test server is set up with one full-screen ad for this app id.
		try (TdpHost host = new TdpHost(server -> server.addFullScreenAd(TdpHost.APP_ID, AD))) {
			List<String> closes = new CopyOnWriteArrayList<>();
			// Registered before the ad opens, so the close click below can report through it.
			GGAdsfullscreenAds.didCloseFullScreenAds(closes::add);
			GGAdsfullscreenAds.FullscreenAds(host.game);

			Wait.until(() -> adDialog() != null);
			Dialog dialog = adDialog();
			assertEquals(AD, shadowOf((WebView) dialog.findViewById(R.id.webView_ads)).getLastLoadedUrl());
			// Closing must both dismiss the dialog and call the close callback exactly once.
			dialog.findViewById(R.id.button_close).performClick();
			Wait.until(() -> !closes.isEmpty());
			assertFalse(dialog.isShowing());
			assertEquals(1, closes.size());
		}
	}

	@Test
	public void withoutAnAdNoDialogShows() throws Exception {
		try (TdpHost host = new TdpHost()) {
			GGAdsfullscreenAds.FullscreenAds(host.game);

			// the ad request has been answered once no request thread is left and its answer is run
			Wait.until(() -> host.server.received.stream().anyMatch(r -> r.path.endsWith("API_ads_Get_FullScreenAds"))
					&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ConnectAPI")));
			// Checked only after the answer has been delivered, so null here means no ad, not an
			// ad still loading.
			assertNull(adDialog());
		}
	}

	@Test
	public void aFailedAdRequestTellsTheCallerThereIsNoAd() throws Exception {
		try (TdpHost host = new TdpHost()) {
			host.server.endpoint("/PlatformAppToolsAPI/API_FullScreenAds/API_FullScreenAds.svc/API_ads_Get_FullScreenAds", r -> {
				// Makes the ad endpoint fail, so the request reaches the error path.
				throw new java.io.IOException("ad service down");
			});
			List<String> results = new CopyOnWriteArrayList<>();
			ApiAds ads = new ApiAds(host.game);
			ads.setCallBacl((hasAds, url) -> results.add(hasAds + " " + url));
			ads.getFullScreenAds();
			Wait.until(() -> !results.isEmpty());
			// The failure reaches the callback as hasAds false with the url text "no".
			assertEquals("[false no]", results.toString());
		}
	}
}
