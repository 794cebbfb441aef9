/*
 * ConnectAPI calls it on the main thread with the request code echoed.
 */
package com.drabevex.callback;

public interface OnConnectAPIListener {
	public void onSuccess(int requestCode, String response);
	public void onFail(int requestCode, String msgError);
}
