/*
 * Hides groups of login-screen views when the Authen activity's matching flag is the exact text
 * "false". It runs entirely in its constructor and only ever sets views to GONE, so views in
 * groups left on keep their layout visibility.
 */
package com.drabevex.authen;

import android.view.View;

import com.drabevex.tdpsdk.R;

/**
 * Shows or hides the passport sign-in, Facebook and guest buttons of the native login screen, as the
 * game asked through the intent extras "ggpassport", "facebooklogin" and "guestlogin".
 */
public class ValidateButtonAuthen {

	public ValidateButtonAuthen(Authen authen) {
		// Only the exact string "false" turns a group off. Null, "" or "FALSE" all leave it shown,
		// because equals is called on the literal.
		boolean passport = !"false".equals(authen.ggpassport);
		boolean facebook = !"false".equals(authen.facebooklogin);
		boolean guest = !"false".equals(authen.guestlogin);
		show(authen, passport, R.id.editText_userName, R.id.editText_password, R.id.authen_gg, R.id.sing_lanscape);
		show(authen, facebook, R.id.authen_facebook);
		show(authen, guest, R.id.authen_guest, R.id.text_guest);
		// The shared container is hidden only when Facebook and guest are both off.
		show(authen, facebook || guest, R.id.facebook_guest_all);
	}

	private static void show(Authen authen, boolean visible, int... ids) {
		for (int id : ids) {
			View view = authen.findViewById(id);
			// Ids that the current layout lacks return null and are skipped.
			if (view != null && !visible) {
				view.setVisibility(View.GONE);
			}
		}
	}
}
