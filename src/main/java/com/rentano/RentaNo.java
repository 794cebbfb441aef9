package com.rentano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.rentano.Connection.APIConnection;
import com.rentano.Connection.APIList;
import com.rentano.Listener.ConnectionListener;
import com.rentano.Listener.OnRequestDeductCoin;

import org.json.JSONException;
import org.json.JSONObject;

public class RentaNo extends Activity {

	private ProgressDialog progressDialog;
	private Boolean doubleBackToExitPressedOnce = false;
	/**
	 * These fields are static, so values set through the setters on any instance are the ones a
	 * newly created activity reads. The setters must run before the activity starts.
	 */
	private static String TOKEN;
	
	private static String COIN;
	private static String AVATAR;
	private static String USER_ID;
	private static String USERNAME;
	private static String OTHER;
	private static String REF_ID;
	private static String APP_ID;
	private static String APP_SECRET;
	private static String IP_ADDRESS;
	private static OnRequestDeductCoin onRequestDeductCoin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rentano);
		ConnectionListener connectionListener = new ConnectionListener() {			
			@Override
			public void onSuccess(String response) {
				// The spinner is closed first in both callbacks, so it never stays over the error
				// dialog or the loaded screen.
				if(progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The screen is shown only when both response.result and data.isvalid equal
					// "true", ignoring case. Any other value shows the server's remark, and a
					// missing key ends in the JSONException branch.
					if(jsonObject.getJSONObject("response").getString("result").equalsIgnoreCase("true")){
						if(jsonObject.getJSONObject("data").getString("isvalid").equalsIgnoreCase("true")){
							setScreen(getResources().getConfiguration().orientation);
						} else{
							DialogError(getResources().getString(R.string.progress_dialog), jsonObject.getJSONObject("response").getString("remark"));
						}
					} else{
						DialogError(getResources().getString(R.string.progress_dialog), jsonObject.getJSONObject("response").getString("remark"));
					}
					
				} catch (JSONException e) {
					DialogError(getResources().getString(R.string.progress_dialog), e.toString());
				}
			}

			@Override
			public void onFailure(String response) {
				if(progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
				DialogError(getResources().getString(R.string.progress_dialog), response);
			}			
		};
		ProgressDialog();
		// Every screen waits on this token check. APP_ID and TOKEN must already be set, or the
		// request is built from null values.
		APIConnection apiConnection = new APIConnection(String.format(APIList.VALIDATE_TOKEN, APP_ID, TOKEN), null, connectionListener, RentaNo.this);
		apiConnection.startExecute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_rentano, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onBackPressed() {
        // A second press within the 2000 ms window below closes the activity. A first press only
        // arms the flag and shows the toast.
        if (doubleBackToExitPressedOnce) {
            super.finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

        // Reset the exit flag after two seconds
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                doubleBackToExitPressedOnce = false;                       

            }
        }, 2000);
    }
	
	/**
	 * This runs only when the manifest declares that the activity handles orientation changes
	 * itself. Once the token check has shown a fragment, it swaps in the one matching the new
	 * orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (getFragmentManager().findFragmentById(R.id.fragment) != null) {
	        setScreen(newConfig.orientation);
	    }
	}
	
	private void ProgressDialog(){
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.progress_dialog), getResources().getString(R.string.please_wait), false);
	}
	
	private void DialogError(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setTitle(title)
				.setCancelable(false)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int id) {
					}
				});				
		AlertDialog alert = builder.show();
		// The message view exists only after the dialog is shown, so centering has to follow
		// show().
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}
	
	public void setScreen(int orientation) {
		// A new fragment is built each time and gets its own copy of every parameter, so values
		// changed later do not reach a fragment already on screen.
		FragmentTransaction fragmentTran = getFragmentManager().beginTransaction();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			fragment_deduct_coin_landscape dc = new fragment_deduct_coin_landscape();
			dc.COIN = COIN;
			dc.AVATAR = AVATAR;
			dc.USER_ID = USER_ID;
			dc.USERNAME = USERNAME;
			dc.OTHER = OTHER;
			dc.TOKEN = TOKEN;
			dc.APP_ID = APP_ID;
			dc.REF_ID = REF_ID;
			dc.APP_SECRET = APP_SECRET;
			dc.IP_ADDRESS = IP_ADDRESS;
			dc.onRequestDeductCoin = onRequestDeductCoin;
			fragmentTran.replace(R.id.fragment, dc)
					.commit();
		} else{
			fragment_deduct_coin_portrait dc = new fragment_deduct_coin_portrait();
			dc.COIN = COIN;
			dc.AVATAR = AVATAR;
			dc.USER_ID = USER_ID;
			dc.USERNAME = USERNAME;
			dc.OTHER = OTHER;
			dc.TOKEN = TOKEN;
			dc.APP_ID = APP_ID;
			dc.REF_ID = REF_ID;
			dc.APP_SECRET = APP_SECRET;
			dc.IP_ADDRESS = IP_ADDRESS;
			dc.onRequestDeductCoin = onRequestDeductCoin;
			fragmentTran.replace(R.id.fragment, dc)
					.commit();
		}
	}
	
	public void setReferenceID(String REF_ID, String OTHER) {
		this.REF_ID = REF_ID;
		this.OTHER = OTHER;
	}
	
	public void setRequireParameters(String TOKEN, String APP_ID, String APP_SECRET, String IP_ADDRESS) {
		// The token is trimmed before use, so a null token throws here.
		this.TOKEN = TOKEN.trim();
		this.APP_ID = APP_ID;
		this.APP_SECRET = APP_SECRET;
		this.IP_ADDRESS = IP_ADDRESS;
	}
	
	public void setUserProfile(String USER_ID, String USERNAME, String COIN, String AVATAR) {
		this.COIN = COIN;
		this.AVATAR = AVATAR;
		this.USER_ID = USER_ID;
		this.USERNAME = USERNAME;
	}	
	
	public void setRequestDeductCoin(OnRequestDeductCoin onRequestDeductCoin){
		this.onRequestDeductCoin = onRequestDeductCoin;
	}

}
