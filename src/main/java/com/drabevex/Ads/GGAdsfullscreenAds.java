/*
 * Shows a full-screen ad: FullscreenAds asks ApiAds for one and, if its callback says there is an
 * ad and the activity is still alive, opens its URL in a full-screen dialog's WebView. Both the
 * close button and any other dismissal report "close" to the listener stored by
 * didCloseFullScreenAds. That listener is static, so it is shared by every dialog, and the one set
 * last wins.
 */
package com.drabevex.Ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabevex.api.ApiAds;
import com.drabevex.callback.AdsButtonBack;
import com.drabevex.callback.CallBackScreenAds;
import com.drabevex.tdpsdk.R;

/**
 * Asks for a full-screen ad and, when the app has one, shows its page in a dialog. Closing the dialog
 * reports to the AdsButtonBack given to didCloseFullScreenAds.
 */
public class GGAdsfullscreenAds {

	/**
	 * Null until didCloseFullScreenAds is called; while null, closing an ad reports nothing.
	 */
	static AdsButtonBack adsButtonBack = null;

	public static void FullscreenAds(final Activity activity) {
		ApiAds apiAds = new ApiAds(activity);
		apiAds.setCallBacl(new CallBackScreenAds() {
			@Override
			public void result(boolean hasAds, String url) {
				// Nothing is shown when there is no ad or the activity is already finishing.
				if (hasAds && !activity.isFinishing()) {
					showAds(activity, url);
				}
			}
		});
		apiAds.getFullScreenAds();
	}

	public static void didCloseFullScreenAds(AdsButtonBack listener) {
		adsButtonBack = listener;
	}

	private static void showAds(Activity activity, String url) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.adsfullscreen);
		WebView webView = (WebView) dialog.findViewById(R.id.webView_ads);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		dialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dismiss listener runs on every dismissal, whether from the close button or the back
		// key, so "close" is reported once in each case.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (adsButtonBack != null) {
					adsButtonBack.ButtonBack("close");
				}
			}
		});
		dialog.show();
	}
}
