/*
 * Fragment form that turns a guest account into a registered one. On creation it asks a service
 * for the user's country code. Submit checks the fields locally, then checks that the username is
 * free, then fetches the server's UNIX time, then posts a hashed registration. Country and
 * register responses both go to the listener built in setReceiver, told apart by request code. All
 * steps share the progress dialog in TDPGlobal.dialog, and guest_id and guest_username are only
 * read here, never assigned.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.api.ApiList;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegisterNative extends Fragment implements View.OnClickListener{
	private View rootView;
	private OnConnectAPIListener api_register_listener;
	/**
	 * Request codes tag ConnectAPI calls so the shared listener knows which reply it got; the
	 * availability and time requests pass 0 and use their own callbacks instead.
	 */
	private int REQUEST_COUNTRY_CODE = 1;
	private int REQUEST_REGISTER = 2;
	
	//	Get from Object
	protected String guest_username;
	protected String guest_id;
	/**
	 * Stays null until the country response arrives, and is then formatted into the hash, URL and
	 * payload as it stands.
	 */
	private String country_code;	
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.promote_register_native, container, false);
		
		// Must run before the request below, which hands over api_register_listener and would
		// otherwise receive null.
		setReceiver();
		
		// The dialog opened here is dismissed by the shared listener in both onSuccess and onFail.
		LoadingDialog();
		new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserCountry",null, REQUEST_COUNTRY_CODE, api_register_listener, getActivity()).startExecute();
		
		rootView.findViewById(R.id.btn_CreateSubmit).setOnClickListener(this);
		rootView.findViewById(R.id.btn_CreateCancel).setOnClickListener(this);
		TextView tv_Terms = (TextView)rootView.findViewById(R.id.tv_Terms);
		tv_Terms.setText(Html.fromHtml("<a href=\"http://auth.platform.example/authenticate_v3/Condition_EN.html\">" + getResources().getString(R.string.AcceptTextLink) + "</a>"));
		// Without LinkMovementMethod the anchor would be styled as a link but would not open when
		// tapped.
		tv_Terms.setMovementMethod(LinkMovementMethod.getInstance());		
		return rootView;
	}
	
	/**
	 * Shows a non-cancelable dialog only when a network is connected and available; otherwise it
	 * only toasts and leaves TDPGlobal.dialog as it was, so callers null-check it before
	 * dismissing.
	 */
	private void LoadingDialog(){
		ConnectivityManager cm = (ConnectivityManager)
					this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = cm.getActiveNetworkInfo();
		if (activeNet != null && activeNet.isConnected() && activeNet.isAvailable()) {
			TDPGlobal.dialog = new ProgressDialog(getActivity());
			TDPGlobal.dialog.setMessage("Loading..");
			TDPGlobal.dialog.setCancelable(false);
			TDPGlobal.dialog.setInverseBackgroundForced(false);
			TDPGlobal.dialog.show();
		} else {
			Toast.makeText(getActivity(), "No internet connection, please check your network.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		int intClickID = v.getId();
		if(intClickID == R.id.btn_CreateSubmit){
			SubmitForm();
		}else if(intClickID == R.id.btn_CreateCancel){
			// Returns to the fragment that was on the back stack before this form.
			getActivity().getFragmentManager().popBackStack();
		}
	}

	/**
	 * The combined condition repeats the else chain below, which picks the first failing rule; for
	 * example username "abcdef" (6 chars) passes, but password "abcd" (4 chars) stops at
	 * error_code 3.
	 */
	private void SubmitForm() {
		String input_Username = ((EditText)rootView.findViewById(R.id.tbx_guest_signin_Username)).getText().toString();
		String input_Password = ((EditText)rootView.findViewById(R.id.tbx_CreatePassword)).getText().toString();
		String input_Email = ((EditText)rootView.findViewById(R.id.tbx_CreateEmail)).getText().toString();
		Boolean input_Accept = ((CheckBox)rootView.findViewById(R.id.cbx_CreateAcceptTerms)).isChecked();
		
		//	Check input validation and check username availability
		if(
			!input_Username.isEmpty() && input_Username.length() >= 6 &&
			!input_Password.isEmpty() && input_Password.length() >= 5 &&
			!input_Email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(input_Email).matches() &&
			input_Accept
		) {
			OnConnectAPIListener callback = new OnConnectAPIListener() {
				@Override
				public void onSuccess(int requestCode, String response) {
					if (TDPGlobal.dialog != null) TDPGlobal.dialog.dismiss();
					UsernamePassedValidation();
				}
				@Override
				public void onFail(int requestCode, String msgError) {
					if (TDPGlobal.dialog != null) TDPGlobal.dialog.dismiss();
				}
			};
			LoadingDialog();
			// The username is URL-encoded into the format string, and any successful reply leads
			// on to registration because this callback never reads the response body.
			new ConnectAPI(String.format(ApiList.apiAuthun_Register_Available_Username_Checking, Uri.encode(input_Username)),null,0,callback, getActivity()).startExecute();
		} else {
			int error_code = 0;
			// error_code indexes this array, so its order must match the checks in the else-if
			// chain.
			String error_message[] = new String[]{
				getResources().getString(R.string.username_cannot_be_null),
				getResources().getString(R.string.username_length_detect),
				getResources().getString(R.string.password_cannot_be_null),
				getResources().getString(R.string.password_length_detect),
				getResources().getString(R.string.email_cannot_be_null),
				getResources().getString(R.string.email_is_invalid),
				getResources().getString(R.string.please_accept_term_and_condition)
			};
			if(input_Username.isEmpty()) {
				error_code = 0;
			} else if(input_Username.length() < 6) {
				error_code = 1;
			} else if(input_Password.isEmpty()) {
				error_code = 2;
			} else if(input_Password.length() < 5) {
				error_code = 3;
			} else if(input_Email.isEmpty()) {
				error_code = 4;
			} else if(!Patterns.EMAIL_ADDRESS.matcher(input_Email).matches()) {
				error_code = 5;
			} else if(!input_Accept) {
				error_code = 6;
			}
			Toast.makeText(rootView.getContext(), error_message[error_code], Toast.LENGTH_SHORT).show();
		}
		
	}
	
	//	After username validated
	private void UsernamePassedValidation() {
		// The server's UNIX time becomes the timestamp inside both the hash and the registration
		// request.
		new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow",null,0,new OnConnectAPIListener() {			
			@Override
			public void onSuccess(int requestCode, String response) {
				try{
					String urlRegister = null;
					// The fields are read again when this callback runs, so any edits made after
					// Submit are what gets sent.
					String input_Username = ((EditText)rootView.findViewById(R.id.tbx_guest_signin_Username)).getText().toString();
					String input_Password = ((EditText)rootView.findViewById(R.id.tbx_CreatePassword)).getText().toString();
					String input_Email = ((EditText)rootView.findViewById(R.id.tbx_CreateEmail)).getText().toString();
					JSONStringer datas = null;
					JSONObject obj = new JSONObject(response);
					if(obj.has("UNIXTime")){
						try{
							String UNIXTime = obj.getString("UNIXTime");
							// Twelve fields joined by "|". The hash is the MD5 of the registration
							// values followed by TDPGlobal.SECRET_KEY. The URL takes the same
							// first eleven values with Hash in the key's place, so the order must
							// stay the same in both.
							String HashFormat = "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s";
							// The password travels only as its MD5, and the same digest is passed
							// to authen after a successful registration.
							String Password = Utility.md5(input_Password);
							String MobileNo = "";
							String Channel = "1";
							
							//  Generate Hash for register
							String Hash = Utility.md5(String.format(HashFormat,
								guest_id,
								guest_username,
								input_Username + "@sso",
								Password,
								input_Email,
								MobileNo,
								Channel,
								country_code,
								TDPGlobal.USER_IP,
								TDPGlobal.APP_ID,
								UNIXTime,
								TDPGlobal.SECRET_KEY
							));
							urlRegister = String.format(ApiList.api_Authen_doPostRegisterPromoteID,
								guest_id,
								guest_username,
								input_Username + "@sso",
								Password,
								input_Email,
								MobileNo,
								Channel,
								country_code,
								TDPGlobal.USER_IP,
								TDPGlobal.APP_ID,
								UNIXTime,
								Hash
							);
							datas = new JSONStringer()
								.object()
								.key("strGuest_uid").value(guest_id)
								.key("strGuest_username").value(guest_username)
								.key("strUsername").value(input_Username + "@sso")
								.key("strPasswordMD5").value(Password)
								.key("strEmail").value(input_Email)
								.key("strMobileNo").value(MobileNo)
								.key("strChannel").value(Channel)
								.key("strCountryCode").value(country_code)
								.key("strCreateIP").value(TDPGlobal.USER_IP)
								.key("strAppID").value(TDPGlobal.APP_ID)
								.key("strUnixTime").value(UNIXTime)
								.key("strHashValue").value(Hash)
								.endObject();
						}catch(JSONException e){
							e.printStackTrace();
						}
						// The registration request is tagged REQUEST_REGISTER, so its reply
						// reaches the shared listener's register branch.
						LoadingDialog();
						new ConnectAPI(urlRegister,datas.toString(),REQUEST_REGISTER,api_register_listener,getActivity()).startExecute();
					} else {
						Log.e("JSONObject error", "Could not find element");
					}
				}catch(JSONException e){
					Log.e("JSON Exception", e.toString());
				}
			}
			
			@Override
			public void onFail(int requestCode, String msgError) {
				Log.e("Connect API error", msgError);
			}
		},getActivity()).startExecute();
		
	}
	
	//	Start setReceiver
	private void setReceiver(){
		// One listener serves both the country lookup and the final registration, and dismisses
		// the shared dialog before branching on requestCode.
		api_register_listener = new OnConnectAPIListener() {			
			@Override
			public void onSuccess(int requestCode, String response) {
				if (TDPGlobal.dialog != null) TDPGlobal.dialog.dismiss();
				Log.e("Promote Response",response);
				if(requestCode == REQUEST_COUNTRY_CODE) {
					try{
						JSONObject json_response = new JSONObject(response);
						// A reply without ISO_2_Letter throws here and is only logged, leaving
						// country_code null.
						country_code = json_response.getString("ISO_2_Letter");
					} catch(JSONException e) {
						Log.e("PROMOTE ID ERROR : 0x1", e.toString());
					}
				} else if(requestCode == REQUEST_REGISTER) {
					try{
						JSONObject json_response = new JSONObject(response);
						// A result of "false" (any case) shows the first remark in the language
						// keyed by MULTILANG_API_RESPONSE_2_LETTERS, falling back to its "en"
						// text.
						if(json_response.getJSONObject("response").getString("result").equalsIgnoreCase("false")) {
							JSONObject object_deep = json_response.getJSONObject("response").getJSONArray("remark").getJSONObject(0);
							String s = object_deep.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) ? object_deep.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : object_deep.getString("en");
							Toast.makeText(rootView.getContext(), s, Toast.LENGTH_SHORT).show();
						} else {
							// On success the returned code is stored globally, the user is signed
							// in with the MD5 password, and the hosting activity is closed.
							TDPGlobal.code = json_response.getJSONObject("data").getString("code");
							String input_Username = ((EditText)rootView.findViewById(R.id.tbx_guest_signin_Username)).getText().toString();
							String input_Password = ((EditText)rootView.findViewById(R.id.tbx_CreatePassword)).getText().toString();
							String input_Email = ((EditText)rootView.findViewById(R.id.tbx_CreateEmail)).getText().toString();
							TDP.tdpAuthen.authen(input_Username, Utility.md5(input_Password), input_Email, getActivity());
							getActivity().finish();
						}
					} catch(JSONException e) {
						Log.e("PROMOTE ID ERROR : 0x2", e.toString());
					}
				}
			}
			
			@Override
			public void onFail(int requestCode, String msgError) {
				// Failure only dismisses the dialog and logs the message; the user sees no toast.
				if (TDPGlobal.dialog != null) TDPGlobal.dialog.dismiss();
				Log.e("PROMOTE ID ERROR : 0x50", msgError);
			}
		};
	}
}
