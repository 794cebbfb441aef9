/*
 * Drives the SDK's native login activity through its real views under Robolectric, with a TdpHost
 * supplying the game, the SDK instance and an in-process platform server. Each test opens the
 * screen through open(), which asks the SDK to start it and builds the activity from the intent
 * recorded on the game, then types, taps and waits as a player would. Results are read from the
 * game's callbacks, which setUp collects into lists, and from the server's accounts, tokens, codes
 * and received requests. Helpers such as promoteDialog, promoteLogin and registerForm chain the
 * guest promotion steps, so each test starts from the fragment it needs.
 */
package com.drabevex.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.AccontMapListener;
import com.drabevex.callback.OngetTokenListener;
import com.drabevex.callback.RequestFBAccessToken;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TdpHost;
import com.drabevex.utility.GetCacheDir;
import com.drabevex.variable.LoginType;
import com.drabevex.variable.TDPGlobal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer.Account;
import testsupport.Wait;

/** The native login screen (Authen) and its guest promotion screens, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class AuthenScreenTest {

	/**
	 * Written into the Android ID in setUp; the guest account the SDK creates is expected to be
	 * named after it, as GUEST spells out.
	 */
	private static final String DEVICE = "dev-77";
	private static final String GUEST = DEVICE + "@gt";

	private TdpHost host;
	/**
	 * Controller of the last screen open() built; each call replaces it, and the first test
	 * destroys it to show later sign-ins still reach the game.
	 */
	private ActivityController<Authen> screen;
	/**
	 * Copy-on-write lists let the test thread poll through Wait.until while callbacks add to them,
	 * possibly from other threads.
	 */
	private final List<UserProFile> profiles = new CopyOnWriteArrayList<>();
	private final List<AccontMap> maps = new CopyOnWriteArrayList<>();
	private final List<String> tokens = new CopyOnWriteArrayList<>();
	private final List<String> facebookTokens = new CopyOnWriteArrayList<>();
	/**
	 * Paths whose failing endpoint was hit, filled by failAt so a test can tell the request really
	 * reached the server.
	 */
	private final List<String> failed = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Set first, so any guest sign-in in the test sees DEVICE as the device ID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		host = new TdpHost();
		// The listeners only record successes; failures are ignored, so tests that expect a
		// failure check toasts, dialogs or server state instead.
		host.tdp.setUserProFile(new UserProFileLsitener() {
			public void onAuthenSuccess(UserProFile userProFile) {
				profiles.add(userProFile);
			}

			public void onAuthenFail(String msgError) {
			}
		});
		host.tdp.setAccontMap(new AccontMapListener() {
			public void onAuthenSuccess(AccontMap accontMap) {
				maps.add(accontMap);
			}

			public void onAuthenFail(String errorMessage, boolean checkResult) {
			}
		});
		host.tdp.setgetToken(new OngetTokenListener() {
			public void onSuccessToken(String token) {
				tokens.add(token);
			}

			public void onFailureToken(String msgError) {
			}
		});
		host.tdp.requestFBAccessToken(new RequestFBAccessToken() {
			public void didSuccessFBAccessToken(String response) {
				facebookTokens.add(response);
			}

			public void didFailureFBAccessToken(String msgError) {
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// host stays null if setUp failed before creating it.
		if (host != null) {
			host.close();
		}
	}

	// ---- the login screen ----

	@Test
	public void passportSignInHandsProfileMapAndTokenToTheGameAndCloses() {
		Account alice = host.server.addAccount("alice", "secret1");
		Authen authen = open(true, true, true);
		// The portrait layout shows the passport button; landscape uses a different one.
		assertEquals(View.VISIBLE, authen.findViewById(R.id.authen_gg).getVisibility());

		signIn(authen, R.id.authen_gg, "alice", "secret1");

		UserProFile profile = profiles.get(0);
		assertEquals(alice.uid, profile.getUID());
		assertEquals("alice", profile.getUserName());
		assertEquals("@sso", profile.getAccountType());
		assertEquals("alice", maps.get(0).getRefName());
		// The token the game got must belong to the signed-in account on the server.
		assertEquals(alice.uid, host.server.accountByToken(tokens.get(0)).uid);

		// once the screen is gone, a guest sign-in reaches the game, not the closed screen
		screen.destroy();
		// Goes straight through the SDK with null credentials for the guest login type, with no
		// screen open.
		host.tdp.authen(null, null, null, LoginType.Guest);
		Wait.until(() -> profiles.size() == 2);
		assertEquals(GUEST, profiles.get(1).getUserName());
		assertEquals(1, maps.size()); // the map reaches the game only through the screen
	}

	@Test
	public void passwordIsKeptEncryptedAndFillsTheFormAgain() {
		host.server.addAccount("alice", "secret1");
		signIn(open(true, true, true), R.id.authen_gg, "alice", "secret1");
		// The cache file must not hold the password as typed, yet reopening fills it in again, so
		// what is stored can be turned back into it.
		assertFalse(GetCacheDir.readAllCachedText(host.game, "GGPassport_Password.txt").contains("secret1"));

		Authen again = open(true, true, true);
		assertEquals("alice", ((TextView) again.findViewById(R.id.editText_userName)).getText().toString());
		assertEquals("secret1", ((TextView) again.findViewById(R.id.editText_password)).getText().toString());
	}

	@Test
	public void failedRequestsTakeDownTheLoadingDialog() {
		host.server.addAccount("bob", "bobpass");
		// binding the guest to the account
		Authen authen = open(true, true, true);
		promoteLogin(authen, "bob", "bobpass");
		PromoteID_Merge merge = shown(authen, PromoteID_Merge.class);
		// The binding failure is set only once the merge screen is shown, so the check before
		// binding still succeeded on the way there.
		failAt("/PromoteID/doPostBindingID");
		((CheckBox) merge.getView().findViewById(R.id.cbx_promote_merge_term)).setChecked(true);
		click(merge.getView().findViewById(R.id.btn_promote_merge_confirm));
		loadingEndsAfterFailureAt("/PromoteID/doPostBindingID");
		// A failed binding leaves the same merge fragment in place.
		assertSame(merge, shown(authen, PromoteID_Merge.class));
		// checking the account before binding
		failAt("/PromoteID/doPostCheckValidBeforeBinding");
		authen = open(true, true, true);
		promoteLogin(authen, "bob", "bobpass");
		loadingEndsAfterFailureAt("/PromoteID/doPostCheckValidBeforeBinding");
		// the register form's country (registerForm waits for the dialog to go)
		failAt("/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserCountry");
		// Passes only if registerForm returns, which needs the loading dialog hidden after the
		// country request failed.
		registerForm(open(true, true, true));
	}

	@Test
	public void guestPromotionRegistersWhileTheDeviceReportsNoNetwork() {
		Authen authen = open(true, true, true);
		// With no active network the device reports no connection; the registration is still
		// expected to reach the server.
		shadowOf((ConnectivityManager) authen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(promoteDialog(authen).getButton(DialogInterface.BUTTON_POSITIVE));
		fill(shown(authen, RegisterNative.class), "newplayer", "newpass", "new@player.example", true);
		Wait.until(() -> !profiles.isEmpty());
		assertEquals("newplayer", profiles.get(0).getUserName());
	}

	@Test
	public void landscapeSignsInWithItsOwnButton() {
		host.server.addAccount("alice", "secret1");
		// Qualifiers must change before open() so the activity inflates its landscape layout.
		RuntimeEnvironment.setQualifiers("+land");
		Authen authen = open(true, true, true);
		assertEquals(View.GONE, authen.findViewById(R.id.authen_gg).getVisibility());
		assertEquals(View.VISIBLE, authen.findViewById(R.id.sing_lanscape).getVisibility());

		signIn(authen, R.id.sing_lanscape, "alice", "secret1");

		assertEquals("alice", profiles.get(0).getUserName());
	}

	@Test
	public void emptyUsernameOrPasswordIsRefusedInBothOrientations() {
		for (String qualifiers : new String[] { "+port", "+land" }) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			Authen authen = open(true, true, true);
			int button = qualifiers.equals("+land") ? R.id.sing_lanscape : R.id.authen_gg;
			text(authen, R.id.editText_userName, "alice");
			// A password of spaces only counts as empty.
			text(authen, R.id.editText_password, "   ");
			click(authen.findViewById(button));
			assertEquals("Please enter Usernames or Password", ShadowToast.getTextOfLatestToast());
			assertFalse(authen.isFinishing());
		}
		assertEquals(1, host.server.received.size()); // only the SDK's own root-control check
	}

	@Test
	public void buttonsFollowTheFlagsTheGameGives() {
		// open() takes the passport, Facebook and guest flags in that order; with only guest set,
		// the credential fields and both other buttons are hidden.
		Authen guestOnly = open(false, false, true);
		for (int id : new int[] { R.id.editText_userName, R.id.editText_password, R.id.authen_gg, R.id.authen_facebook }) {
			assertEquals(View.GONE, guestOnly.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, guestOnly.findViewById(R.id.authen_guest).getVisibility());

		// Without the guest flag only the guest text hides; both other sign-ins stay.
		Authen noGuest = open(true, true, false);
		assertEquals(View.GONE, noGuest.findViewById(R.id.text_guest).getVisibility());
		assertEquals(View.VISIBLE, noGuest.findViewById(R.id.authen_facebook).getVisibility());
		assertEquals(View.VISIBLE, noGuest.findViewById(R.id.authen_gg).getVisibility());

		// With passport alone the row holding the Facebook and guest buttons hides as a whole.
		Authen passportOnly = open(true, false, false);
		assertEquals(View.GONE, passportOnly.findViewById(R.id.facebook_guest_all).getVisibility());

		RuntimeEnvironment.setQualifiers("+land"); // the landscape sign-in button stays hidden too
		assertEquals(View.GONE, open(false, false, true).findViewById(R.id.sing_lanscape).getVisibility());

		// the Context form, with no saved token, opens the screen with passport sign-in shown
		host.tdp.loginAuthenticationCenterNative(host.game, false, true);
		// The flags reach the activity as string extras "true" and "false", not booleans.
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		assertEquals(Authen.class.getName(), intent.getComponent().getClassName());
		assertEquals("true", intent.getStringExtra("ggpassport"));
		assertEquals("false", intent.getStringExtra("facebooklogin"));
		assertEquals("true", intent.getStringExtra("guestlogin"));
	}

	@Test
	public void eightQuickTapsShowTheSdkVersion() throws InterruptedException {
		Authen authen = open(true, true, true);
		View screen = authen.findViewById(R.id.linearLayout);
		String version = authen.getString(R.string.gg_sdk_ver);
		// Seven taps, one short of the count, show nothing.
		for (int i = 0; i < 7; i++) {
			click(screen);
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		// Waits 100 ms longer than the screen's own interval so the next tap opens a new count.
		Thread.sleep(authen.hit_time_interval + 100); // too slow: the count starts over
		click(screen);
		// A single tap after the pause starts over and shows nothing.
		assertNull(ShadowToast.getTextOfLatestToast());
		// Eight taps in quick succession reach the count and the version toast appears.
		for (int i = 0; i < 8; i++) {
			click(screen);
		}
		assertEquals(version, ShadowToast.getTextOfLatestToast());
	}

	// ---- after a guest sign-in ----

	@Test
	public void guestSignInShowsThePassScreenAndNextStepHandsOver() {
		Authen authen = open(true, true, true);
		// Guest sign-in creates the guest account on the server and swaps the login group for the
		// pass fragment.
		PassAuthen pass = guestPass(authen);
		Account guest = host.server.accountByName(GUEST);
		assertTrue(guest.guest);
		assertEquals(View.GONE, authen.findViewById(R.id.linearLayout).getVisibility());
		// The pass screen shows the server uid after the prefix "CusNo : ".
		assertEquals("CusNo : " + guest.uid, ((TextView) pass.getView().findViewById(R.id.textView_uid)).getText().toString());
		assertEquals(GUEST, ((TextView) pass.getView().findViewById(R.id.textView_username)).getText().toString());
		assertTrue(profiles.isEmpty()); // the game hears nothing until the player goes on

		View next = pass.getView().findViewById(R.id.button_nextstep);
		assertTrue(next.isShown());
		click(next);

		// Next step closes the screen and only then sends the guest profile, map and token to the
		// game.
		assertTrue(authen.isFinishing());
		assertEquals("@gt", profiles.get(0).getAccountType());
		assertEquals(GUEST, maps.get(0).getRefName());
		assertEquals(guest.uid, host.server.accountByToken(tokens.get(0)).uid);
	}

	@Test
	public void guestPromotedToAnExistingAccountSignsInAsIt() {
		Account bob = host.server.addAccount("bob", "bobpass");
		Authen authen = open(true, true, true);
		// promoteLogin reads the guest uid right after the tap, while the guest still exists on
		// the server.
		String guestUid = promoteLogin(authen, "bob", "bobpass");
		PromoteID_Merge merge = shown(authen, PromoteID_Merge.class);
		assertEquals("bob", ((TextView) merge.getView().findViewById(R.id.btn_display_gg_passport)).getText().toString());

		click(merge.getView().findViewById(R.id.btn_promote_merge_confirm));
		// Confirming without the terms box ticked is refused with a toast and sends nothing.
		assertEquals(authen.getString(R.string.please_accept_term_and_condition), ShadowToast.getTextOfLatestToast());

		((CheckBox) merge.getView().findViewById(R.id.cbx_promote_merge_term)).setChecked(true);
		click(merge.getView().findViewById(R.id.btn_promote_merge_confirm));
		Wait.until(() -> !profiles.isEmpty());

		assertEquals(authen.getString(R.string.promote_id_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(authen.isFinishing());
		assertEquals(bob.uid, profiles.get(0).getUID());
		assertEquals("@sso", profiles.get(0).getAccountType());
		// The promoted sign-in delivers exactly one map.
		assertEquals(1, maps.size());
		// Binding removes the guest account from the server.
		assertFalse(host.server.accounts.containsKey(guestUid));
	}

	@Test
	public void promoteLoginChecksFieldsAndShowsWhyTheServerRefuses() {
		host.server.addAccount("bob", "bobpass");
		// This second account is marked as a guest, which the promotion refuses as a target.
		host.server.addAccount("carol", "carolpass").guest = true;
		Authen authen = open(true, true, true);
		// With both fields empty the username is refused first.
		promoteLogin(authen, "", "");
		PromoteID_Login login = shown(authen, PromoteID_Login.class);
		View signIn = login.getView().findViewById(R.id.btn_guest_SignIn);
		assertEquals(authen.getString(R.string.username_cannot_be_null), ShadowToast.getTextOfLatestToast());
		text(login.getView(), R.id.tbx_guest_signin_Username, "bob");
		click(signIn);
		assertEquals(authen.getString(R.string.password_cannot_be_null), ShadowToast.getTextOfLatestToast());

		text(login.getView(), R.id.tbx_guest_signin_Password, "wrong");
		click(signIn);
		// A wrong password reaches the server, whose message is shown as a toast.
		Wait.until(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));

		text(login.getView(), R.id.tbx_guest_signin_Username, "carol");
		text(login.getView(), R.id.tbx_guest_signin_Password, "carolpass");
		click(signIn);
		TextView error = login.getView().findViewById(R.id.tv_errMsg);
		// A guest target is not toasted but written into the error label of the same fragment.
		Wait.until(error::isShown);
		assertEquals(authen.getString(R.string.cannot_binding_id), error.getText().toString());
		assertSame(login, shown(authen, PromoteID_Login.class));
	}

	@Test
	public void refusedBindingShowsTheServersRemark() {
		Account bob = host.server.addAccount("bob", "bobpass");
		Authen authen = open(true, true, true);
		promoteLogin(authen, "bob", "bobpass");
		PromoteID_Merge merge = shown(authen, PromoteID_Merge.class);
		// The password changes after the login step, so the binding request carries credentials
		// the server now rejects.
		bob.password = "changed-meanwhile";

		((CheckBox) merge.getView().findViewById(R.id.cbx_promote_merge_term)).setChecked(true);
		click(merge.getView().findViewById(R.id.btn_promote_merge_confirm));
		Wait.until(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(authen.isFinishing());
		// The guest account is left as it was.
		assertTrue(host.server.accountByName(GUEST).guest);
	}

	@Test
	public void guestPromotedToANewAccountRegistersAndSignsIn() {
		Authen authen = open(true, true, true);
		RegisterNative form = registerForm(authen);
		fill(form, "newplayer", "newpass", "new@player.example", true);
		Wait.until(() -> !profiles.isEmpty());

		assertTrue(authen.isFinishing());
		Account created = host.server.accountByName("newplayer");
		assertEquals("new@player.example", created.email);
		assertEquals(created.uid, profiles.get(0).getUID());
		assertEquals("@sso", profiles.get(0).getAccountType());
		// Registering the new account removed the guest account.
		assertNull(host.server.accountByName(GUEST));
	}

	@Test
	public void registerFormNamesEachBadFieldAndTheServersRefusal() {
		host.server.addAccount("takenname", "pw");
		Authen authen = open(true, true, true);
		RegisterNative form = registerForm(authen);
		// Each row fills every field with only one of them wrong, in the order the form checks
		// them; the last column is the expected message. For example "short" has five characters
		// and is refused for length while "newplayer" passes, and "four" is refused as a password
		// while "newpass" passes.
		Object[][] cases = {
				{ "", "newpass", "a@b.example", true, R.string.username_cannot_be_null },
				{ "short", "newpass", "a@b.example", true, R.string.username_length_detect },
				{ "newplayer", "", "a@b.example", true, R.string.password_cannot_be_null },
				{ "newplayer", "four", "a@b.example", true, R.string.password_length_detect },
				{ "newplayer", "newpass", "", true, R.string.email_cannot_be_null },
				{ "newplayer", "newpass", "not-an-email", true, R.string.email_is_invalid },
				{ "newplayer", "newpass", "a@b.example", false, R.string.please_accept_term_and_condition } };
		for (Object[] c : cases) {
			fill(form, (String) c[0], (String) c[1], (String) c[2], (Boolean) c[3]);
			assertEquals(authen.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
		}

		// All fields pass the form's checks, so the request reaches the server, which refuses the
		// taken name.
		fill(form, "takenname", "newpass", "a@b.example", true);
		Wait.until(() -> "Username is already in use".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(authen.isFinishing());
		// Nothing reaches the game after the refusal.
		assertTrue(profiles.isEmpty());
	}

	// ---- Facebook ----

	@Test
	public void facebookSignInDecodesTheTokenAndSignsInWithTheCode() {
		Account dana = host.server.addAccount("dana", "danapass");
		String accessToken = host.server.issueToken(dana);
		// The gateway hands the access token back as unpadded URL-safe Base64 in FBATcode; the SDK
		// is expected to decode it to the exact token.
		String fbatcode = Base64.getUrlEncoder().withoutPadding().encodeToString(accessToken.getBytes(StandardCharsets.UTF_8));
		Authen authen = open(true, true, true);

		click(authen.findViewById(R.id.authen_facebook));
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = dialog.findViewById(R.id.webView_facebook);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.facebook.com/"));
		// The state parameter carries the app id between "First$" and "$".
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("state=First$" + TdpHost.APP_ID + "$"));

		// Facebook's own pages finish first and change nothing; then its gateway sends the player back
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertTrue(dialog.isShowing());
		String code = host.server.issueCode(dana, TdpHost.APP_ID);
		// Only a page on redirectURI2 carrying code and FBATcode closes the dialog and starts the
		// sign-in.
		shadowOf(page).getWebViewClient().onPageFinished(page, TDPGlobal.redirectURI2 + "?code=" + code + "&FBATcode=" + fbatcode);
		assertFalse(dialog.isShowing());
		// Waits for both the profile and the decoded token to reach the game.
		Wait.until(() -> !profiles.isEmpty() && facebookTokens.contains(accessToken));

		assertTrue(authen.isFinishing());
		assertEquals(dana.uid, profiles.get(0).getUID());
		// The decoded token is also kept in a global.
		assertEquals(accessToken, TDPGlobal.FACEBOOK_ACCESS_TOKEN);
		// The code works once: signing in removes it from the server.
		assertFalse(host.server.codes.containsKey(code));
	}

	// ---- helpers: the player's part ----

	private Authen open(boolean passport, boolean facebook, boolean guest) {
		// Under Robolectric the activity is not launched, only recorded on the game, so the intent
		// is taken here and built with setup(), which runs create, start and resume.
		host.tdp.loginAuthenticationCenterNative(passport, facebook, guest);
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		screen = Robolectric.buildActivity(Authen.class, intent).setup();
		return screen.get();
	}

	private static void click(View view) {
		// performClick returns false when the view has no click listener, so a tap on a dead view
		// fails the test; idling the main looper then runs what the click posted.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void text(Authen authen, int id, String value) {
		((TextView) authen.findViewById(id)).setText(value);
	}

	private static void text(View root, int id, String value) {
		((TextView) root.findViewById(id)).setText(value);
	}

	private void signIn(Authen authen, int button, String username, String password) {
		text(authen, R.id.editText_userName, username);
		text(authen, R.id.editText_password, password);
		click(authen.findViewById(button));
		Wait.until(() -> !profiles.isEmpty());
		assertTrue(authen.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T shown(Authen authen, Class<T> type) {
		// Polls until the fragment in mainLayout has the wanted type, so a fragment still being
		// replaced is not returned.
		Wait.until(() -> type.isInstance(authen.getFragmentManager().findFragmentById(R.id.mainLayout)));
		// The unchecked cast matches the type the wait just saw.
		return (T) authen.getFragmentManager().findFragmentById(R.id.mainLayout);
	}

	private PassAuthen guestPass(Authen authen) {
		click(authen.findViewById(R.id.authen_guest));
		return shown(authen, PassAuthen.class);
	}

	/** Asks to promote the guest and answers the dialog: "Yes" is its negative button, "No" its positive one. */
	private AlertDialog promoteDialog(Authen authen) {
		click(guestPass(authen).getView().findViewById(R.id.btn_PromoteID));
		// Robolectric keeps the latest alert dialog shown, which is the promote prompt just
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(authen.getString(R.string.PromoteID_PopUp), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Signs in as guest, takes "Yes" and signs in with the account to promote to; returns the guest's uid. */
	private String promoteLogin(Authen authen, String username, String password) {
		click(promoteDialog(authen).getButton(DialogInterface.BUTTON_NEGATIVE));
		PromoteID_Login login = shown(authen, PromoteID_Login.class);
		// The promote login fragment shows the guest's name on its button.
		assertEquals(GUEST, ((TextView) login.getView().findViewById(R.id.btn_DisplayGuest)).getText().toString());
		text(login.getView(), R.id.tbx_guest_signin_Username, username);
		text(login.getView(), R.id.tbx_guest_signin_Password, password);
		click(login.getView().findViewById(R.id.btn_guest_SignIn));
		// Binding comes later, so the guest is still on the server when this lookup runs.
		return host.server.accountByName(GUEST).uid;
	}

	/** From now on the server fails every request to path, as on a server error. */
	private void failAt(String path) {
		// The handler replaces the server's answer for path; recording before throwing lets a wait
		// see the request arrived.
		host.server.endpoint(path, r -> {
			failed.add(path);
			throw new IllegalStateException("server down");
		});
	}

	private void loadingEndsAfterFailureAt(String path) {
		// Both must hold: the request failed and the global loading dialog was taken down.
		Wait.until(() -> failed.contains(path) && !TDPGlobal.dialog.isShowing());
	}

	private RegisterNative registerForm(Authen authen) {
		// The positive button leads to the register form instead of the promote login.
		click(promoteDialog(authen).getButton(DialogInterface.BUTTON_POSITIVE));
		RegisterNative form = shown(authen, RegisterNative.class);
		Wait.until(() -> !TDPGlobal.dialog.isShowing()); // the country the form asked for has come
		return form;
	}

	/**
	 * All four fields are set on each call, so nothing from an earlier call lingers in the form.
	 */
	private static void fill(RegisterNative form, String username, String password, String email, boolean accept) {
		text(form.getView(), R.id.tbx_guest_signin_Username, username);
		text(form.getView(), R.id.tbx_CreatePassword, password);
		text(form.getView(), R.id.tbx_CreateEmail, email);
		((CheckBox) form.getView().findViewById(R.id.cbx_CreateAcceptTerms)).setChecked(accept);
		click(form.getView().findViewById(R.id.btn_CreateSubmit));
	}
}
