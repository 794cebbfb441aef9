/*
 * Drives the SDK's TDP entry points the way a game would, under Robolectric, against a
 * PlatformServer that TdpHost wires up. Each test checks three things: what the listeners heard,
 * what ended up in the app cache, and which requests the server received. Every listener
 * registered by listen() appends an "event: value" string to the shared events list. take() blocks
 * until a matching entry exists and then removes it, so tests read asynchronous results in arrival
 * order. signIn() runs a full password sign-in and then clears events, so the sign-in's own
 * results cannot satisfy a later take.
 */
package com.drabevex.tdpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.provider.Settings;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.AccontMapListener;
import com.drabevex.callback.CallBackChangePassWord;
import com.drabevex.callback.OnRenewToken;
import com.drabevex.callback.OngetCodeListener;
import com.drabevex.callback.OngetTokenListener;
import com.drabevex.callback.RequestFBAccessToken;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.classsetget.ChangePassWord;
import com.drabevex.utility.Encrytor;
import com.drabevex.utility.GetCacheDir;
import com.drabevex.utility.Utility;
import com.drabevex.variable.LoginType;
import com.drabevex.variable.TDPGlobal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.PlatformServer.Account;
import standin.PlatformServer.Token;
import testsupport.Wait;

/** Sign-in, token checks, renewal, logout and root control, through TDP as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class TDPSignInTest {

	/**
	 * The request path the rooted-device log is posted to; received() compares it
	 * case-insensitively.
	 */
	private static final String INSERT_LOG = "/JailBreakControl/doPostINsertJailBreakLog";
	/**
	 * Both values are in milliseconds, so DAY is 1440 × 60000 = 86,400,000; tests use them to
	 * backdate a server token's issuedAt and expiresAt.
	 */
	private static final long MINUTE = 60000L, DAY = 1440 * MINUTE;

	/** What the listeners heard, as "event: value", in order. */
	private final List<String> events = new CopyOnWriteArrayList<>();

	private void record(String event, Object value) {
		// The value is joined by string concatenation, so a boolean arrives as "true"/"false" and
		// a null as "null", which is what the assertions compare against.
		events.add(event + ": " + value);
	}

	/** Waits for the first unread event of that name; returns its value and marks it read. */
	private String take(String event) {
		// The prefix includes ": ", so take("token") never matches "token failed: …" or any other
		// longer event name.
		Wait.until(() -> events.stream().anyMatch(e -> e.startsWith(event + ": ")));
		String found = events.stream().filter(e -> e.startsWith(event + ": ")).findFirst().get();
		// remove deletes only the first equal string, so a second identical event stays in the
		// list for the next take.
		events.remove(found);
		// Strips the name and the two characters ": ", e.g. "profile: 7 bob @sso" read as
		// "profile" yields "7 bob @sso".
		return found.substring(event.length() + 2);
	}

	/** The game's sign-in listeners, set through TDP as a game sets them. */
	private class Recorder implements OngetCodeListener, OngetTokenListener, AccontMapListener, UserProFileLsitener,
			CallBackChangePassWord, RequestFBAccessToken {
		public void onSuccessCode(String code) { record("code", code); }
		public void onFailureCode(String msg) { record("code failed", msg); }
		public void onSuccessToken(String token) { record("token", token); }
		public void onFailureToken(String msg) { record("token failed", msg); }
		/**
		 * The two onAuthenSuccess overloads differ only by parameter type (AccontMap or
		 * UserProFile), which keeps the account-map and profile results apart as "map" and
		 * "profile" events.
		 */
		public void onAuthenSuccess(AccontMap map) { record("map", map.getRefid() + " " + map.getRefName()); }
		public void onAuthenFail(String msg, boolean check) { record("map failed", msg); }
		public void onAuthenSuccess(UserProFile p) { record("profile", p.getUID() + " " + p.getUserName() + " " + p.getAccountType()); }
		public void onAuthenFail(String msg) { record("profile failed", msg); }
		/**
		 * Records only whether a ChangePassWord object arrived, not its contents.
		 */
		public void onSuccess(ChangePassWord c) { record("password changed", c != null); }
		public void onFail(String msg) { record("password failed", msg); }
		public void didSuccessFBAccessToken(String token) { record("fb", token); }
		public void didFailureFBAccessToken(String msg) { record("fb failed", msg); }
	}

	/**
	 * Must run before the SDK call whose result the test waits for, since a result delivered with
	 * no listener set leaves no event behind.
	 */
	private void listen(TdpHost host) {
		Recorder recorder = new Recorder();
		host.tdp.setgetCode(recorder);
		host.tdp.setgetToken(recorder);
		host.tdp.setAccontMap(recorder);
		host.tdp.setUserProFile(recorder);
		host.tdp.setAuthenCallBackListener(msg -> record("authen failed", msg));
		host.tdp.setCheckTokenCallblack(ok -> record("check", ok));
		host.tdp.setCallBackListenerisValidToken(ok -> record("valid", ok));
		host.tdp.setCallBackListenerisValidTokenStartOnly(ok -> record("start", ok));
		host.tdp.setCallBackListenerisValidTokenOnBeCome(ok -> record("become", ok));
		host.tdp.setCallbackLoggedOut(out -> record("logged out", out));
		host.tdp.requestFBAccessToken(recorder);
		// The password-change listener is set on the static TDP.tdpAuthen rather than on host.tdp.
		TDP.tdpAuthen.setCallBackChangePassWord(recorder);
	}

	/** Signs "alice" in with her password; returns her account once her profile has arrived. */
	private Account signIn(TdpHost host) {
		Account alice = host.server.addAccount("alice", "pw1");
		listen(host);
		// The password goes in as its MD5, the form the server's checkPassword compares against.
		host.tdp.authen("alice", Utility.md5("pw1"), "");
		// The profile is the last step of the code → token → profile chain, so once it arrives the
		// token is cached.
		take("profile");
		events.clear();
		return alice;
	}

	/**
	 * Returns null for a file never written (see tamperedSignInAnswersAreRefused) and "" after
	 * logout.
	 */
	private static String cached(TdpHost host, String file) {
		return GetCacheDir.readAllCachedText(host.game, file);
	}

	private static Token serverToken(TdpHost host) {
		// Maps the cached token string back to the server's Token record, so a test can move its
		// issue and expiry times.
		return host.server.tokens.get(cached(host, "tokenFile.txt"));
	}

	private static List<PlatformServer.Request> received(TdpHost host, String path) {
		List<PlatformServer.Request> found = new CopyOnWriteArrayList<>();
		// Copies the matches while holding the server's lock on received, so request threads
		// cannot append while the stream runs.
		synchronized (host.server.received) {
			host.server.received.stream().filter(r -> r.path.equalsIgnoreCase(path)).forEach(found::add);
		}
		return found;
	}

	@Test
	public void constructionCachesTheAppCredentialsEncrypted() throws Exception {
		try (TdpHost host = new TdpHost()) {
			String id = cached(host, "GGAPPID.txt"), secret = cached(host, "GGAPPSC.txt");
			assertNotEquals(TdpHost.APP_ID, id);
			assertFalse(secret.contains(TdpHost.SECRET));
			assertEquals(TdpHost.APP_ID, Encrytor.decrypt(TDP.en, id));
			assertEquals(TdpHost.SECRET, Encrytor.decrypt(TDP.en, secret));
			assertEquals(TdpHost.APP_ID, TDPGlobal.APP_ID);
			assertEquals(TdpHost.SECRET, TDPGlobal.SECRET_KEY);
		}
	}

	@Test
	public void cacheWritesReportSuccessAndReadsLeaveNoFileOpen() throws Exception {
		try (TdpHost host = new TdpHost()) {
			assertTrue(GetCacheDir.writeAllCachedText(host.game, "note.txt", "kept"));
			File file = new File(host.game.getCacheDir(), "note.txt");
			assertEquals("kept", cached(host, "note.txt"));
			assertEquals("kept", GetCacheDir.readAllFileText(file.getPath()));
			// Each entry in /proc/self/fd links to a file this process holds open; resolving
			// canonical paths shows whether note.txt is still among them after both reads.
			for (File fd : new File("/proc/self/fd").listFiles()) {
				assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
			}
		}
	}

	@Test
	public void logoutBeforeAnySignInTellsTheGameNothingWasLoggedOut() throws Exception {
		try (TdpHost host = new TdpHost()) {
			listen(host);
			host.tdp.logout();
			assertEquals("false", take("logged out"));
		}
	}

	@Test
	public void rootControlLogsOrBlocksARootedDeviceAsTheAppAsks() throws Exception {
		// Each block configures the server before the SDK starts, setting the build tags to
		// test-keys so the device counts as rooted; rootControl's flags are (app id, blocked,
		// logged).
		String rootedMessage = RuntimeEnvironment.getApplication().getString(R.string.rooted_message);
		// blocked and logged: the rooted log is posted, signed with the app's secret, then the dialog shows
		try (TdpHost host = new TdpHost(server -> {
			ShadowBuild.setTags("test-keys");
			server.rootControl(TdpHost.APP_ID, true, true);
		})) {
			Wait.until(() -> !received(host, INSERT_LOG).isEmpty());
			JSONObject log = new JSONObject(received(host, INSERT_LOG).get(0).body);
			// UID is "0" because nobody has signed in when the root check runs at startup.
			assertEquals("0", log.getString("strUID"));
			assertEquals("1", log.getString("strIsBlocked"));
			// The hash is recomputed from the posted fields in this exact order, followed by the
			// app id, the Unix time and the secret, so any change of order in the SDK fails here.
			assertEquals(PlatformServer.hash(log.get("strUID"), log.get("strDeviceID"), log.get("strDeviceType"),
					log.get("strDeviceModel"), log.get("strOSVersion"), log.get("strIsBlocked"), TdpHost.APP_ID,
					log.get("strUnixTime"), TdpHost.SECRET), log.getString("strHashValue"));
			// The progress dialog stays on top until the log post is answered, so the test waits
			// for it to give way before reading the rooted message.
			Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			assertEquals(rootedMessage, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// blocked, not logged: the rooted dialog, nothing posted
		try (TdpHost host = new TdpHost(server -> {
			ShadowBuild.setTags("test-keys");
			server.rootControl(TdpHost.APP_ID, true, false);
		})) {
			// No wait here: without the log post, the rooted dialog is expected to be showing as
			// soon as construction returns.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertFalse(dialog instanceof ProgressDialog);
			assertTrue(dialog.isShowing());
			assertEquals(rootedMessage, shadowOf(dialog).getMessage().toString());
			assertTrue(received(host, INSERT_LOG).isEmpty());
		}
		// not blocked: nothing
		try (TdpHost host = new TdpHost(server -> {
			ShadowBuild.setTags("test-keys");
			server.rootControl(TdpHost.APP_ID, false, true);
		})) {
			// When the device is not blocked, the latest dialog is still the progress dialog and
			// nothing is posted.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			assertTrue(received(host, INSERT_LOG).isEmpty());
		}
	}

	@Test
	public void passwordSignInDeliversCodeTokenAndProfile() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Account alice = host.server.addAccount("alice", "pw1");
			listen(host);
			host.tdp.authen("alice", Utility.md5("pw1"), "");
			// The code, token and profile arrive in that order, and each take consumes one of
			// them.
			assertFalse(take("code").isEmpty());
			String token = take("token");
			assertEquals(alice.uid + " alice @sso", take("profile"));
			assertEquals(token, cached(host, "tokenFile.txt"));
			// The server resolves the cached token to the very Account object created above.
			assertSame(alice, host.server.accountByToken(token));

			host.tdp.authen("alice", Utility.md5("wrong"), "");
			// A wrong password already fails at the code step, with the server's message passed
			// through unchanged.
			assertEquals("Invalid username or password", take("code failed"));
		}
	}

	@Test
	public void guestSignInMakesOneGuestAccountPerDevice() throws Exception {
		try (TdpHost host = new TdpHost()) {
			// The guest account's name is built from ANDROID_ID, so "device-7" becomes the account
			// "device-7@gt".
			Settings.Secure.putString(host.game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
			listen(host);
			host.tdp.authen(null, null, null, LoginType.Guest);
			String first = take("profile");
			Account guest = host.server.accountByName("device-7@gt");
			assertTrue(guest.guest);
			assertEquals(guest.uid + " device-7@gt @gt", first);

			host.tdp.authen(null, null, null, LoginType.Guest);
			assertEquals(first, take("profile"));
			// The second guest sign-in on the same device returns the same profile, and the server
			// still holds exactly one guest account.
			assertEquals(1, host.server.accounts.values().stream().filter(a -> a.guest).count());
		}
	}

	@Test
	public void authenWithTokenOrCodeDeliversTheProfile() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Account bob = host.server.addAccount("bob", "pw");
			listen(host);
			// A token issued directly skips the code step, so only the profile is awaited.
			host.tdp.authenWithToken(host.server.issueToken(bob));
			assertEquals(bob.uid + " bob @sso", take("profile"));

			// The code is bound to this app id and can be used once; the second authenWithCode
			// below is refused.
			String code = host.server.issueCode(bob, TdpHost.APP_ID);
			host.tdp.authenWithCode(code);
			assertEquals(bob.uid + " bob @sso", take("profile"));
			// the code was used: the toast and the token listener tell, and nothing crashes
			host.tdp.authenWithCode(code);
			String why = take("token failed");
			assertEquals(why, ShadowToast.getTextOfLatestToast());
			// The failure text reaches both the toast and the token listener and starts with
			// "false".
			assertTrue(why.startsWith("false"));
		}
	}

	@Test
	public void tokenChecksReportWhetherTheCachedTokenLives() throws Exception {
		try (TdpHost host = new TdpHost()) {
			listen(host);
			// With no token cached, autoLogin reports false to the on-become listener.
			host.tdp.autoLogin();
			assertEquals("false", take("become"));
			host.tdp.isValidToken();
			assertEquals("false", take("valid"));

			Account alice = host.server.addAccount("alice", "pw1");
			String token = host.server.issueToken(alice);
			// Writes the token straight into the same cache file sign-in uses, so the checks below
			// read it.
			GetCacheDir.writeAllCachedText(host.game, "tokenFile.txt", token);
			host.tdp.isValidToken();
			assertEquals("true", take("valid"));
			host.tdp.validTokenOnStartOnly();
			assertEquals("true", take("start"));
			host.tdp.validTokenOnBecome(3600);
			assertEquals("true", take("become"));

			// Expires the token one millisecond ago, on the server side only.
			host.server.tokens.get(token).expiresAt = System.currentTimeMillis() - 1;
			host.tdp.isValidToken();
			assertEquals("false", take("valid"));
			host.tdp.validTokenOnStartOnly();
			assertEquals("false", take("start"));
			// checked less than an hour ago: answered at once, without asking the server
			host.tdp.validTokenOnBecome(3600);
			// remove is asserted without waiting, because this answer comes back synchronously
			// from the last check instead of from the server.
			assertTrue(events.remove("become: true"));
			// A window of 0 forces a fresh server check, which now sees the expired token.
			host.tdp.validTokenOnBecome(0);
			assertEquals("false", take("become"));
		}
	}

	@Test
	public void checkTokenFailRenewsATokenNearItsEndAndKeepsOthers() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Account alice = signIn(host);
			String token = cached(host, "tokenFile.txt");
			Token t = serverToken(host);
			// 30 of 60 minutes left is 50% of the lifetime, above the default 20%, so the token is
			// validated but not replaced.
			t.issuedAt = System.currentTimeMillis() - 30 * MINUTE;
			t.expiresAt = System.currentTimeMillis() + 30 * MINUTE;
			host.tdp.checkTokenFail();
			assertEquals("true", take("check"));
			take("profile");
			assertEquals(token, cached(host, "tokenFile.txt"));

			// 5 of 60 minutes left is within the default 20 percent
			t.issuedAt = System.currentTimeMillis() - 55 * MINUTE;
			t.expiresAt = System.currentTimeMillis() + 5 * MINUTE;
			host.tdp.checkTokenFail();
			take("profile");
			String renewed = cached(host, "tokenFile.txt");
			assertNotEquals(token, renewed);
			// The new token maps to alice, and the old one no longer resolves at all.
			assertSame(alice, host.server.accountByToken(renewed));
			assertNull(host.server.accountByToken(token));

			// 25 of 60 minutes left is within a threshold of 50 percent that the game sets
			TDP.tdpAuthen.canRenewsToken("50");
			// The Token record is looked up again because the cached token changed; 25 of 60
			// minutes is about 42%, within the new 50% threshold.
			t = serverToken(host);
			t.issuedAt = System.currentTimeMillis() - 35 * MINUTE;
			t.expiresAt = System.currentTimeMillis() + 25 * MINUTE;
			host.tdp.checkTokenFail();
			take("profile");
			assertNotEquals(renewed, cached(host, "tokenFile.txt"));
		}
	}

	@Test
	public void renewTokenReplacesATokenOlderThanSixDays() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Account alice = signIn(host);
			String token = cached(host, "tokenFile.txt");
			Token t = serverToken(host);
			// A 30-day token issued 7 days ago, past the six-day age that makes renewToken replace
			// it.
			t.issuedAt = System.currentTimeMillis() - 7 * DAY;
			t.expiresAt = System.currentTimeMillis() + 23 * DAY;
			host.tdp.setRenewTokenListener(new OnRenewToken() {
				public void onSuccess(String renewed) { record("renewed", renewed); }
				public void onFailure(String msg) { record("renew failed", msg); }
			});
			host.tdp.renewToken();
			String renewed = take("renewed");
			assertNotEquals(token, renewed);
			assertEquals(renewed, cached(host, "tokenFile.txt"));
			assertSame(alice, host.server.accountByToken(renewed));

			// Once the renewed token has expired, renewToken reports failure instead of renewing.
			host.server.tokens.get(renewed).expiresAt = System.currentTimeMillis() - 1;
			host.tdp.renewToken();
			take("renew failed");
		}
	}

	@Test
	public void logoutEndsTheTokenAndClearsTheCache() throws Exception {
		try (TdpHost host = new TdpHost()) {
			signIn(host);
			String token = cached(host, "tokenFile.txt");
			host.tdp.logout();
			assertEquals("true", take("logged out"));
			// After logout the cache file reads "" rather than null, the global TOKEN is null, and
			// the server no longer knows the token.
			assertEquals("", cached(host, "tokenFile.txt"));
			assertNull(TDPGlobal.TOKEN);
			assertNull(host.server.accountByToken(token));
		}
	}

	@Test
	public void tamperedSignInAnswersAreRefused() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Account alice = host.server.addAccount("alice", "pw1");
			listen(host);
			// From here on the server signs its answers wrongly, so each step's checksum test must
			// reject them.
			host.server.tamperSignatures(true);
			// the token step
			host.tdp.authen("alice", Utility.md5("pw1"), "");
			assertEquals("Invalid checksum while GetToken processing", take("token failed"));
			// The rejected token is never written, so the cache file still does not exist.
			assertNull(cached(host, "tokenFile.txt"));
			// the profile step
			host.tdp.authenWithToken(host.server.issueToken(alice));
			// A rejected profile answer goes to the authen-failure listener, and no profile event
			// is recorded.
			assertEquals("Invalid checksum while GetProfile processing", take("authen failed"));
			assertFalse(events.stream().anyMatch(e -> e.startsWith("profile")));
		}
	}

	@Test
	public void tamperedValidationAndRenewalAnswersAreRefused() throws Exception {
		try (TdpHost host = new TdpHost()) {
			signIn(host);
			String token = cached(host, "tokenFile.txt");
			host.server.tamperSignatures(true);
			host.tdp.checkTokenFail();
			assertEquals("false", take("check"));
			// Both checkTokenFail and reNewToken report false on the check listener, leave the
			// cached token unchanged, and emit no token or profile events.
			TDP.tdpAuthen.reNewToken();
			assertEquals("false", take("check"));
			assertEquals(token, cached(host, "tokenFile.txt"));
			assertFalse(events.stream().anyMatch(e -> e.startsWith("token") || e.startsWith("profile")));
		}
	}

	@Test
	public void deviceTokenReachesTheServer() throws Exception {
		try (TdpHost host = new TdpHost()) {
			host.tdp.GGNotification("push-token-42");
			// The path as the server records it, including the leading double slash.
			String path = "//platform/DataCenter.svc/DevicetokenV2A/PostAdd";
			Wait.until(() -> !received(host, path).isEmpty());
			PlatformServer.Request post = received(host, path).get(0);
			assertEquals("POST", post.method);
			JSONObject body = new JSONObject(post.body);
			assertEquals("push-token-42", body.getString("DeviceToken"));
			// HashValue is the MD5 of app id + UID + device token + "Android" + secret,
			// concatenated with no separators.
			assertEquals(PlatformServer.md5(TdpHost.APP_ID + body.getString("UID") + "push-token-42Android" + TdpHost.SECRET),
					body.getString("HashValue"));
		}
	}

	@Test
	public void changePasswordChangesTheAccountsPassword() throws Exception {
		try (TdpHost host = new TdpHost()) {
			Account alice = signIn(host);
			TDP.tdpAuthen.getChangePassWord("pw1", "pw2");
			take("password changed");
			assertTrue(alice.checkPassword(Utility.md5("pw2")));
			assertFalse(alice.checkPassword(Utility.md5("pw1")));
			host.tdp.authen("alice", Utility.md5("pw2"), "");
			assertEquals(alice.uid + " alice @sso", take("profile"));
		}
	}

	@Test
	public void facebookTokenIsDecodedAndCached() throws Exception {
		try (TdpHost host = new TdpHost()) {
			listen(host);
			String accessToken = "EAAB-fb-access-token";
			// setFBT takes the token as URL-safe Base64 without padding; the decoded text reaches
			// the fb listener and getFbAccessToken.
			TDP.tdpAuthen.setFBT(Base64.getUrlEncoder().withoutPadding()
					.encodeToString(accessToken.getBytes(StandardCharsets.UTF_8)));
			assertEquals(accessToken, take("fb"));
			assertEquals(accessToken, host.tdp.getFbAccessToken());
		}
	}

	@Test
	public void signInResultsWithoutAListenerDoNotCrash() throws Exception {
		try (TdpHost host = new TdpHost()) {
			// These results are pushed while no listener is set; the test passes if nothing
			// throws.
			UserProFile profile = new UserProFile("7", "", "", "bob", "@sso", "", "");
			AccontMap map = new AccontMap("7", "r7", "bob", TdpHost.APP_ID, "c7", "t7");
			TDP.tdpAuthen.sendUserProfile(profile);
			TDP.tdpAuthen.sendAccountMap(map);
			TDP.tdpAuthen.sendFacebookToken("fb-7");
			// a Facebook code the platform refuses
			TDP.tdpAuthen.setFBT("expired!");
			// Waits until the decode request has been received and no "ConnectAPI" thread remains;
			// idling the main looper then runs any posted callbacks before listeners are attached.
			Wait.until(() -> !received(host, "/platform/v2/decode_facebook_token/client").isEmpty()
					&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ConnectAPI")));
			shadowOf(android.os.Looper.getMainLooper()).idle();

			listen(host);
			TDP.tdpAuthen.sendUserProfile(profile);
			TDP.tdpAuthen.sendAccountMap(map);
			TDP.tdpAuthen.sendFacebookToken("fb-7");
			// With listeners set, the three results are delivered synchronously and in order, so
			// the whole event list is compared at once.
			assertEquals("[profile: 7 bob @sso, map: r7 bob, fb: fb-7]", events.toString());
		}
	}
}
