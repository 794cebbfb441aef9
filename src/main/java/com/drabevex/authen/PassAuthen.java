/*
 * Shows a confirmation screen for an account that has just signed in, then either forwards the
 * collected login data and closes the host activity, or offers to promote the account.
 * onCreateView reads everything from the fragment arguments first, then looks up the widgets,
 * attaches listeners and fills the labels, so getData and findWidgets must run before setView. The
 * next-step row is only made visible when button_next_or_promote says so. The promote button opens
 * a dialog that replaces this fragment in mainLayout with either RegisterNative or
 * PromoteID_Login, passing on uID and userName.
 */
package com.drabevex.authen;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.api.ApiAuthen;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;

public class PassAuthen extends Fragment implements View.OnClickListener {

	private View rootView = null;
	private Button btnNextStep;
	private TextView txtuid;
	private TextView txtcodename;
	private TextView txtusername;
	protected ApiAuthen apiAuthen;
	private Button btn_PromoteID;
	/**
	 * Read only as a text flag in onCreateView; null or any value other than "true" (ignoring
	 * case) leaves the next-step row as the layout defines it.
	 */
	protected String button_next_or_promote;

    /**
     * These three, with userProFile and accountMap, come from the arguments and are forwarded by
     * SendAuthenData only when non-null.
     */
    private String facebookToken;
    private String userInfo;
    private String ggToken;

    private UserProFile userProFile;
    private AccontMap accountMap;

    private String codeName;
    private String profileURL;
    /*
     * เลขตัวเด้ง ค่าของผู้ใช้
     */
    private String uID;
    private String accountType;
    /*
     * username
     */
    private String userName;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Marks this screen as reached, both in stored preferences under ClassPassAuthen and in
		// the DetechClass static field, before any view work happens.
		Utility.savePreferences(getActivity(), "ClassPassAuthen", "1");
		DetechClass.ClassPassAuthen = 9;

		rootView = inflater.inflate(R.layout.layout_pass_authen, container,
				false);

        // Arguments are a precondition: if getArguments returns null, the first getSerializable
        // call throws.
        Bundle bundle = getArguments();
        userProFile = (UserProFile) bundle.getSerializable("USER_PROFILE");
        accountMap = (AccontMap) bundle.getSerializable("ACCOUNT_MAP");
        facebookToken = bundle.getString("FACEBOOK_TOKEN");
        userInfo = bundle.getString("userInfo");
        ggToken = bundle.getString("GG_TOKEN");

        // Order matters: setView reads uID and userName filled by getData, and uses the widgets
        // found by findWidgets.
        getData();
		findWidgets();
		listener();
		setView();

		if (button_next_or_promote != null) {
			if (button_next_or_promote.equalsIgnoreCase("true")) {
				rootView.findViewById(R.id.ll_NextStep).setVisibility(
						View.VISIBLE);
			}
		}

		return rootView;
	}

	private void getData() {
        Bundle bundle = getArguments();
        codeName = bundle.getString("codeName");
        uID = bundle.getString("uID");
        userName = bundle.getString("userName");
        accountType = bundle.getString("accountType");
        profileURL = bundle.getString("profileURL");
	}

	/**
	 * The dialog is not cancellable, so the user must press a button. The button labelled No is
	 * the positive one and leads to RegisterNative; Yes is the negative one and leads to
	 * PromoteID_Login. Both replace this fragment in mainLayout and add the transaction to the
	 * back stack, so back returns here.
	 */
	private void PromoteID() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				rootView.getContext());
		builder.setMessage(getResources().getString(R.string.PromoteID_PopUp))
				.setTitle("PlayPortal").setCancelable(false)
				.setPositiveButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						RegisterNative fragInfo = new RegisterNative();
						fragInfo.guest_id = uID;
						fragInfo.guest_username = userName;
						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.mainLayout, fragInfo,
								"PromoteID_NO");
						transaction.addToBackStack("PromoteID_NO");
						transaction.commit();
					}
				}).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

                        PromoteID_Login fragInfo = new PromoteID_Login();
                        // PromoteID_Login receives the guest values through static fields, so they
                        // are shared by every instance of that class and must be set before it
                        // creates its view.
                        PromoteID_Login.guest_id = uID;
                        PromoteID_Login.guest_username = userName;
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.mainLayout, fragInfo, "PromoteID_YES");
                        transaction.addToBackStack("PromoteID_YES");
                        transaction.commit();
					}
				});
		// The message view can only be found once the dialog has been shown; it is then centred.
		AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}

	private void findWidgets() {

		btnNextStep = (Button) rootView.findViewById(R.id.button_nextstep);
		txtuid = (TextView) rootView.findViewById(R.id.textView_uid);
		txtusername = (TextView) rootView.findViewById(R.id.textView_username);
		btn_PromoteID = (Button) rootView.findViewById(R.id.btn_PromoteID);
	}

	private void listener() {

		btnNextStep.setOnClickListener(this);
		btn_PromoteID.setOnClickListener(this);
	}

	private void setView() {

		txtuid.setText("CusNo : " + uID);
		txtusername.setText(userName);
	}

	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.button_nextstep) {
			SendAuthenData();
			// Sending starts before the host activity is finished, so every forwarding call is
			// made while this screen is still attached.
			getActivity().finish();
		} else if (id == R.id.btn_PromoteID) {
			PromoteID();
		}
	}

    /**
     * Forwards each piece only when it was supplied. For example, a bundle holding only
     * USER_PROFILE and GG_TOKEN results in exactly two calls: sendUserProfile, then sendGGToken.
     */
    private void SendAuthenData(){
        if (userProFile != null) {
            apiAuthen.sendUserProfile(userProFile);
        }
        if (accountMap != null) {
            apiAuthen.sendAccountMap(accountMap);
        }
        if (facebookToken != null) {
            apiAuthen.sendFacebookToken(facebookToken);
        }
        if (ggToken != null) {
            apiAuthen.sendGGToken(ggToken);
        }
    }
}
