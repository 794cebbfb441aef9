/*
 * Registration and password-recovery fragment for the Authen login screen. It draws each step into
 * one FrameLayout by swapping layouts, and keeps username, password and mobile in fields because
 * later asynchronous steps read them. Each flow first sets all its ApiRegisterAuthen callbacks,
 * then makes the first request; each success callback makes the next request or shows the next
 * screen, and any failure shows the server's message as a toast and stops. Back returns to
 * Authen's login group by popping the back stack, so the fragment must have been added with
 * addToBackStack.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.GetAll.DataForgotPassRequest;
import com.drabevex.GetAll.DataForgotPassRequestChecking;
import com.drabevex.GetAll.DataProfile_Register;
import com.drabevex.GetAll.DataProfile_Register_OTP;
import com.drabevex.api.ApiRegisterAuthen;
import com.drabevex.callback.OnCallBackForgot_Password_Request;
import com.drabevex.callback.OnCallBackForgot_Password_Request_Checking;
import com.drabevex.callback.OnCallBackForgot_Password_Reset;
import com.drabevex.callback.OnCallBackRegister_Active_OTP;
import com.drabevex.callback.OnCallBackRegister_Checking_Username;
import com.drabevex.callback.OnCallBackRegister_Mobile_Activation_Register;
import com.drabevex.callback.OnCallBackRegister_Request_OTP;
import com.drabevex.tdpsdk.R;
import com.drabevex.variable.DetechClass;

/**
 * Registration ("regisorforgot" = "rg") and password recovery ("fg") on the native login screen.
 * Registration checks the username, then registers by e-mail, or by mobile number followed by the OTP
 * request and its activation; then it signs in with the new account. Recovery checks username and mobile
 * number, requests the OTP, and resets the password with the OTP the user types.
 */
public class Register extends Fragment {

	/**
	 * The one container every step is drawn into; findViewById on it always searches the step now
	 * shown.
	 */
	private FrameLayout root;
	private ApiRegisterAuthen apiRegister;
	private String username, password, mobile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set to 1 while this view exists and back to 0 in onDestroyView.
		DetechClass.ClassRegis = 1;
		root = new FrameLayout(getActivity());
		apiRegister = new ApiRegisterAuthen(getActivity());
		// getArguments() must not be null. Any value but "fg", including a missing one, opens
		// registration.
		if ("fg".equals(getArguments().getString("regisorforgot"))) {
			showForgot();
		} else {
			showRegister();
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		DetechClass.ClassRegis = 0;
		super.onDestroyView();
	}

	private View show(int layout) {
		// Clearing first means the previous step's fields are gone, so an id reused by two layouts
		// always finds the current one. With attachToRoot true, inflate returns root itself.
		root.removeAllViews();
		return LayoutInflater.from(getActivity()).inflate(layout, root, true);
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString().trim();
	}

	private void toast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	private void toast(int message) {
		toast(getString(message));
	}

	/** The number with the chosen country's calling code in front of it, without its leading 0. */
	private String mobileNumber(int spinner, int number) {
		String country = ((Spinner) root.findViewById(spinner)).getSelectedItem().toString();
		// Keeps only the digits of the chosen country entry and drops leading zeros from the typed
		// number: an entry holding "+66" and "0812345678" give "66812345678".
		return country.replaceAll("[^0-9]", "") + text(number).replaceFirst("^0+", "");
	}

	private void countries(int spinner) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.RegisterNative_CountryList, android.R.layout.simple_spinner_item);
		((Spinner) root.findViewById(spinner)).setAdapter(adapter);
	}

	/** Back to the login group. */
	private void back() {
		((Authen) getActivity()).linearLayout_allAuthun.setVisibility(View.VISIBLE);
		// Assumes this fragment was put on the back stack when shown; the login group made visible
		// above is what remains.
		getFragmentManager().popBackStack();
	}

	// ---- registration ----

	private void showRegister() {
		View view = show(R.layout.authen_regis);
		countries(R.id.spinner);
		view.findViewById(R.id.btn_Cancel_create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		view.findViewById(R.id.btn_Submit_create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRegister();
			}
		});
	}

	private void submitRegister() {
		username = text(R.id.editText_Username);
		password = text(R.id.editText_pass);
		// The radio button picks the mode; the unused one of email and mobile is sent as "".
		final boolean byMobile = ((RadioButton) root.findViewById(R.id.rbt_create_phone)).isChecked();
		final String email = byMobile ? "" : text(R.id.edt_create_email);
		mobile = byMobile ? mobileNumber(R.id.spinner, R.id.editText_phonenumber) : "";
		// Checks run in this order and the first failing one shows its toast and stops; no request
		// is made then.
		if (username.isEmpty()) {
			toast(R.string.username_cannot_be_null);
		} else if (password.isEmpty()) {
			toast(R.string.password_cannot_be_null);
		} else if (!password.equals(text(R.id.editText_editText_passcon))) {
			toast(R.string.password_not_match);
		} else if (!byMobile && email.isEmpty()) {
			toast(R.string.please_enter_your_email);
		} else if (byMobile && text(R.id.editText_phonenumber).isEmpty()) {
			toast(R.string.please_enter_your_mobile_phone_number);
		} else {
			// Both callbacks must be set before the check at the end starts the chain: username
			// check, then registration, then either the OTP steps or sign-in.
			apiRegister.setCallBackRegister_Available_Username_Checking(new OnCallBackRegister_Checking_Username() {
				@Override
				public void onSuccess(String message) {
					// The last argument names the mode the server should register by.
					apiRegister.Register_Available_Mobile_Activation_Register(username, password, email, mobile,
							byMobile ? "mobile" : "email");
				}

				@Override
				public void onFail(String message) {
					toast(message);
				}
			});
			apiRegister.setCallBackRegister_Mobile_Activation_Register(new OnCallBackRegister_Mobile_Activation_Register() {
				@Override
				public void onSuccess(DataProfile_Register profile) {
					if (byMobile) {
						requestOtp(profile.getUid());
					} else {
						signIn();
					}
				}

				@Override
				public void onFail(String message) {
					toast(message);
				}
			});
			apiRegister.Register_Available_Username_Checking(username);
		}
	}

	private void requestOtp(String uid) {
		apiRegister.setOnCallBackRegister_Request_OTP(new OnCallBackRegister_Request_OTP() {
			@Override
			public void onSuccess(final DataProfile_Register_OTP otp) {
				showOtp(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The OTP is read when submit is pressed, from the field on the OTP layout
						// that show() just put in place.
						apiRegister.Register_Available_OTP_Active(otp.getUid(), otp.getRefcode(), text(R.id.editText_OTP));
					}
				}, otp.getRefcode());
			}

			@Override
			public void onFail(String message) {
				toast(message);
			}
		});
		apiRegister.setOnCallBackRegister_Active_OTP(new OnCallBackRegister_Active_OTP() {
			@Override
			public void onSuccess(String message) {
				signIn();
			}

			@Override
			public void onFail(String message) {
				toast(message);
			}
		});
		// The callbacks are set just above, so any answer finds them; the third argument is sent
		// empty.
		apiRegister.Register_Available_apiAuthun_Register_Mobile_Activation_Request(uid, mobile, "");
	}

	/** The OTP step: shows the number and reference code; submit sends the code the user types. */
	private void showOtp(View.OnClickListener onSubmit, String refCode) {
		// Shared by both flows: each passes its own submit action, so the same layout serves
		// activation and reset.
		View view = show(R.layout.active_otp);
		((TextView) view.findViewById(R.id.textView_phonenumber)).setText(mobile);
		((TextView) view.findViewById(R.id.textView_RefCode)).setText(refCode);
		view.findViewById(R.id.button_submit_otp).setOnClickListener(onSubmit);
	}

	/** Signs in with the new account through the login screen's own sign-in. */
	private void signIn() {
		Authen authen = (Authen) getActivity();
		// Fills the login screen's fields with the values kept from submitRegister, since this
		// runs later in a callback.
		authen.username.setText(username);
		authen.password.setText(password);
		// Returns to the login group before signing in, so the sign-in runs on the login screen
		// with the fields just set.
		back();
		authen.loginwithGG();
	}

	// ---- password recovery ----

	private void showForgot() {
		View view = show(R.layout.forgot_password);
		countries(R.id.spinner_fg);
		view.findViewById(R.id.btn_cancel_fg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		view.findViewById(R.id.button_submit_fg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForgot();
			}
		});
	}

	private void submitForgot() {
		username = text(R.id.editText_Username_fg);
		// Both fields are checked before any request; an empty one shows its toast and stops.
		if (username.isEmpty()) {
			toast(R.string.username_cannot_be_null);
			return;
		}
		if (text(R.id.editText_phonenumber_fg).isEmpty()) {
			toast(R.string.please_enter_your_mobile_phone_number);
			return;
		}
		// Built only after the empty check, so a country code alone never counts as a number.
		mobile = mobileNumber(R.id.spinner_fg, R.id.editText_phonenumber_fg);
		// Chain: the check requests the OTP, whose answer shows the OTP screen, whose submit sends
		// the reset; all three callbacks are set before the check starts.
		apiRegister.setonCallBackForgot_Password_Request_Checking(new OnCallBackForgot_Password_Request_Checking() {
			@Override
			public void onSuccess(DataForgotPassRequestChecking checked) {
				apiRegister.Forgot_Password_Request(username, mobile);
			}

			@Override
			public void onFail(String message) {
				toast(message);
			}
		});
		apiRegister.setOnCallBackonForgot_Password_Request(new OnCallBackForgot_Password_Request() {
			@Override
			public void onSuccess(final DataForgotPassRequest request) {
				showOtp(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the request's idx, uid, mobile number and reference code along
						// with the OTP typed on the OTP screen.
						apiRegister.Forgot_Password_Reset(request.getIdx(), request.getUid(), request.getMobileno(),
								request.getRefcode(), text(R.id.editText_OTP));
					}
				}, request.getRefcode());
			}

			@Override
			public void onFail(String message) {
				toast(message);
			}
		});
		apiRegister.setonCallBackForgot_Password_Reset(new OnCallBackForgot_Password_Reset() {
			@Override
			public void onSuccess(String message) {
				toast(R.string.password_has_been_reset);
				// After a reset the user goes back to the login group to sign in with the new
				// password.
				back();
			}

			@Override
			public void onFail(String message) {
				toast(message);
			}
		});
		apiRegister.Forgot_Password_Reset_Checking(username, mobile);
	}
}
