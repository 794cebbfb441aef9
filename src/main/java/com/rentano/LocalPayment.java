/*
 * Runs a payment flow in a WebView. On creation it asks the server for a transaction ID, using the
 * reference, extra data and IP held in static fields, then loads the page URL that v2 builds from
 * that ID. Pressing back, or tapping linearLayout5, asks for the payment result and recomputes an
 * MD5 over the returned fields plus APP_SECRET. The JSON reaches the listener only when that hash
 * matches hash_value. The static setters must run before the activity is created, because onCreate
 * reads those fields.
 */
package com.rentano;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentano.Connection.APIConnection;
import com.rentano.Connection.SDK_V2;
import com.rentano.Listener.ConnectionListener;
import com.rentano.Listener.OnRequestLocalPayment;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPayment extends Activity {

    /**
     * Static, so values written through any instance persist for every later LocalPayment until
     * overwritten.
     */
    private static String IP_ADDRESS = null;
    private static String REF_ID = null;
    private static String OTHER_EXTERN = null;
    private static String APP_ID = null;
    private static String APP_SECRET = null;
    private static OnRequestLocalPayment onRequestLocalPayment;

    private ProgressDialog progressDialog;
    /**
     * Set only when the transaction request succeeds; if it fails, onBackPressed asks for the
     * result with a null ID.
     */
    private String TRANS_ID;
    private WebView webView;
    private SDK_V2 v2;

    /**
     * Stored as given; onCreate turns null or empty values into null before sending.
     */
    public void setReferenceID(String ID, String other) {
        OTHER_EXTERN = other;
        REF_ID = ID;
    }

    /**
     * Must precede activity creation, since onCreate builds v2 from APP_ID and APP_SECRET.
     */
    public void setRequireParameters(String APPID, String APPSECRET, String IP) {
        APP_ID = APPID;
        IP_ADDRESS = IP;
        APP_SECRET = APPSECRET;
    }

    /**
     * Called back only for results whose hash verifies.
     */
    public void setRequestLocalPayment(OnRequestLocalPayment listener) {
        onRequestLocalPayment = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_payment);

        v2 = new SDK_V2(APP_ID, APP_SECRET);
        // Lock screen orientation
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            // Pins the current orientation so a rotation does not recreate the activity, which
            // would rerun onCreate and request another transaction.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        findViewById(R.id.linearLayout5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes this control through onBackPressed so the result is fetched and checked
                // before the activity closes.
                onBackPressed();
            }
        });

        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                Log.e("onCreate", response.toString());
                try {
                    final JSONObject jsonResult = new JSONObject(response);
                    // Expects {"result":"true","data":{"transaction_id":...}}, with data as an
                    // object. Any other result, or a JSONException, leaves the WebView unloaded.
                    if (jsonResult.getString("result").equalsIgnoreCase("true")) {
                        TRANS_ID = jsonResult.getJSONObject("data").getString("transaction_id");
                        // Local WebView
                        webView = (WebView) findViewById(R.id.webView);
                        webView.setWebChromeClient(new WebChromeClient());
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setBuiltInZoomControls(true);
                        webView.clearCache(false);

                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Returning false keeps every navigated link inside this WebView
                                // instead of passing it to another app.
                                return false;
                            }
                        });
                        webView.loadUrl(v2.RequestDLP(TRANS_ID));
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(String failMsg) {
                progressDialog.dismiss();
            }
        };

        // The dialog must exist before the request, because both callbacks dismiss it.
        ProgressDialog();
        // Empty reference or extra strings are sent as null, e.g. "" becomes null.
        new APIConnection(v2.RequestTransactionID((REF_ID == null || REF_ID.isEmpty()) ? null : REF_ID,
                (OTHER_EXTERN == null || OTHER_EXTERN.isEmpty()) ? null : OTHER_EXTERN, IP_ADDRESS),
                null, connectionListener, this).startExecute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_local_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed with no action; other items go to the default handling.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    /**
     * Super is not called, so the activity closes only through finish() in the callbacks, after
     * the server answers.
     */
    @Override
    public void onBackPressed() {

        ConnectionListener connectionListener = new ConnectionListener() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                Log.e("onBackPressed", response.toString());
                try {
                    JSONObject jsonResult = new JSONObject(response);
                    if (jsonResult.getString("result").equalsIgnoreCase("true")) {
                        String RESULT = jsonResult.getString("result");
                        String REMARK = jsonResult.getString("remark");
                        // Here data is an array, and only its first element is read.
                        String TRANS_ID = jsonResult.getJSONArray("data").getJSONObject(0).getString("transaction_id");
                        String REFER_ID = jsonResult.getJSONArray("data").getJSONObject(0).getString("reference_id");
                        String PAYMENT_CODE = jsonResult.getJSONArray("data").getJSONObject(0).getString("payment_code");
                        String PRICE = jsonResult.getJSONArray("data").getJSONObject(0).getString("price");
                        String CURRENCY = jsonResult.getJSONArray("data").getJSONObject(0).getString("currency");
                        String GG_COIN_AMOUNT = jsonResult.getJSONArray("data").getJSONObject(0).getString("ggcoin_amount");
                        String GAME_MONEY_AMOUNT = jsonResult.getJSONArray("data").getJSONObject(0).getString("game_money_amount");
                        String GAME_CURRENCY = jsonResult.getJSONArray("data").getJSONObject(0).getString("game_currency");
                        String OTHER = jsonResult.getJSONArray("data").getJSONObject(0).getString("other");
                        String UNIXTIME = jsonResult.getJSONArray("data").getJSONObject(0).getString("unixtimestamp");

                        // Amounts containing a point are reformatted to four decimals before
                        // hashing, e.g. "10.5" becomes "10.5000". Strings without one, such as
                        // "100", are hashed as received.
                        if (PRICE.contains(".")) {
                            PRICE = Utilities.decimalFormat(Float.parseFloat(PRICE));
                        }
                        if (GG_COIN_AMOUNT.contains(".")) {
                            GG_COIN_AMOUNT = Utilities.decimalFormat(Float.parseFloat(GG_COIN_AMOUNT));
                        }
                        if (GAME_MONEY_AMOUNT.contains(".")) {
                            GAME_MONEY_AMOUNT = Utilities.decimalFormat(Float.parseFloat(GAME_MONEY_AMOUNT));
                        }

                        // Fields are joined with "|" in this fixed order, ending with APP_SECRET.
                        // Changing the order or formatting of any field changes the digest, so
                        // verification fails.
                        String HASH = SDK_V2.MD5(RESULT + "|" + REMARK
                                + "|" + TRANS_ID + "|" + REFER_ID + "|" + PAYMENT_CODE + "|" + PRICE
                                + "|" + CURRENCY + "|" + GG_COIN_AMOUNT + "|" + GAME_MONEY_AMOUNT
                                + "|" + GAME_CURRENCY + "|" + OTHER + "|" + UNIXTIME + "|" + APP_SECRET);

                        // Case is ignored because MD5 produces lowercase hex. A null listener also
                        // falls to the else branch and logs "Invalid Hash".
                        if (jsonResult.getJSONArray("data").getJSONObject(0).getString("hash_value").equalsIgnoreCase(HASH)
                                && onRequestLocalPayment != null) {
                            // Removes the timestamp and hash from the JSON object itself before
                            // handing it to the listener.
                            jsonResult.getJSONArray("data").getJSONObject(0).remove("unixtimestamp");
                            jsonResult.getJSONArray("data").getJSONObject(0).remove("hash_value");
                            onRequestLocalPayment.didPaymentSuccess(jsonResult);
                        } else {
                            Log.e("Validation Failed", "Invalid Hash");
                        }
                    } else {
                        Log.e("WebView Closing", jsonResult.getString("remark"));
                    }
                } catch (JSONException e) {
                    Log.e("WebView Closing", e.toString());
                }
                // Reached after every success-path outcome, including a failed hash or a parse
                // error.
                finish();
            }

            @Override
            public void onFailure(String failMsg) {
                progressDialog.dismiss();
                finish();
            }
        };

        ProgressDialog();
        new APIConnection(v2.RequestPaymentResult(TRANS_ID), null, connectionListener, this)
                .startExecute();
    }

    /**
     * Each call shows a new dialog and replaces the field, so callbacks dismiss the most recent
     * one.
     */
    private void ProgressDialog() {
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.progress_dialog),
                getResources().getString(R.string.please_wait),
                false);
    }

}
