/*
 * Callback carrying one purchase's data string and its signature once a check finishes.
 */
package com.solbebex.utils;

public interface BillingCheckMissListener {
	
	public void onCheckFinished(String purchaseData, String dataSignature);
}
