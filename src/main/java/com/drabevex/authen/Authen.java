/*
 * Runs a sign-in screen that offers three logins: username and password, a guest login derived
 * from the device ID, and a Facebook OAuth login in a WebView dialog. It also opens register and
 * forgot-password fragments. Every login path first registers result callbacks on ApiAuthen
 * through callBackUserProfileForShowPass, then starts authentication through TDP.tdpAuthen or
 * ApiAuthen.authenWithCode. When a profile arrives, a guest without a saved token goes through a
 * server check and then the PassAuthen fragment. Any other result forwards the profile, account
 * map and tokens through ApiAuthen and closes the activity. onDestroy restores the callback that
 * was registered before this activity took over.
 */
package com.drabevex.authen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.api.ApiAuthen;
import com.drabevex.callback.AuthenButtonBack;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OnCallBackPassAuthen_AccountMapListener;
import com.drabevex.callback.OnCallBackPassAuthen_FacebookAccessToken;
import com.drabevex.callback.OnCallBackPassAuthen_Token;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Encrytor;
import com.drabevex.utility.GetCacheDir;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class Authen extends Activity implements OnClickListener {
	/**
	 * Static, so a listener set through SetauthenWithAuthenCenter is shared by every instance and
	 * is notified from onBackPressed.
	 */
	static AuthenButtonBack authenButtonBack = null;
	LinearLayout facebook_guest_all;

	Button bt_signin_landscape;
	Button bt_signin_gg;
	Button bt_guest;
	EditText username,password;
	ImageView logo1,logo2;

	ConnectivityManager conMgr;
	String user;
	String pass;
	String email = "";
	LinearLayout linearLayout_allAuthun, text_guest;
	/**
	 * Holds the current activity from onCreate onward; loginwithGG uses it as the context for
	 * writing the cached credentials.
	 */
	static Context checkAuthenNative = null;
	TextView bt_regis,bt_fg;
	Button bt_fb;
	String appCode = null;
	
	String facebooklogin = null;
	String guestlogin = null;
	String ggpassport = null;
	
	/**
	 * Tap-counter settings: once hit_times taps have been counted within hit_time_interval ms of
	 * the first tap, the next tap shows the version toast.
	 */
	int hit_times = 7;
	int hit_counter = 0;
	long hit_latest_time = 0;
	int hit_time_interval = 3000; // in mSec
	private ProgressDialog progressDialog;
	
	/**
	 * Filled by the callbacks registered in callBackUserProfileForShowPass and later forwarded to
	 * ApiAuthen or handed to PassAuthen.
	 */
	private AccontMap accountMap;
	private ApiAuthen apiAuthen;
	/**
	 * The callback that was on apiAuthen before this screen replaced it; onDestroy puts it back.
	 */
	private OnCallBackPassAuthen foundCallBackPassAuthen;
	private UserProFile userProFile;
	private ValidateButtonAuthen validateButtonAuthen = null;
	private String facebookToken;
	private String ggToken;
	private String button_next_or_promote; 
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < 16) {
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
		    if (getActionBar() != null) {
			    getActionBar().hide();
			}
		}		
		apiAuthen = new ApiAuthen(this);
		// Captured before any login replaces the callback, so it can be restored on destroy.
		foundCallBackPassAuthen = apiAuthen.getOnCallBackPassAuthen();
		checkAuthenNative = this;
		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		facebooklogin = getIntent().getStringExtra("facebooklogin");
		guestlogin = getIntent().getStringExtra("guestlogin");
		ggpassport = getIntent().getStringExtra("ggpassport");
		setScreen();
		// Published globally; onRestart registers it again if something has cleared it.
		TDPGlobal.checkauthen = this;
} 
	public void onClick(View v){
		int id = v.getId();
		
		//---------------------------LogIN with GG--------------
		if (id == R.id.sing_lanscape) {
			// Both sign-in buttons run the same path; blank or whitespace-only fields only show a
			// toast and no request is made.
			if (username.getText().toString().trim().length() > 0 && password.getText().toString().trim().length() > 0) {
					loadingDialog();	
					loginwithGG();
				}
			else {
				Toast.makeText(getApplicationContext(), "Please enter Usernames or Password", Toast.LENGTH_SHORT).show();
			}
		}else if (id == R.id.authen_gg) {
			if (username.getText().toString().trim().length() > 0 && password.getText().toString().trim().length() > 0) {
					loadingDialog();
					loginwithGG();
				}
			else {
				Toast.makeText(getApplicationContext(), "Please enter Usernames or Password", Toast.LENGTH_SHORT).show();
			}
		}
		//---------------------------LogIN with Guest--------------
		if (id == R.id.authen_guest) {
			loadingDialog();	
			TDPGlobal.TOKEN_SAVED = false;
			loginwithGuest();	
		}else if (id == R.id.button_register) {	
			
			// The form is hidden while the Register fragment covers mainLayout; adding it to the
			// back stack lets back return to the form.
			linearLayout_allAuthun.setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			bundle.putString("regisorforgot","rg");
			 Register fragInfo = new Register();
			 fragInfo.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.mainLayout,fragInfo);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		//---------------------------Forgot Pass --------------
		if (id == R.id.button_forgot) {
			linearLayout_allAuthun.setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			bundle.putString("regisorforgot","fg");
			 Register fragInfo = new Register();
			 fragInfo.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.mainLayout,fragInfo);
			transaction.addToBackStack(null);
			transaction.commit();
		}
		//------------------------Login With Facebook-------------
			else  if (id == R.id.authen_facebook) {
				callBackUserProfileForShowPass();
				authenFacebook();	
		}
		// Repeated taps within the interval show the SDK version
		if (hit_latest_time == 0) {
			hit_latest_time = System.currentTimeMillis();
		}
		if (hit_latest_time + hit_time_interval > System.currentTimeMillis()) {
			if (hit_counter == hit_times) {
				hit_counter = 0;
				hit_latest_time = 0;
				Toast.makeText(getBaseContext(), getResources().getString(R.string.gg_sdk_ver), Toast.LENGTH_SHORT).show();
			}else {
				hit_counter++;
			}
		}else {
			// A tap after the window has passed only resets the counter; the next tap starts a new
			// window.
			hit_counter = 0;
			hit_latest_time = 0;
		}
	}
	/**
	 * Asks the check-button endpoint about this guest UID and app. On a "true" result it opens
	 * PassAuthen with the profile data; any other result, or a JSON error, leaves the screen as it
	 * is.
	 */
	private void loginToPassAuthen(final String codeName,final String uID ,
			final String userName,final String avartarURL,final String accountType
			,final String profileURL,final String userInfo) {

		OnConnectAPIListener connectAPIListener = new OnConnectAPIListener() {

			@Override
			public void onSuccess(int requestCode, String response) {
				
				// The loading dialog is closed before parsing, so it disappears even when the
				// response is not usable.
				if(TDPGlobal.dialog  != null) {
					if (TDPGlobal.dialog.isShowing()) {
						TDPGlobal.dialog.dismiss();
					}
				}
				try {
					
					JSONObject jsonObject = new JSONObject(response);
					String apiResult = (jsonObject.getJSONObject("response").getString("result"));
					
					if (apiResult.equalsIgnoreCase("true")) {
						
						// The server's isShow value is passed straight to PassAuthen through
						// button_next_or_promote.
						button_next_or_promote = jsonObject.getJSONObject("data").getString("isShow");
						
						// The fragment receives the stored profile, account map and both tokens as
						// they stand when the response arrives; values that arrive later are not
						// included.
						linearLayout_allAuthun.setVisibility(View.GONE);
						
						Bundle bundle = new Bundle();
						bundle.putString("codeName", codeName);
						bundle.putString("uID",uID);
						bundle.putString("userName", userName);
						bundle.putString("accountType", accountType);
						bundle.putString("profileURL", profileURL);
						bundle.putString("userInfo", userInfo);
						bundle.putSerializable("USER_PROFILE", userProFile);
						bundle.putSerializable("ACCOUNT_MAP", accountMap);
						bundle.putString("FACEBOOK_TOKEN", facebookToken);
						bundle.putString("GG_TOKEN", ggToken);
						
						PassAuthen fragInfo = new PassAuthen();
						fragInfo.setArguments(bundle);
						fragInfo.apiAuthen = apiAuthen;
						fragInfo.button_next_or_promote = button_next_or_promote;
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.mainLayout, fragInfo);
						transaction.addToBackStack(null);
						transaction.commit();
					}
				
				
					
				} catch (JSONException e) {
					Log.e("Check Promote", e.toString());
				}
			}	
			@Override
			public void onFail(int requestCode, String msgError) {
					Log.e("Login With Guest Failed", msgError);
			}
		};
		
		String strServer = String.format("http://api.company.example/PromoteID/doGetCheckButton?GuestUID=%s&AppID=%s", uID, TDPGlobal.APP_ID);
		ConnectAPI connectAPI = new ConnectAPI(strServer,
							   null,
							   5678,
							   connectAPIListener,
							   getApplicationContext());
		connectAPI.startExecute();
	}	
	
	private void listener(){
		bt_signin_landscape.setOnClickListener(this);
		bt_signin_gg.setOnClickListener(this);
		bt_guest.setOnClickListener(this);
		bt_fb.setOnClickListener(this);
		bt_regis.setOnClickListener(this);
		bt_fg.setOnClickListener(this);
		// The two containers are registered only so that taps on empty space count toward the
		// hidden version toast.
		findViewById(R.id.mainLayout).setOnClickListener(this);
		findViewById(R.id.linearLayout).setOnClickListener(this);
	} 
	
	private void starLinkWithBrowser(String Url){
		Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(Url));
		startActivity(browserIntent);
	}
	/**
	 * Shows a blocking progress dialog only when a network is connected; otherwise it shows a
	 * toast. Either way the caller continues and starts the login.
	 */
	private void loadingDialog(){
		if (ChkConnection(conMgr.getActiveNetworkInfo()) == true) {
			TDPGlobal.dialog = new ProgressDialog(Authen.this);
			TDPGlobal.dialog.setMessage("Loading..");
			TDPGlobal.dialog.setCancelable(false);	
			TDPGlobal.dialog.setInverseBackgroundForced(false);
			TDPGlobal.dialog.show();
		}else {
			Toast.makeText(this,"No internet connection, please check your network.", 
				Toast.LENGTH_SHORT).show();
		}
	}

	private void findWidgets(){
		bt_signin_landscape = (Button)findViewById(R.id.sing_lanscape);
		bt_signin_gg = (Button)findViewById(R.id.authen_gg);
		bt_guest = (Button)findViewById(R.id.authen_guest);
		username = (EditText) findViewById(R.id.editText_userName);
		password = (EditText) findViewById(R.id.editText_password);
		linearLayout_allAuthun = (LinearLayout) findViewById(R.id.linearLayout);
		text_guest = (LinearLayout) findViewById(R.id.text_guest);
		facebook_guest_all = (LinearLayout) findViewById(R.id.facebook_guest_all);
		bt_regis = (TextView) findViewById(R.id.button_register);
		bt_fg = (TextView) findViewById(R.id.button_forgot);
		bt_fb = (Button) findViewById(R.id.authen_facebook);
	}
	
	private void setScreen(){
		ShowScreen();
	}
	
	@SuppressWarnings("deprecation")
	private void ShowScreen(){
		// Widgets must be looked up before listener() attaches click handlers, or those calls
		// would fail on null fields.
		setContentView(R.layout.activity_authen);
		findWidgets();
		listener();

		int orientation = getResources().getConfiguration().orientation;
	
		// In landscape only the sing_lanscape button is visible and the text fields get fixed
		// sizes with alternate backgrounds.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			logo1 = (ImageView) findViewById(R.id.imageView_logo1);
			logo2 = (ImageView) findViewById(R.id.ImageView_logo2);
		    bt_signin_landscape = (Button)findViewById(R.id.sing_lanscape);
		    bt_signin_landscape.setVisibility(View.VISIBLE);
		    bt_signin_gg = (Button)findViewById(R.id.authen_gg);
		    bt_signin_gg.setVisibility(View.GONE);
			    
			    float pixels = 180.0f;
			    float pixelsHeight = 45.0f;
			    float scale = getResources().getDisplayMetrics().density;
			    // Converts dp to pixels with rounding; at density 2.0 the width is 180 × 2 + 0.5 =
			    // 360.5, so 360 px, and the height is 90 px.
			    int px = (int) (pixels * scale + 0.5f);
			    int pxHeight = (int) (pixelsHeight * scale + 0.5f);
			    		
			    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(px , pxHeight);
			    
			    username.setLayoutParams(lparams);
			    password.setLayoutParams(lparams);
			    username.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_username2));
			    password.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_password2));
			    
				// A nonzero ClassRegis keeps the form hidden, matching onBackPressed, which shows
				// it again while that value is nonzero.
				if (DetechClass.ClassRegis != 0) {
					linearLayout_allAuthun.setVisibility(View.GONE);
				
				}	
		}
		else {
			bt_signin_landscape = (Button)findViewById(R.id.sing_lanscape);
		    bt_signin_gg = (Button)findViewById(R.id.authen_gg);
		}
		validateButtonAuthen = new ValidateButtonAuthen(this);
			// Prefills the fields from the values loginwithGG cached; the password is decrypted
			// with TDP.en.
			username.setText(GetCacheDir.readAllCachedText(this,"GGPassport_Username.txt"));
			try {
				password.setText(Encrytor.decrypt(TDP.en, GetCacheDir.readAllCachedText(this,"GGPassport_Password.txt")));
			} catch (Exception e) {
				// no password kept yet
			}
	}		
	
	/**
	 * The server receives only the MD5 of the password. The plain text is encrypted and cached
	 * only to prefill the field next time.
	 */
	public void loginwithGG(){
		user = username.getText().toString();
		pass = password.getText().toString();
		pass = Utility.md5(pass);
		
		// Callbacks must be set before authen starts, or the result would reach the previous
		// listener.
		callBackUserProfileForShowPass();
		GetCacheDir.writeAllCachedText(checkAuthenNative, "GGPassport_Username.txt",user);
		try {
			// A failure to encrypt or cache is only printed; the login still goes ahead.
			GetCacheDir.writeAllCachedText(checkAuthenNative, "GGPassport_Password.txt",Encrytor.encrypt(TDP.en, password.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		TDP.tdpAuthen.authen(user, pass, email,getApplicationContext());
	}
	
	/**
	 * Replaces all four ApiAuthen callbacks. The account map and the GG token are only stored in
	 * fields; the profile callback decides whether to show PassAuthen or to forward everything and
	 * close.
	 */
	public void callBackUserProfileForShowPass(){
		
			apiAuthen.setOnCallBackPassAuthen(new OnCallBackPassAuthen() {
						
						@Override
						public void onAuthenSuccess(UserProFile userProFile) {
							Authen.this.userProFile = userProFile;
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

							// The guest check applies when the account type equals "@gt", the
							// suffix loginwithGuest adds to the device ID, and no token is saved.
							if ((userProFile != null && userProFile.getAccountType().toString().equalsIgnoreCase("@gt"))
									&& !TDPGlobal.TOKEN_SAVED) {
								loginToPassAuthen(userProFile.getCodeName(), 
						  			userProFile.getUID(), 
						  			userProFile.getUserName(), 
						  			userProFile.getAvartarURL(), 
						  			userProFile.getAccountType(), 
						  			userProFile.getProfileURL(), 
						  			userProFile.getUserInfo());
							}else{
								// Each item is forwarded only if its callback already filled it
								// before the profile arrived.
								if (Authen.this.userProFile != null) {
									apiAuthen.sendUserProfile(Authen.this.userProFile);
								}
								
								if (Authen.this.accountMap != null) {
									apiAuthen.sendAccountMap(Authen.this.accountMap);
								}
								
								if (Authen.this.facebookToken != null) {
									apiAuthen.sendFacebookToken(Authen.this.facebookToken);
								}
								
								if (Authen.this.ggToken != null) {
									apiAuthen.sendGGToken(Authen.this.ggToken);
								}
								// Closing the activity triggers onDestroy, which restores the
								// earlier callbacks.
								finish();
							}
							
					}
						@Override
						public void onAuthenFailure(String reason) {
							
						}
					});
			
			apiAuthen.setOnCallBackPassAuthen_AccountMap(new OnCallBackPassAuthen_AccountMapListener() {
						
				@Override
				public void onAuthenSuccess(AccontMap accontMap) { 
					Authen.this.accountMap = accontMap;
				}
					
				@Override
				public void onAuthenFailure(String reason, Boolean isTokenInvalid) {
					
				}
			});
			
		// Both outcomes forward whatever token string is given to ApiAuthen; nothing is kept in
		// this activity.
		apiAuthen.setOnCallBackPassAuthen_FacebookAccessToken(new OnCallBackPassAuthen_FacebookAccessToken() {
			
			@Override
			public void onSuccess(String facebookAccessToken) {
				apiAuthen.sendFacebookToken(facebookAccessToken);
			}
				
			@Override
			public void onFailure(String facebookAccessToken) {
				apiAuthen.sendFacebookToken(facebookAccessToken);
			}
		});
					
		// Success and failure both store the value, so ggToken holds the last one reported.
		apiAuthen.setOnCallBackPassAuthen_Token(new OnCallBackPassAuthen_Token() {
						
				@Override
				public void onSuccess(String ggToken) {
					Authen.this.ggToken = ggToken;
				}
					
				@Override
				public void onFailure(String ggToken) {
					Authen.this.ggToken = ggToken;
				}
			});
	}
	
	public void loginwithGuest(){
		String gdeviceID = Utility.getDeviceID(getApplicationContext());
		// The guest username and password both come from the device ID, so the same device always
		// produces the same credentials.
		String gusername = gdeviceID + "@" + "gt";
		// The secret key is mixed in before hashing, and only the MD5 result is sent.
		String gpassword = gdeviceID + "|" + TDPGlobal.SECRET_KEY;
		gpassword = Utility.md5(gpassword);
		String gemail = "";
		callBackUserProfileForShowPass();
		TDP.tdpAuthen.authen(gusername, gpassword, gemail,getApplicationContext());
	}
	
	public void SetauthenWithAuthenCenter(AuthenButtonBack authenButtonBack) {
		Authen.authenButtonBack = authenButtonBack;
	}
	
	@SuppressLint("ShowToast")
	@Override
	public void onBackPressed() {
		// The listener is told about every back press before any state below is checked.
		if(authenButtonBack != null){
			authenButtonBack.ButtonBack("black");
		}
		// The nested checks choose which step to undo. A nonzero ClassRegis only shows the form
		// again. When the ClassPassAuthen preference is set, a set ClassChangePass is removed
		// first; otherwise ClassEditProfile equal to 9 is reset. Only when neither applies is the
		// form shown and ClassPassAuthen removed.
		if (DetechClass.ClassRegis != 0) {
			linearLayout_allAuthun.setVisibility(View.VISIBLE);
		}
		else if (!Utility.loadSavedPreferences(this,"ClassPassAuthen").isEmpty()){
			if(!Utility.loadSavedPreferences(this,"ClassChangePass").isEmpty()){
				Utility.removeSavedPreferences(this,"ClassChangePass");
			}
			else if(!Utility.loadSavedPreferences(this,"ClassPassAuthen").isEmpty()){
				if (DetechClass.ClassEditProfile == 9) {
					DetechClass.ClassEditProfile = 0;
				}

				else if (!Utility.loadSavedPreferences(this,"ClassPassAuthen").isEmpty()){
					// With ClearToken at 9, the saved fields are emptied and the cache is trimmed
					// before the form returns, so no previous credentials are prefilled.
					if (DetechClass.ClearToken == 9) {
						clearText();
						new GetCacheDir();
						GetCacheDir.trimCache(getApplicationContext());
						DetechClass.ClearToken = 0;
					}
					linearLayout_allAuthun.setVisibility(View.VISIBLE);
					Utility.removeSavedPreferences(this,"ClassPassAuthen");
				}
			}					
		}
		// Always runs last, so back still pops the fragment back stack or finishes the activity
		// after the flags are updated.
		super.onBackPressed();
	}
	
	private void clearText(){
		username.setText("");
		password.setText("");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (TDPGlobal.checkauthen == null) {
			TDPGlobal.checkauthen = this;
		}
	}

	@Override 
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the earlier profile callback and clears the other three, so later results do
		// not reach this destroyed activity.
		apiAuthen.setOnCallBackPassAuthen(foundCallBackPassAuthen);
		apiAuthen.setOnCallBackPassAuthen_AccountMap(null);
		apiAuthen.setOnCallBackPassAuthen_FacebookAccessToken(null);
		apiAuthen.setOnCallBackPassAuthen_Token(null);
	}
	/**
	 * Returns true only when network info exists and reports both connected and available; a null
	 * value means no network.
	 */
	public boolean ChkConnection(NetworkInfo networkInfo){
		boolean isPass = false;
			if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
				isPass = true;
			}
		return isPass;
	}
	
	private void authenFacebook() { 
		LayoutInflater inflater =getLayoutInflater();
		View customView = inflater.inflate(R.layout.webview_authenfacebook, null);
		final WebView webView = (WebView) customView.findViewById(R.id.webView_facebook);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("Please wait Loading...");
		final Dialog customDialog = new Dialog(
				this,R.style.CustomDialog);
		customDialog.setContentView(customView);
		customDialog.show();
		// Cookies are cleared first so the dialog does not reuse an earlier session's cookies.
		CookieManager.getInstance().removeAllCookie();
		webView.loadUrl("https://www.facebook.com/v2.2/dialog/oauth/?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=http://auth.company.example/Authenticate_V3/FacebookGateWay.aspx&state=First$"
				+ TDPGlobal.APP_ID + "$$$$TheEnd.aspx&scope=email,user_friends&display=popup");
		// The client is set after loadUrl; its callbacks handle the pages that follow and the
		// redirect back to the gateway.
		webView.setWebViewClient(new WebViewClient() {

		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            if(url.startsWith("https://mbasic")){
		             webView.stopLoading();
		            }
		            pd.show();
		            // Returning false lets the WebView load the URL itself; the progress dialog is
		            // shown for each navigation.
		            return false;

		        }
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                
	                if (pd.isShowing()) {
						pd.dismiss();
	                }
	                setProgressBarIndeterminateVisibility(false);
	                // Only pages under redirectURI2 carry the results; all other pages just close
	                // the progress dialog.
	                if (url.startsWith(TDPGlobal.redirectURI2)) {
					Uri uri = Uri.parse(url);
	                // Once appCode has been set, even to an empty string, later redirect pages are
	                // ignored for this activity.
	                if (Authen.this.appCode == null){
	                	// The FBATcode parameter, if present, is stored and passed to ApiAuthen as
	                	// the Facebook token.
	                	String FBC = uri.getQueryParameter("FBATcode");
	                	 appCode = getQueryString(uri.toString());
	                	 if (FBC != null && !FBC.isEmpty()){
	                		 setFBT(FBC);
	                	 }
	                	 // The dialog closes only after a non-empty code is passed to
	                	 // authenWithCode; with an empty code it stays open.
	                	 if (appCode != null && !appCode.isEmpty()) {
	                		 apiAuthen.authenWithCode(appCode);
             	            customDialog.dismiss();
	                	 }               	            
	                  }
	                }
	            }
		 });
	        
	}
	private void setFBT(String facebookAccessToken) {
		facebookToken = facebookAccessToken;
		apiAuthen.setFBT(facebookAccessToken);
	}
	public String getQueryString(String url) {
    	String ResultCode = "";
    	int n = url.indexOf("=");
    	int y = url.indexOf("&");
    	ResultCode = url.substring((n+1), y);
    	return ResultCode;
    }
	
}
