/*
 * Confirmation screen that merges the guest account into the account checked by PromoteID_Login.
 * All inputs arrive through static fields set before the fragment is created. Confirm requires the
 * terms checkbox, then follows the same pattern as the login screen: fetch server time, sign and
 * post the binding request, and route the reply through the listener built in setListener to
 * onBinding. On success the returned code goes to TDP.tdpAuthen.authenWithCode and the host
 * activity finishes.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PromoteID_Merge extends Fragment implements View.OnClickListener
{
    protected static String  guest_id;
    protected static String  guest_username;

    protected static String gg_id;
    protected static String gg_username;
    protected static String gg_password;

    private View rootView;
    private static OnConnectAPIListener listener;
    /**
     * Request code matched in the listener, so only the binding reply reaches onBinding.
     */
    private int REQUEST_BINDING= 7882374;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.promote_merge_native, container, false);

        rootView.findViewById(R.id.btn_promote_merge_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_promote_merge_confirm).setOnClickListener(this);

        final Button buttonSignInPMID = (Button) rootView.findViewById(R.id.btn_display_gg_passport);
        // Shows the account name entered on the login screen.
        buttonSignInPMID.setText(gg_username);

        TextView tv_Terms = (TextView)rootView.findViewById(R.id.tv_Terms);
        tv_Terms.setText(Html.fromHtml("<a href=\"http://auth.platform.example/authenticate_v3/Condition_EN.html\">"+ getResources().getString(R.string.AcceptTextLink) +"</a>"));
        // Without a LinkMovementMethod the anchor text would render but not respond to taps.
        tv_Terms.setMovementMethod(LinkMovementMethod.getInstance());

        setListener();

        return rootView;
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_promote_merge_confirm)
        {
            BindingProcess();
        }
        else if (v.getId() == R.id.btn_promote_merge_cancel)
        {
            // Cancel returns to the login form kept on the back stack.
            getActivity().onBackPressed();
        }
    }

    /**
     * Shares TDPGlobal.dialog with the login screen. The dialog appears only when a network is
     * available, while the binding request is posted regardless.
     */
    private void LoadingDialog()
    {

        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            TDPGlobal.dialog = new ProgressDialog(getActivity());
            TDPGlobal.dialog.setMessage("Loading..");
            TDPGlobal.dialog.setCancelable(false);
            TDPGlobal.dialog.setInverseBackgroundForced(false);
            TDPGlobal.dialog.show();
        } else {
            String msgNoInternet = "No internet connection, please check your network.";
            Toast.makeText(getActivity(), msgNoInternet, Toast.LENGTH_SHORT).show();
        }
    }

    private void setListener()
    {
        // Rebuilt on every onCreateView and kept static. It dismisses the shared dialog on both
        // success and failure, so a failed request never leaves the screen blocked.
        listener = new OnConnectAPIListener() {
            public void onSuccess(int requestCode, String response) {
                if ((TDPGlobal.dialog != null) && (TDPGlobal.dialog.isShowing()))
                    TDPGlobal.dialog.dismiss();

                if (requestCode == REQUEST_BINDING) {
                    onBinding(response);
                }
            }

            public void onFail(int requestCode, String msgError) {
                if ((TDPGlobal.dialog != null) && (TDPGlobal.dialog.isShowing()))
                    TDPGlobal.dialog.dismiss();

                Log.e("Request Binding", msgError);
            }
        };
    }

    /**
     * A response.result of "true" reads data.code; otherwise the first remark is shown in the
     * configured language, falling back to "en". JSON errors, including a missing code, are only
     * logged and leave the screen open.
     */
    private void onBinding(String response)
    {
        try
        {
            JSONObject obj = new JSONObject(response);
            Log.e("Request Binding", response);
            if (obj.getJSONObject("response").getString("result").equalsIgnoreCase("true"))
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.promote_id_succeed), Toast.LENGTH_SHORT).show();
                JSONObject data = obj.getJSONObject("data");
                // The authentication code is handed over before finish, so the SDK receives it
                // even though the activity closes immediately after.
                TDP.tdpAuthen.authenWithCode(data.getString("code"));
                getActivity().finish();
            }
            else
            {
                JSONObject remark = obj.getJSONObject("response").getJSONArray("remark").getJSONObject(0);
                String msg = remark.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) ? remark.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : remark.getString("en");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            Log.e("Request Binding", e.toString());
        }
    }

    private void BindingProcess()
    {
        // Nothing is sent unless the terms box is checked.
        if (((CheckBox)rootView.findViewById(R.id.cbx_promote_merge_term)).isChecked())
        {
            new ConnectAPI("https://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {
                public void onSuccess(int requestCode, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("UNIXTime"))
                        {
                            String UNIX_TIMESTAMP = obj.getString("UNIXTime");
                            // Signature layout differs from the check request: merger id, merger
                            // name with @sso, guest id, guest name with @gt, password MD5, IP, app
                            // id, server time and key, with no empty field. For example, ids 5 and
                            // 12, names ann and g1 give md5 of "5|ann@sso|12|g1@gt|<password
                            // md5>|<ip>|<app>|<time>|<key>".
                            String HASH = Utility.md5(gg_id + "|" + gg_username + "@sso|" + guest_id + "|" + guest_username + "@gt|" +  Utility.md5(gg_password) + "|" + TDPGlobal.USER_IP + "|" + TDPGlobal.APP_ID + "|" + UNIX_TIMESTAMP + "|" + TDPGlobal.SECRET_KEY);

                            String binding_obj = new JSONStringer().object()
                                    .key("strMerger_uid").value(gg_id)
                                    .key("strMerger_username").value(gg_username+"@sso")
                                    .key("strGuest_uid").value(guest_id)
                                    .key("strGuest_username").value(guest_username+"@gt")
                                    .key("strPasswordMD5").value(Utility.md5(gg_password))
                                    .key("strCreateIP").value(TDPGlobal.USER_IP)
                                    .key("strAppID").value(TDPGlobal.APP_ID)
                                    .key("strUnixTime").value(UNIX_TIMESTAMP)
                                    .key("strHashValue").value(HASH).endObject().toString();
                            LoadingDialog();
                            // Posted with the static listener and REQUEST_BINDING; the reply is
                            // handled in onBinding.
                            new ConnectAPI("https://api.platform.example/PromoteID/doPostBindingID", binding_obj, REQUEST_BINDING, listener, getActivity()).startExecute();
                        }
                        else {
                            // A time reply without UNIXTime stops the flow silently, apart from
                            // the log.
                            Log.e("JSONObject error", "Could not find element");
                        }
                    } catch (JSONException e) {
                        Log.e("JSON Exception", e.toString());
                    }
                }

                public void onFail(int requestCode, String msgError) {
                    // Failure to fetch the time is only logged; no dialog was shown yet, so there
                    // is nothing to dismiss.
                    Log.e("Connect API error", msgError);
                }
            }, getActivity()).startExecute();
        }
        else
        {
            // Reminds the user to accept the terms when the box is unchecked.
            Toast.makeText(getActivity(), getResources().getString(R.string.please_accept_term_and_condition), Toast.LENGTH_SHORT).show();
        }
    }
}
