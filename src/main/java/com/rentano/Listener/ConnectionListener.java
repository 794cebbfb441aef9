/*
 * Callback pair for an asynchronous request: onSuccess gets the response text, onFailure an error
 * message.
 */
package com.rentano.Listener;

public interface ConnectionListener {
	public void onSuccess(String response);
	public void onFailure(String error);
}
