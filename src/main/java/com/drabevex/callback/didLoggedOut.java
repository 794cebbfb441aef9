/*
 * Callback reporting through a single boolean whether logging out succeeded.
 */
package com.drabevex.callback;

public interface didLoggedOut {
	public void status(boolean loggedOut);
}
