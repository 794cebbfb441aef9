/*
 * Blocking HTTP helpers: each call opens a connection, sends its request, reads the full reply
 * with ConnectAPI.read and disconnects. It runs on whatever thread calls it.
 */
package com.privelix.custom;

import com.drabevex.utility.ConnectAPI;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helpers; call them off the main thread.
 */
public class HttpUtils {

	private static final int TIMEOUT = 30000;

	/** Posts a form-encoded body and returns the response body. */
	public static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The body is sent as given, so the caller must have form-encoded it already, for
			// example "a=1&b=x%20y".
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For an error status, getInputStream throws IOException, so the caller gets an
			// exception instead of a body.
			return ConnectAPI.read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
