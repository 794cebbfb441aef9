/*
 * Opens the native login screen with all sign-in flags on, then drives its register,
 * forgot-password and OTP views as a player would, checking the result on the in-process server
 * and in the game's profile callback. fillRegistration, type, text and click reach the activity's
 * views by id, and click idles the main looper so posted work runs before the next step. The last
 * two tests make server endpoints refuse or throw to show how the screen and the registration API
 * report failures.
 */
package com.drabevex.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.UserProFileLsitener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TdpHost;
import com.drabevex.variable.DetechClass;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.PlatformServer.Account;
import testsupport.Wait;

/** Registration and password recovery on the native login screen (Register), driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest {

	/** "0901234567" typed with "+84 Vietnam" chosen, as the server gets it. */
	private static final String MOBILE = "84901234567";

	private TdpHost host;
	private Authen authen;
	/**
	 * Copy-on-write so Wait.until can poll it while the callback adds to it.
	 */
	private final List<UserProFile> profiles = new CopyOnWriteArrayList<>();

	@Before
	public void openLoginScreen() throws Exception {
		host = new TdpHost();
		host.tdp.setUserProFile(new UserProFileLsitener() {
			public void onAuthenSuccess(UserProFile userProFile) {
				profiles.add(userProFile);
			}

			public void onAuthenFail(String msgError) {
			}
		});
		host.tdp.loginAuthenticationCenterNative(true, true, true);
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		// setup() runs the activity through create, start and resume so its views exist.
		authen = Robolectric.buildActivity(Authen.class, intent).setup().get();
	}

	@After
	public void close() throws Exception {
		host.close();
	}

	@Test
	public void registersByEmailAndSignsInWithTheNewAccount() {
		fillRegistration("newbie");
		type(R.id.edt_create_email, "newbie@mail.example");
		click(R.id.btn_Submit_create);

		Wait.until(() -> !profiles.isEmpty());
		Account account = host.server.accountByName("newbie");
		assertEquals("newbie@mail.example", account.email);
		assertEquals(account.uid, profiles.get(0).getUID());
		assertTrue(authen.isFinishing());
	}

	@Test
	public void registersByMobileOnceTheRightOtpIsTyped() {
		fillRegistration("mobi");
		// Switches to the phone option; spinner position 1 is the country the MOBILE constant
		// assumes.
		click(R.id.rbt_create_phone);
		((Spinner) authen.findViewById(R.id.spinner)).setSelection(1);
		type(R.id.editText_phonenumber, "0901234567");
		click(R.id.btn_Submit_create);

		// The OTP field only exists once the OTP view has replaced the form.
		Wait.until(() -> authen.findViewById(R.id.editText_OTP) != null);
		// The screen shows the number as sent: the leading zero gives way to the country code.
		assertEquals(MOBILE, text(R.id.textView_phonenumber));
		String otp = host.server.lastOtp(MOBILE);
		// Picks a code certain to differ from the real one: "111111" when the real code is
		// "000000", else "000000".
		type(R.id.editText_OTP, otp.equals("000000") ? "111111" : "000000");
		click(R.id.button_submit_otp);
		waitForToast("Invalid OTP");
		assertTrue(profiles.isEmpty());

		type(R.id.editText_OTP, otp);
		click(R.id.button_submit_otp);
		Wait.until(() -> !profiles.isEmpty());
		Account account = host.server.accountByName("mobi");
		assertEquals(MOBILE, account.mobile);
		assertTrue("the OTP activated the number", host.server.otps.get(0).used);
		assertEquals(account.uid, profiles.get(0).getUID());
	}

	@Test
	public void aTakenUsernameIsRefusedWithTheServersMessage() {
		host.server.addAccount("taken", "pw");
		fillRegistration("taken");
		type(R.id.edt_create_email, "other@mail.example");
		click(R.id.btn_Submit_create);

		waitForToast("Username is already in use");
		// Only the existing account is on the server, and the register form stays open.
		assertEquals(1, host.server.accounts.size());
		assertEquals(View.GONE, authen.findViewById(R.id.linearLayout).getVisibility());
	}

	@Test
	public void recoveryByMobileSendsANewPasswordOnceTheOtpIsTyped() {
		Account account = host.server.addAccount("forgetful", "old-pw");
		account.mobile = MOBILE;
		click(R.id.button_forgot);
		type(R.id.editText_Username_fg, "forgetful");
		((Spinner) authen.findViewById(R.id.spinner_fg)).setSelection(1);
		type(R.id.editText_phonenumber_fg, "0901234567");
		click(R.id.button_submit_fg);

		Wait.until(() -> authen.findViewById(R.id.editText_OTP) != null);
		type(R.id.editText_OTP, host.server.lastOtp(MOBILE));
		click(R.id.button_submit_otp);

		waitForToast(authen.getString(R.string.password_has_been_reset));
		// The new password is whatever follows the fixed SMS prefix; the account is checked
		// against its MD5 form.
		String password = host.server.lastSms(MOBILE).replace("Your new password is ", "");
		assertTrue(account.checkPassword(PlatformServer.md5(password)));
		assertLoginGroupBack();
	}

	@Test
	public void cancelReturnsToTheLoginGroup() {
		click(R.id.button_register);
		assertEquals(View.GONE, authen.findViewById(R.id.linearLayout).getVisibility());
		// ClassRegis reads 1 while a register or forgot form is open and 0 once the login group is
		// back.
		assertEquals(1, DetechClass.ClassRegis);
		click(R.id.btn_Cancel_create);
		assertLoginGroupBack();

		click(R.id.button_forgot);
		assertEquals(1, DetechClass.ClassRegis);
		click(R.id.btn_cancel_fg);
		assertLoginGroupBack();
		// Cancel removes the forgot form from the view tree, not just hides it.
		assertNull(authen.findViewById(R.id.editText_Username_fg));
	}

	private void fillRegistration(String username) {
		click(R.id.button_register);
		type(R.id.editText_Username, username);
		type(R.id.editText_pass, "pw-123");
		type(R.id.editText_editText_passcon, "pw-123");
	}

	private void assertLoginGroupBack() {
		assertEquals(View.VISIBLE, authen.findViewById(R.id.linearLayout).getVisibility());
		assertEquals(0, DetechClass.ClassRegis);
	}

	private void waitForToast(String message) {
		Wait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void type(int id, String value) {
		((TextView) authen.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return ((TextView) authen.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		// The click result is not checked, so a view with no listener passes silently.
		authen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checksTheServerDoesNotAnswerTrueFailWithItsRemark() {
		// result is the string "false" and remark carries the English message expected to surface.
		String refused = "{\"response\":{\"result\":\"false\",\"remark\":[{\"en\":\"Service unavailable\"}]}}";
		host.server.endpoint("/PlatformAccount_beta/CheckUsername", r -> refused);
		host.server.endpoint("/PlatformAccount_beta/CheckMobileNo", r -> refused);
		fillRegistration("newbie");
		type(R.id.edt_create_email, "newbie@mail.example");
		click(R.id.btn_Submit_create);
		waitForToast("Service unavailable");

		List<String> failed = new CopyOnWriteArrayList<>();
		// Calls the mobile check straight through the API to show that its onFail receives only
		// the remark.
		com.drabevex.api.ApiRegisterAuthen api = new com.drabevex.api.ApiRegisterAuthen(authen);
		api.setCallBackRegister_Mobile_Checking(new com.drabevex.callback.OnCallBackRegister_Mobile_Checking() {
			public void onSuccess(String message) {
			}

			public void onFail(String msgError) {
				failed.add(msgError);
			}
		});
		api.Available_Mobile_Number_Checking(MOBILE);
		Wait.until(() -> !failed.isEmpty());
		// The list holds exactly one message, the remark text.
		assertEquals("[Service unavailable]", failed.toString());
	}

	@Test
	public void aRequestThatFailsIsReportedByTheScreen() {
		// Every time request now throws, so the forgot-password submit meets a failed request.
		host.server.endpoint("/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", r -> {
			throw new java.io.IOException("time service down");
		});
		click(R.id.button_forgot);
		type(R.id.editText_Username_fg, "forgetful");
		type(R.id.editText_phonenumber_fg, "0901234567");
		click(R.id.button_submit_fg);

		// the SDK's notice, then the screen's own
		Wait.until(() -> ShadowToast.shownToastCount() == 2);
		// The latest toast carries the exception's message.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("time service down"));
	}
}
