/*
 * Callback with only a failure path, carrying an error message.
 */
package com.drabevex.callback;

public interface OnUserProFileListener {
	public void onFail(String msgError);
}
