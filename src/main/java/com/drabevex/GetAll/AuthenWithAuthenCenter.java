/*
 * Web sign-in screen. onCreate sets a WebView client that catches the redirect to
 * TDPGlobal.redirectURI before asking TDP.tdpAuthen to load the login centre into the view. A
 * redirect carrying a code hands it to authenWithCode and finishes the screen. The back key
 * reports to the static AuthenButtonBack set through SetauthenWithAuthenCenter before leaving.
 */
package com.drabevex.GetAll;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabevex.callback.AuthenButtonBack;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.variable.TDPGlobal;

/**
 * The web login centre: the full page, or the lite one when the intent carries "Lite" = "true". When the
 * page redirects to TDPGlobal.redirectURI with a code, the code signs in and the screen closes.
 */
public class AuthenWithAuthenCenter extends Activity {

	/**
	 * Static, so a listener set on any instance applies to every later screen until it is
	 * replaced.
	 */
	static AuthenButtonBack authenButtonBack = null;

	public void SetauthenWithAuthenCenter(AuthenButtonBack authenButtonBack) {
		AuthenWithAuthenCenter.authenButtonBack = authenButtonBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authen_with_authencenter);
		WebView webView = (WebView) findViewById(R.id.webAuthenCenter);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other URLs return false and load in the WebView as usual.
				if (!url.startsWith(TDPGlobal.redirectURI)) {
					return false;
				}
				String code = Uri.parse(url).getQueryParameter("code");
				// A redirect without a code still closes the screen, and no sign-in is made.
				if (code != null) {
					TDP.tdpAuthen.authenWithCode(code);
				}
				finish();
				return true;
			}
		});
		// Only the exact string "true" gives the lite page; a missing extra or any other value
		// gives the full one.
		boolean full = !"true".equals(getIntent().getStringExtra("Lite"));
		TDP.tdpAuthen.authenCenter(TDPGlobal.redirectURI, true, true, webView, full);
	}

	@Override
	public void onBackPressed() {
		// Reports before the superclass call, which finishes the screen.
		if (authenButtonBack != null) {
			authenButtonBack.ButtonBack("back");
		}
		super.onBackPressed();
	}
}
