/*
 * Callback reporting whether an ad exists, with its URL as text.
 */
package com.drabevex.callback;

public interface CallBackScreenAds {
	public void result(boolean hasAds, String url);
}
