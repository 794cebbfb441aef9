/*
 * Wraps ConnectAPI behind the ConnectionListener interface. The constructor sets up the request
 * without sending it, and startExecute sends it on a background thread.
 */
package com.rentano.Connection;

import android.content.Context;

import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.utility.ConnectAPI;
import com.rentano.Listener.ConnectionListener;

/**
 * One HTTP request on a background thread (GET, or a JSON POST when postData is not null); the
 * result reaches the ConnectionListener on the main thread.
 */
public class APIConnection {

	private final ConnectAPI connectAPI;

	public APIConnection(String url, String postData, final ConnectionListener listener, Context context) {
		// Request code 0 is fixed here and dropped in both callbacks, since ConnectionListener has
		// no use for it.
		connectAPI = new ConnectAPI(url, postData, 0, new OnConnectAPIListener() {
			@Override
			public void onSuccess(int requestCode, String response) {
				listener.onSuccess(response);
			}

			@Override
			public void onFail(int requestCode, String msgError) {
				listener.onFailure(msgError);
			}
		}, context);
	}

	/**
	 * Each call sends the request again on a new thread.
	 */
	public void startExecute() {
		connectAPI.startExecute();
	}
}
