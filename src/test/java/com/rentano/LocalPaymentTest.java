package com.rentano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class LocalPaymentTest {

	private PlatformServer server;
	private JSONObject paid;

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start();
		server.addApp("app1", "secret1");
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** Opens LocalPayment as the game does; returns it once the payment page is loading. */
	private LocalPayment open() {
		// The setters are called on a throwaway instance, and the activity built below still sees
		// their values, so they are kept outside the instance.
		LocalPayment setter = new LocalPayment();
		setter.setRequireParameters("app1", "secret1", "10.0.0.1");
		// The spaces, '#' and '&' check that the references survive the trip through the page URL
		// and the server.
		setter.setReferenceID("ref #9", "order 9 & more");
		setter.setRequestLocalPayment(response -> paid = response);
		LocalPayment activity = Robolectric.buildActivity(LocalPayment.class).setup().get();
		Wait.until(() -> page(activity) != null);
		return activity;
	}

	private static Uri page(LocalPayment activity) {
		String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
		return url == null ? null : Uri.parse(url);
	}

	private void payAndGoBack(LocalPayment activity) {
		String transaction = page(activity).getQueryParameter("transaction_id");
		server.payLocalPayment(transaction, "CARD", 1234.56, "THB", 120, 1200, "gold");
		activity.findViewById(R.id.linearLayout5).performClick();
		Wait.until(activity::isFinishing);
	}

	@Test
	public void paymentPageOpensAndBackHandsOnTheCheckedResult() throws Exception {
		LocalPayment activity = open();
		Uri page = page(activity);
		assertTrue(page.getPath().endsWith("/RequestDLP.aspx"));
		String transaction = page.getQueryParameter("transaction_id");
		// The page is signed with a hash of the app id, transaction id, timestamp and secret,
		// computed the same way as the server's hash.
		assertEquals(PlatformServer.hash("app1", transaction, page.getQueryParameter("unixtimestamp"), "secret1"),
				page.getQueryParameter("hash_value"));

		payAndGoBack(activity);
		JSONObject data = paid.getJSONArray("data").getJSONObject(0);
		assertEquals(transaction, data.getString("transaction_id"));
		assertEquals("ref #9", data.getString("reference_id"));
		// The price comes back with four decimals, and the signing fields are removed before the
		// result is passed on.
		assertEquals("1234.5600", data.getString("price"));
		assertFalse(data.has("unixtimestamp"));
		assertFalse(data.has("hash_value"));
	}

	@Test
	public void resultWithAWrongHashHandsNothingOn() {
		LocalPayment activity = open();
		// When the server signs its answers wrongly, the hash check fails and the callback is
		// never called.
		server.tamperSignatures(true);
		payAndGoBack(activity);
		assertNull(paid);
	}

	@Test
	public void backLeavesWhenTheResultRequestFails() throws Exception {
		LocalPayment activity = open();
		// With the server gone, the result request fails, and back still finishes the activity
		// without calling the callback.
		server.close();
		activity.findViewById(R.id.linearLayout5).performClick();
		Wait.until(activity::isFinishing);
	}
}
