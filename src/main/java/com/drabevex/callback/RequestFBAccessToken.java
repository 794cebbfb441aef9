/*
 * Callback pair: the access-token response text, or an error message.
 */
package com.drabevex.callback;

public interface RequestFBAccessToken {
	public void didSuccessFBAccessToken(String response);
	public void didFailureFBAccessToken(String msgError);
}
