/*
 * Callback with only a failure path, carrying an error message.
 */
package com.drabevex.callback;

public interface OnAuthenticationListener {
	public void onAuthenFail(String msgError);
}
