/*
 * Single-method callback, ButtonBack, handing one result string to its implementer.
 */
package com.drabevex.callback;

public interface AuthenButtonBack {
	public void ButtonBack(String result);
}
