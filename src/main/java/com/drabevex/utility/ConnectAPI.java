/*
 * Runs one HTTP request per startExecute call: the worker thread calls request, which opens the
 * connection, optionally writes the JSON body and reads the reply, and then deliver posts the
 * outcome to the main thread. A reply with status 400 or above is turned into an exception, so a
 * listener sees either the full success body or error text, never both. The public static read is
 * reused by other blocking HTTP code to drain a stream into UTF-8 text. Instances are immutable,
 * so the same object can be started more than once.
 */
package com.drabevex.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabevex.callback.OnConnectAPIListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request on a background thread: a GET, or a POST of postData as a JSON body when it is
 * not null. The result reaches the listener on the main thread with the request code given.
 */
public class ConnectAPI {

	/**
	 * Milliseconds, used for both the connect and the read timeout, so one slow request can take
	 * about 30 s to connect plus 30 s to read before onFail.
	 */
	private static final int TIMEOUT = 30000;

	private final String url;
	private final String postData;
	private final int requestCode;
	private final OnConnectAPIListener listener;
	/**
	 * Bound to the main looper, so the listener runs on the UI thread whichever thread called
	 * startExecute.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ConnectAPI(String url, String postData, int requestCode, OnConnectAPIListener listener, Context context) {
		this.url = url;
		this.postData = postData;
		this.requestCode = requestCode;
		this.listener = listener;
	}

	/**
	 * Each call starts its own thread named "ConnectAPI", so calling it twice sends the request
	 * twice. It returns this for chaining and does not wait for the answer.
	 */
	public ConnectAPI startExecute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String response = request();
					deliver(true, response);
				} catch (Exception e) {
					// Any failure, including HTTP errors raised in request, reaches onFail as the
					// exception's toString, for example "java.io.IOException: HTTP 404 not found".
					deliver(false, e.toString());
				}
			}
		}, "ConnectAPI").start();
		return this;
	}

	private String request() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.trim().replace(" ", "%20")).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			// A null postData means a plain GET. An empty string still sends a POST with an empty
			// body.
			if (postData != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Accept", "application/json");
				connection.setRequestProperty("Content-type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(postData.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Codes 400 and up are read from the error stream, which may be null; null is read as
			// an empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : read(in);
			if (status >= 400) {
				// Turns an HTTP error into an exception so that its status and body, for example
				// "HTTP 500 oops", take the onFail path.
				throw new java.io.IOException("HTTP " + status + " " + body);
			}
			return body;
		} finally {
			// Runs on both success and error, after the body has been read in full.
			connection.disconnect();
		}
	}

	/** The whole stream as UTF-8 text; closes it. */
	public static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at end of stream; a partial read just
		// appends fewer bytes.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private void deliver(final boolean success, final String result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Without a listener the result is silently dropped, though the request has still
				// been made.
				if (listener == null) {
					return;
				}
				if (success) {
					listener.onSuccess(requestCode, result);
				} else {
					listener.onFail(requestCode, result);
				}
			}
		});
	}
}
