/*
 * Single-method callback that receives an operator name as a string.
 */
package com.drabevex.callback;

public interface CallbackGetOperatorName {
	public void Result(String operatorName);
}
