/*
 * Sign-in form that checks whether an existing account can absorb the current guest account.
 * Authorize validates the two fields, fetches the server's current Unix time, builds a signed JSON
 * request with it and posts it. The reply goes to the listener built in setListener, which hides
 * the progress dialog and passes matching replies to onCheckBeforeBinding. When the check passes,
 * the guest and entered credentials are handed to PromoteID_Merge through its static fields and
 * this fragment is replaced. guest_id and guest_username must be set on the class before the view
 * is created, and setListener must have run before any request is sent.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PromoteID_Login extends Fragment implements View.OnClickListener
{
    /**
     * Static fields filled by the caller before the fragment is created; read when the display
     * button is labelled and when the request is signed.
     */
    protected static String guest_id;
    protected static String guest_username;
    private View rootView;
    /**
     * Static callback rebuilt on every onCreateView. It captures the fragment that built it, so
     * replies act on the most recently created instance.
     */
    private static OnConnectAPIListener listener;
    /**
     * Request code passed with the check request and matched in the listener, so replies with
     * other codes are ignored.
     */
    private int REQUEST_CHECK_BEFORE_BINDING = 1403000;

    /**
     * Kept from the latest Authorize call, so the asynchronous callbacks and the merge screen see
     * the same values the request was signed with.
     */
    private static String gg_username;
    private static String gg_password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.promote_login_native, container, false);
        rootView.findViewById(R.id.btn_guest_SignIn).setOnClickListener(this);
        rootView.findViewById(R.id.btn_guest_signin_Cancel).setOnClickListener(this);

        final Button btn_display_guest = (Button) rootView.findViewById(R.id.btn_DisplayGuest);
        btn_display_guest.setText(guest_username);
        setListener();
        return rootView;
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_guest_SignIn)
        {
            // Hides any error left from a previous attempt before a new check starts.
            rootView.findViewById(R.id.tv_errMsg).setVisibility(View.GONE);
            Authorize();
        }
        else if (v.getId() ==  R.id.btn_guest_signin_Cancel)
        {
            // Cancel acts like back and returns to the previous back-stack entry.
            getActivity().onBackPressed();
        }
    }

    /**
     * Shows a non-cancellable progress dialog, stored in the shared TDPGlobal.dialog, only when a
     * network is connected and available; otherwise it shows a toast. The request is sent
     * afterwards either way, and the listener dismisses the dialog only if it is showing.
     */
    private void LoadingDialog()
    {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable())
        {
            TDPGlobal.dialog = new ProgressDialog(getActivity());
            TDPGlobal.dialog.setMessage("Loading..");
            TDPGlobal.dialog.setCancelable(false);
            TDPGlobal.dialog.setInverseBackgroundForced(false);
            TDPGlobal.dialog.show();
        }
        else
        {
            String msgNoInternet = "No internet connection, please check your network.";
            Toast.makeText(getActivity(), msgNoInternet, Toast.LENGTH_SHORT).show();
        }
    }

    private void Authorize()
    {
        gg_username = ((EditText) rootView.findViewById(R.id.tbx_guest_signin_Username)).getText().toString();
        gg_password = ((EditText) rootView.findViewById(R.id.tbx_guest_signin_Password)).getText().toString();

        // Both fields are required; no network call is made unless both are non-empty.
        if ((!gg_username.isEmpty()) && (!gg_password.isEmpty()))
        {
            // Fetches the server's current time first (request code 0), so the signature below
            // uses the server clock rather than the device clock.
            new ConnectAPI("https://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener()
            {
                public void onSuccess(int requestCode, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("UNIXTime"))
                        {
                            String UNIX_TIMESTAMP = obj.getString("UNIXTime");
                            // The signature is the MD5 of pipe-joined values: guest id, username
                            // with an @sso suffix, MD5 of the password, an empty field, user IP,
                            // app id, server time and TDPGlobal.SECRET_KEY. The body repeats the
                            // same values so the server can recompute it. For example, guest 12,
                            // user ann and time 1700 give md5 of "12|ann@sso|<password
                            // md5>||<ip>|<app>|1700|<key>".
                            String HASH = Utility.md5(guest_id + "|" + gg_username + "@sso|" + Utility.md5(gg_password) + "||" + TDPGlobal.USER_IP + "|" + TDPGlobal.APP_ID + "|" + UNIX_TIMESTAMP + "|" + TDPGlobal.SECRET_KEY);

                            String account_login = new JSONStringer().object().key("strGuest_uid").value(guest_id).key("strUsername").value(gg_username + "@sso").key("strPasswordMD5").value(Utility.md5(gg_password)).key("strEmail").value("").key("strCreateIP").value(TDPGlobal.USER_IP).key("strAppID").value(TDPGlobal.APP_ID).key("strUnixTime").value(UNIX_TIMESTAMP).key("strHashValue").value(HASH).endObject().toString();
                            LoadingDialog();
                            // Sent with the static listener, so the reply reaches
                            // onCheckBeforeBinding only through the code check in setListener.
                            new ConnectAPI("https://api.platform.example/PromoteID/doPostCheckValidBeforeBinding", account_login, REQUEST_CHECK_BEFORE_BINDING, listener, getActivity()).startExecute();
                        }
                        else {
                            // Without UNIXTime nothing is sent and no dialog is shown; the user
                            // gets no feedback beyond the log.
                            Log.e("JSONObject error", "Could not find element");
                        }
                    } catch (JSONException e) {
                        Log.e("JSON Exception", e.toString());
                    }
                }

                public void onFail(int requestCode, String msgError) {
                    Log.e("Connect API error", msgError);
                }
            }, getActivity()).startExecute();
        }
        else
        {
            // Picks which message to show. An empty username always wins, so index 0 is shown when
            // the username is empty; index 1 is shown only when the username is filled and the
            // password is empty.
            int error = 0;
            String[] error_remark = {getResources().getString(R.string.username_cannot_be_null), getResources().getString(R.string.password_cannot_be_null)};
            if (gg_username.isEmpty())
                error = 0;
            else if (gg_password.isEmpty())
                error = 1;

            Toast.makeText(getActivity(), error_remark[error], Toast.LENGTH_SHORT).show();
        }
    }

    private void setListener()
    {
        listener = new OnConnectAPIListener() {
            public void onSuccess(int requestCode, String response) {
                // The shared dialog is dismissed before the code check, so it closes even for
                // replies that are otherwise ignored.
                if ((TDPGlobal.dialog != null) && (TDPGlobal.dialog.isShowing()))
                    TDPGlobal.dialog.dismiss();

                if (requestCode == REQUEST_CHECK_BEFORE_BINDING) {
                    onCheckBeforeBinding(response);
                }
            }

            public void onFail(int requestCode, String msgError) {
                if ((TDPGlobal.dialog != null) && (TDPGlobal.dialog.isShowing()))
                    TDPGlobal.dialog.dismiss();

                Log.e("Promote ID Login", msgError);
            }
        };
    }

    /**
     * A response.result of "true" means the call worked. Then data.isValid "false" shows an inline
     * error, and any other value moves on to the merge screen. Any other result shows the first
     * remark in the TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS language, falling back to "en".
     * Missing keys throw JSONException, which is only logged.
     */
    private void onCheckBeforeBinding(String response)
    {
        try {
            JSONObject obj = new JSONObject(response);
            Log.e("Before Binding Function", response);
            if (obj.getJSONObject("response").getString("result").equalsIgnoreCase("true"))
            {
                if (obj.getJSONObject("data").getString("isValid").equalsIgnoreCase("false"))
                {
                    rootView.findViewById(R.id.tv_errMsg).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_errMsg)).setText(R.string.cannot_binding_id);
                }
                else
                {
                    // The static fields are set before the transaction, because PromoteID_Merge
                    // reads them in onCreateView; gg_id comes from data.uid in the reply.
                    PromoteID_Merge fragInfo = new PromoteID_Merge();
                    PromoteID_Merge.guest_username = guest_username;
                    PromoteID_Merge.gg_username = gg_username;
                    PromoteID_Merge.gg_password = gg_password;
                    PromoteID_Merge.guest_id = guest_id;
                    PromoteID_Merge.gg_id = obj.getJSONObject("data").getString("uid");
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.mainLayout, fragInfo);
                    // Added to the back stack, so cancel on the merge screen returns to this form.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
            else
            {
                JSONObject remark = obj.getJSONObject("response").getJSONArray("remark").getJSONObject(0);
                String msg = remark.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) ? remark.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : remark.getString("en");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {
            Log.e("Before Binding Function", e.toString());
        }
    }
}
