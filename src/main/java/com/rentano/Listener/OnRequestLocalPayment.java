/*
 * Callback that receives the parsed JSON response once a local payment succeeds.
 */
package com.rentano.Listener;

import org.json.JSONObject;

public interface OnRequestLocalPayment {
    public void didPaymentSuccess(JSONObject response);
}
