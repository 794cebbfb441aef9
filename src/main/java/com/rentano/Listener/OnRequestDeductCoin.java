/*
 * Callback that receives the parsed JSON response once a coin deduction succeeds.
 */
package com.rentano.Listener;

import org.json.JSONObject;

public interface OnRequestDeductCoin {
    public void didDeductSuccess(JSONObject response);
}
