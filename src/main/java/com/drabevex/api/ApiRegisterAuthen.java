/*
 * Runs the app's registration, mobile-activation and forgot-password requests through an
 * ApiFunction and hands each parsed result to a listener that the caller registers. Most public
 * methods store their arguments, record the flow kind in checkType and ask for the server time.
 * The time reply arrives at getUnixTime, which usually asks for the user IP, and the IP reply
 * arrives at getIPAddress, which sends the real request with both values attached. Every reply
 * re-enters through the inner CallBack and is routed by request code to a Response method. That
 * method parses the JSON envelope and calls the matching listener's onSuccess or onFail.
 */
package com.drabevex.api;

import android.content.Context;
import android.util.Log;

import com.drabevex.GetAll.DataForgotPassRequest;
import com.drabevex.GetAll.DataForgotPassRequestChecking;
import com.drabevex.GetAll.DataProfile_Register;
import com.drabevex.GetAll.DataProfile_Register_OTP;
import com.drabevex.callback.OnCallBackForgot_Password_Request;
import com.drabevex.callback.OnCallBackForgot_Password_Request_Checking;
import com.drabevex.callback.OnCallBackForgot_Password_Reset;
import com.drabevex.callback.OnCallBackRegister_Active_OTP;
import com.drabevex.callback.OnCallBackRegister_Checking_Username;
import com.drabevex.callback.OnCallBackRegister_Mobile_Activation_Register;
import com.drabevex.callback.OnCallBackRegister_Mobile_Checking;
import com.drabevex.callback.OnCallBackRegister_Request_OTP;
import com.drabevex.callback.OnCallBack_GET_COUNTRY;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.utility.Utility;
import com.drabevex.variable.CheckTypeMethod;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRegisterAuthen {
    /**
     * Prefix for every Log.d call in this class, so the class's log lines can be filtered
     * together.
     */
    private String TAG = "<--------------ApiRegisterAuthen--------------------->";
    /**
     * Built in the constructor with this instance's CallBack, so every network result and failure
     * from it comes back through CallBack.onSuccess or CallBack.onFail.
     */
    private ApiFunction apiFunction;
    private Context mContext;

    public ApiRegisterAuthen(Context mContext) {
        this.mContext = mContext;
        // CallBack is an inner class, so it can read this instance's pending fields and listener
        // fields when results arrive.
        apiFunction = new ApiFunction(new CallBack(), mContext);
    }


    // Step 1 of a request: the server time has arrived, fetch the IP next (or send the checking request directly)
    private void getUnixTime(String response){
        // Branches on the flow started last, because the time reply carries no hint of which
        // request is waiting for it. If checkType matches no branch, the time is dropped and no
        // request follows.
        if(checkType== CheckTypeMethod.check_type_Mobile_Activation_Register){
            // The one-argument getUnixTime extracts the time from the reply, while the no-argument
            // form used by the public methods starts the fetch. The extracted value stays in
            // unixTime until the IP step uses it.
            unixTime  =apiFunction.getUnixTime(response);
            apiFunction.getIPAddress();
        }else if(checkType== CheckTypeMethod.check_type_Mobile_Activation_Request){
            unixTime = apiFunction.getUnixTime(response);
            apiFunction.getIPAddress();
        }else if(checkType== CheckTypeMethod.check_type_Mobile_Activation_OTP){
            unixTime = apiFunction.getUnixTime(response);
            apiFunction.getIPAddress();
        }else if(checkType== CheckTypeMethod.check_type_Forgot_Password_Request){
            unixTime = apiFunction.getUnixTime(response);
            apiFunction.getIPAddress();
        }else if(checkType== CheckTypeMethod.check_type_Forgot_Password_Reset){
            unixTime = apiFunction.getUnixTime(response);
            apiFunction.getIPAddress();
        }else if(checkType== CheckTypeMethod.check_type_Forgot_Password_Reset_Checking){
            unixTime = apiFunction.getUnixTime(response);
            // The reset-checking flow skips the IP fetch. It sends username, mobile number and
            // time as soon as the time arrives, which is why getIPAddress has no branch for it.
            apiFunction.Forgot_Password_Checking(strUsername,strMobileNo,unixTime);
        }
    }

    // Step 2 of a request: the user IP has arrived, send the pending request
    private void getIPAddress(String response){
        // Reached only after getUnixTime asked for the IP, so unixTime is already set for the same
        // flow. The listed fields must still hold the values stored by the public method that
        // started it.
        if(checkType== CheckTypeMethod.check_type_Mobile_Activation_Register){
            ipAddress = apiFunction.getUserIP(response);
            // Sends the fields stored by Register_Available_Mobile_Activation_Register, plus
            // strCountryCode, the fetched IP and the time from the previous step.
            apiFunction.Register_Available_Mobile_Activation_Register(userName, pass, email, mobilePhone, channel, strCountryCode, ipAddress, unixTime);
        }else if(checkType== CheckTypeMethod.check_type_Mobile_Activation_Request){
            ipAddress= apiFunction.getUserIP(response);
            // Uses strUID and strMobileNo stored by
            // Register_Available_apiAuthun_Register_Mobile_Activation_Request.
            apiFunction.Register_Available_apiAuthun_Register_Mobile_Activation_Request(strUID,strMobileNo, ipAddress, unixTime);
        }else if(checkType== CheckTypeMethod.check_type_Mobile_Activation_OTP){
            ipAddress = apiFunction.getUserIP(response);
            // The A-prefixed fields are written only by Register_Available_OTP_Active, so the
            // other flows cannot overwrite them.
            apiFunction.Register_Available_OTP_Active(AstrUID,AstrRefCode,AstrOTP,ipAddress,unixTime);
        }else if(checkType== CheckTypeMethod.check_type_Forgot_Password_Request){
            ipAddress = apiFunction.getUserIP(response);
            // Reuses userName and mobilePhone, the same fields the register flow fills, so the
            // values from whichever flow started last are the ones sent.
            apiFunction.Forgot_Password_Request(userName,mobilePhone,ipAddress,unixTime);
        }else if(checkType== CheckTypeMethod.check_type_Forgot_Password_Reset){
            ipAddress = apiFunction.getUserIP(response);
            // Every argument except the IP and time comes from Forgot_Password_Reset. strUID and
            // strMobileNo are shared with the activation-request and reset-checking flows.
            apiFunction.Forgot_Password_Reset(strIDX,strUID,strMobileNo,strRefCode,strOTP,ipAddress,unixTime);
        }
    }

    /**
     * Static, so one value is shared by every instance of this class. It is written by each
     * flow-starting method and read at the time step, the IP step and in onFail to decide where
     * results and errors go.
     */
    static int checkType;
    /**
     * These fields carry request arguments across the two asynchronous steps between the public
     * call and the outgoing request. Starting another flow before one finishes overwrites them.
     */
    private String pass, mobilePhone, email, userName, ipAddress, unixTime, channel, strCountryCode;
    private String AstrUID, AstrRefCode, AstrOTP, strUsername, strMobileNo, strUID, strOTP, strRefCode, strIDX;

    /**
     * Starts the registration flow: it stores the account details and begins the time, then IP,
     * then request chain. The result reaches the listener set with
     * setCallBackRegister_Mobile_Activation_Register.
     */
    public void Register_Available_Mobile_Activation_Register(String userName, String pass, String email, String mobilePhone, String channel) {
        checkType = CheckTypeMethod.check_type_Mobile_Activation_Register;
        this.userName = userName;
        this.pass = pass;
        this.email = email;
        this.mobilePhone = mobilePhone;
        this.channel = channel;
        // Only starts the chain. The request itself is sent later from getIPAddress once both
        // replies have arrived.
        apiFunction.getUnixTime();
    }

    /**
     * Starts the OTP activation flow with the given uid, reference code and OTP, going through the
     * same time and IP steps.
     */
    public void Register_Available_OTP_Active(String AstrUID, String AstrRefCode, String AstrOTP) {
        checkType = CheckTypeMethod.check_type_Mobile_Activation_OTP;
        this.AstrUID = AstrUID;
        this.AstrRefCode = AstrRefCode;
        this.AstrOTP = AstrOTP;
        apiFunction.getUnixTime();
    }

    /**
     * Sent at once with no time or IP step and without touching checkType. Its reply and its
     * failure are routed by request code alone, so it can run beside a pending flow.
     */
    public void Register_Available_Username_Checking(String username) {
        apiFunction.Register_Available_Username_Checking(username);
    }

    /**
     * Like the username check, this goes straight to ApiFunction, and its result is matched by
     * request code rather than checkType.
     */
    public void Available_Mobile_Number_Checking(String strMobileNo) {
        apiFunction.Available_Mobile_Number_Checking(strMobileNo);
    }

    /**
     * Starts the activation-request flow. Only strUID and strMobileNo are kept for the later
     * request.
     */
    public void Register_Available_apiAuthun_Register_Mobile_Activation_Request(String strUID, String strMobileNo, String strRemark) {
        checkType = CheckTypeMethod.check_type_Mobile_Activation_Request;
        this.strUID = strUID;
        this.strMobileNo = strMobileNo;
        apiFunction.getUnixTime();
    }

    /**
     * Starts the forgot-password request flow; the reply is parsed into a DataForgotPassRequest.
     */
    public void Forgot_Password_Request(String userName, String mobilePhone) {
        checkType = CheckTypeMethod.check_type_Forgot_Password_Request;
        this.userName = userName;
        this.mobilePhone = mobilePhone;
        apiFunction.getUnixTime();
    }

    /**
     * Starts the password reset flow, storing the idx, uid, mobile number, reference code and OTP,
     * typically taken from an earlier forgot-password result.
     */
    public void Forgot_Password_Reset(String strIDX, String strUID, String strMobileNo, String strRefCode, String strOTP) {
        checkType = CheckTypeMethod.check_type_Forgot_Password_Reset;
        this.strIDX = strIDX;
        this.strUID = strUID;
        this.strMobileNo = strMobileNo;
        this.strRefCode = strRefCode;
        this.strOTP = strOTP;
        apiFunction.getUnixTime();
    }

    /**
     * Starts the reset-checking flow, which needs only the time step before sending.
     */
    public void Forgot_Password_Reset_Checking(String strUsername, String strMobileNo) {
        checkType = CheckTypeMethod.check_type_Forgot_Password_Reset_Checking;
        this.strUsername = strUsername;
        this.strMobileNo = strMobileNo;
        apiFunction.getUnixTime();
    }

    /**
     * Direct call with no checkType change. Its reply and its failure are matched by request code
     * and end in onCallBack_GET_COUNTRY.
     */
    public void getCountry() {
        apiFunction.getCountry();
    }

    /**
     * Single listener for every ApiFunction result of this instance. Each request code selects one
     * handler, and codes not listed are ignored.
     */
    private class CallBack implements OnConnectAPIListener {
        @Override
        public void onSuccess(int requestCode, String response) {
            // Each request code is mapped to one parser or chain step. A reply with an unlisted
            // code does nothing, and no listener is called.
            if (requestCode == 33118039) {
                ResponseREGISTER_AVAILABLE_USERNAME_CHECKING(requestCode, response);
            } else if (requestCode == 1001) {
                // Codes 1001 and 1000 are the intermediate time and IP replies. They advance the
                // chain rather than reaching a listener.
                getUnixTime(response);
            } else if (requestCode == 1000) {
                getIPAddress(response);
            } else if (requestCode == 33218739) {
                ResponseREGISTER_Mobile_Activation_Register(requestCode, response);
            } else if (requestCode == 10321809) {
                ResponseREGISTER_Mobile_Number_Checking(requestCode, response);
            } else if (requestCode == 33218700) {
                ResponseMobile_Activation_RequestOTP(requestCode, response);
            } else if (requestCode == 33010700) {
                ResponseMobile_Activation_OTP(requestCode, response);
            } else if (requestCode == 33033700) {
                ResponseMobile_Forgot_Password_Request(requestCode, response);
            } else if (requestCode == 33033722) {
                ResponseMobile_Forgot_Password_Reset(requestCode, response);
            } else if (requestCode == 388833722) {
                ResponseMobile_Forgot_Password_Request_Checking(requestCode, response);
            } else if (requestCode == 1100) {
                Response_Get_Country(requestCode, response);
            }

        }

        @Override
        public void onFail(int requestCode, String msgError) {
            // Every failure first passes a message built from the request code and error text to
            // Utility.ShowMsg, before any listener is told.
            Utility.ShowMsg(mContext, "requestCode : " + requestCode + " msgError : " + msgError);
            // The direct requests are matched by request code first, so their failures never reach
            // the flow listener even while a flow is pending.
            if (requestCode == 33118039) {
                onCallBackRegister_checking_username.onFail(msgError);
            } else if (requestCode == 10321809) {
                onCallBackRegister_Mobile_Checking.onFail(msgError);
            } else if (requestCode == 1100) {
                onCallBack_GET_COUNTRY.onRespone(null);
            } else if (checkType == CheckTypeMethod.check_type_Mobile_Activation_Register) {
                onCallBackRegister_Mobile_Activation_Register.onFail(msgError);
            } else if (checkType == CheckTypeMethod.check_type_Mobile_Activation_Request) {
                onCallBackRegister_Request_OTP.onFail(msgError);
            } else if (checkType == CheckTypeMethod.check_type_Mobile_Activation_OTP) {
                onCallBackRegister_Active_OTP.onFail(msgError);
            } else if (checkType == CheckTypeMethod.check_type_Forgot_Password_Request) {
                onCallBackForgot_Password_Request.onFail(msgError);
            } else if (checkType == CheckTypeMethod.check_type_Forgot_Password_Reset) {
                onCallBackForgot_Password_Reset.onFail(msgError);
            } else if (checkType == CheckTypeMethod.check_type_Forgot_Password_Reset_Checking) {
                onCallBackForgot_Password_Request_Checking.onFail(msgError);
            }

        }
    }

    /**
     * Listener fields start as null and are filled only by the setters below. Handlers call them
     * without a null check, so each one must be set before its request is started.
     */
    private OnCallBackRegister_Checking_Username onCallBackRegister_checking_username;
    private OnCallBackRegister_Mobile_Activation_Register onCallBackRegister_Mobile_Activation_Register;
    private OnCallBackRegister_Mobile_Checking onCallBackRegister_Mobile_Checking;
    private OnCallBackRegister_Request_OTP onCallBackRegister_Request_OTP;
    private OnCallBackRegister_Active_OTP onCallBackRegister_Active_OTP;
    private OnCallBackForgot_Password_Request onCallBackForgot_Password_Request;
    private OnCallBackForgot_Password_Request_Checking onCallBackForgot_Password_Request_Checking;
    private OnCallBackForgot_Password_Reset onCallBackForgot_Password_Reset;
    private OnCallBack_GET_COUNTRY onCallBack_GET_COUNTRY;

    private void ResponseREGISTER_AVAILABLE_USERNAME_CHECKING(int requestCode, String response) {
        // Logs the raw reply under a tag that includes the request code.
        Log.d(TAG+" : "+requestCode  ,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getJSONObject("response").getString("result");
            Log.d(TAG+" : cccc1  " ,result);
            // The result is compared without case, so "true" and "TRUE" both pass. Any other
            // value, such as "false", goes to the remark branch.
            if (result.equalsIgnoreCase("true")) {
                String isvalid = jsonObject.getJSONObject("data").getString("isvalid");
                // The message is read as data.message[0].en, which holds for both an accepted and
                // a rejected username, so the caller gets text either way.
                String message = jsonObject.getJSONObject("data").getJSONArray("message").getJSONObject(0).getString("en");
                Log.d(TAG+" : isvalid  " ,isvalid);
                if (isvalid.equalsIgnoreCase("true")) {
                    Log.d(TAG  ,message);
                    onCallBackRegister_checking_username.onSuccess(message);
                } else {
                    onCallBackRegister_checking_username.onFail(message);
                }
            } else {
                // When result is not true, the text given to onFail comes from
                // response.remark[0].en.
                onCallBackRegister_checking_username.onFail(jsonObject.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString("en"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON, or that lacks any path read above, ends here. The listener
            // gets the exception message instead of server text.
            onCallBackRegister_checking_username.onFail(e.getMessage());
        }

    }

    private void ResponseREGISTER_Mobile_Activation_Register(int requestCode, String response) {
        Log.d(TAG ,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getJSONObject("response").getString("result");
            // Remark is read before result is checked, so a reply with no remark array fails
            // through the JSONException path even when result is true.
            String remark = jsonObject.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString("en");
            Log.d(TAG+" : cccc2  " ,result);
            if (result.equalsIgnoreCase("true")) {
                // Here data is an array, unlike the checking replies where it is an object, and
                // only its first element is read.
                JSONObject json_data = jsonObject.getJSONArray("data").getJSONObject(0);
                String uid = json_data.getString("uid");
                String username = json_data.getString("username");
                Log.d(TAG+" : isvalid  " ,remark);
                Log.d(TAG  ,uid);
                Log.d(TAG  ,username);
                // Wraps uid, username and the remark into one DataProfile_Register for the
                // listener.
                DataProfile_Register dataProfile_Register = new DataProfile_Register(uid,username,remark);
                onCallBackRegister_Mobile_Activation_Register.onSuccess(dataProfile_Register);
            } else {
                onCallBackRegister_Mobile_Activation_Register.onFail(remark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onCallBackRegister_Mobile_Activation_Register.onFail(e.getMessage());
        }
    }

    private void ResponseREGISTER_Mobile_Number_Checking(int requestCode, String response) {
        Log.d(TAG,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getJSONObject("response").getString("result");
            Log.d(TAG+" : cccc3  " ,result);
            if (result.equalsIgnoreCase("true")) {
                // Same envelope shape as the username check: data is an object holding isvalid and
                // a message array.
                String isvalid = jsonObject.getJSONObject("data").getString("isvalid");
                String message = jsonObject.getJSONObject("data").getJSONArray("message").getJSONObject(0).getString("en");
                Log.d(TAG+" : isvalid  " ,isvalid);
                // An isvalid value other than true, such as "false", sends the server message to
                // onFail even though the call itself succeeded.
                if (isvalid.equalsIgnoreCase("true")) {
                    Log.d(TAG  ,message);
                    onCallBackRegister_Mobile_Checking.onSuccess(message);
                } else {
                    onCallBackRegister_Mobile_Checking.onFail(message);
                }
            } else {
                onCallBackRegister_Mobile_Checking.onFail(jsonObject.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString("en"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onCallBackRegister_Mobile_Checking.onFail(e.getMessage());
        }
    }

    private void ResponseMobile_Activation_RequestOTP(int requestCode, String response) {
        Log.d(TAG  ,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getJSONObject("response").getString("result");
            String remark = jsonObject.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString("en");
            Log.d(TAG+" : cccc4  " ,result);
            if (result.equalsIgnoreCase("true")) {
                // The uid, refcode and otp come from the first element of the data array.
                JSONObject json_data = jsonObject.getJSONArray("data").getJSONObject(0);
                String uid = json_data.getString("uid");
                String refcode = json_data.getString("refcode");
                String otp = json_data.getString("otp");
                Log.d(TAG+" : isvalid  " ,remark);
                Log.d(TAG  ,uid);
                // The last two DataProfile_Register_OTP arguments are passed as empty strings.
                DataProfile_Register_OTP dataProfile_Register_OTP = new DataProfile_Register_OTP(uid, refcode, otp, "", "");
                onCallBackRegister_Request_OTP.onSuccess(dataProfile_Register_OTP);
            } else {
                onCallBackRegister_Request_OTP.onFail(remark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onCallBackRegister_Request_OTP.onFail(e.getMessage());
        }
    }

    private void ResponseMobile_Activation_OTP(int requestCode, String response) {
        Log.d(TAG  ,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getJSONObject("response").getString("result");
            // On success the listener receives only the remark text. The uid read from data is
            // only logged.
            String remark = jsonObject.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString("en");
            Log.d(TAG+" : cccc5  " ,result);
            if (result.equalsIgnoreCase("true")) {
                String uid = jsonObject.getJSONArray("data").getJSONObject(0).getString("uid");
                Log.d(TAG+" : isvalid  " ,remark);
                Log.d(TAG  ,uid);
                onCallBackRegister_Active_OTP.onSuccess(remark);
            } else {
                onCallBackRegister_Active_OTP.onFail(remark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onCallBackRegister_Active_OTP.onFail(e.getMessage());
        }
    }

    private void ResponseMobile_Forgot_Password_Request(int requestCode, String response) {
        Log.d(TAG  ,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getJSONObject("response").getString("result");
            // The remark language key comes from TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS here,
            // while the other handlers read "en".
            String remark = jsonObject.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS);
            Log.d(TAG+" : cccc6  " ,result);
            if (result.equalsIgnoreCase("true")) {
                JSONObject json_data = jsonObject.getJSONArray("data").getJSONObject(0);
                String idx = json_data.getString("idx");
                String uid = json_data.getString("uid");
                String refcode = json_data.getString("refcode");
                String otp = json_data.getString("otp");
                String mobileno = json_data.getString("mobileno");
                String username = json_data.getString("username");
                Log.d(TAG+" : isvalid  " ,remark);
                Log.d(TAG  ,uid);
                // Note the argument order of idx, uid, username, refcode, otp, mobileno, which
                // differs from the order the fields are read above.
                DataForgotPassRequest dataForgotPassRequest = new DataForgotPassRequest(idx, uid, username, refcode, otp, mobileno);
                onCallBackForgot_Password_Request.onSuccess(dataForgotPassRequest);
            } else {
                onCallBackForgot_Password_Request.onFail(remark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onCallBackForgot_Password_Request.onFail(e.getMessage());
        }
    }

    private void ResponseMobile_Forgot_Password_Request_Checking(int requestCode, String response) {
        Log.d(TAG  ,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getJSONObject("response").getString("result");
            // Parsed the same way as the forgot-password request, but it produces a
            // DataForgotPassRequestChecking for its own listener.
            String remark = jsonObject.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString("en");
            Log.d(TAG+" : cccc7  " ,result);
            if (result.equalsIgnoreCase("true")) {
                JSONObject json_data = jsonObject.getJSONArray("data").getJSONObject(0);
                String idx = json_data.getString("idx");
                String uid = json_data.getString("uid");
                String refcode = json_data.getString("refcode");
                String otp = json_data.getString("otp");
                String mobileno = json_data.getString("mobileno");
                String username = json_data.getString("username");
                Log.d(TAG+" : isvalid  " ,remark);
                Log.d(TAG  ,uid);
                // Same argument order as DataForgotPassRequest: idx, uid, username, refcode, otp,
                // mobileno.
                DataForgotPassRequestChecking dataForgotPassRequestChecking = new DataForgotPassRequestChecking(idx, uid, username, refcode, otp, mobileno);
                onCallBackForgot_Password_Request_Checking.onSuccess(dataForgotPassRequestChecking);
            } else {
                onCallBackForgot_Password_Request_Checking.onFail(remark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onCallBackForgot_Password_Request_Checking.onFail(e.getMessage());
        }
    }

    private void ResponseMobile_Forgot_Password_Reset(int requestCode, String response) {
        Log.d(TAG  ,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getJSONObject("response").getString("result");
            String remark = jsonObject.getJSONObject("response").getJSONArray("remark").getJSONObject(0).getString("en");
            Log.d(TAG+" : cccc8  " ,result);
            // The reset reply carries no data that is used; success and failure differ only in
            // which method receives the remark.
            if (result.equalsIgnoreCase("true")) {
                onCallBackForgot_Password_Reset.onSuccess(remark);
            } else {
                onCallBackForgot_Password_Reset.onFail(remark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onCallBackForgot_Password_Reset.onFail(e.getMessage());
        }
    }

    private void Response_Get_Country(int requestCode, String response) {
        Log.d(TAG,response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Unlike the other replies, this one is read from the top-level ISO_3_Letter key with
            // no response envelope.
            String ISO_3_Letter = jsonObject.getString("ISO_3_Letter");
            Log.d(TAG + " : cccc9  ", ISO_3_Letter);
            onCallBack_GET_COUNTRY.onRespone(ISO_3_Letter);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure reports null, the same value onFail sends for code 1100, so the
            // listener treats null as no country.
            onCallBack_GET_COUNTRY.onRespone(null);
        }
    }

    /**
     * Sets the listener that Response_Get_Country and the 1100 failure branch call. Replaces any
     * earlier one.
     */
    public void setCallonCallBack_GET_COUNTRY(OnCallBack_GET_COUNTRY onCallBack_GET_COUNTRY) {
        this.onCallBack_GET_COUNTRY = onCallBack_GET_COUNTRY;
    }

    /**
     * Must be called before Register_Available_Username_Checking, since both its success and
     * failure paths call this listener.
     */
    public void setCallBackRegister_Available_Username_Checking(OnCallBackRegister_Checking_Username onCallBackRegister_checking_username) {
        this.onCallBackRegister_checking_username = onCallBackRegister_checking_username;
    }

    /**
     * Needed before starting registration. This listener also receives failures of that flow's
     * time and IP steps.
     */
    public void setCallBackRegister_Mobile_Activation_Register(OnCallBackRegister_Mobile_Activation_Register onCallBackRegister_Mobile_Activation_Register) {
        this.onCallBackRegister_Mobile_Activation_Register = onCallBackRegister_Mobile_Activation_Register;
    }

    /**
     * Must be set before Available_Mobile_Number_Checking; its failure is matched by request code.
     */
    public void setCallBackRegister_Mobile_Checking(OnCallBackRegister_Mobile_Checking onCallBackRegister_Mobile_Checking) {
        this.onCallBackRegister_Mobile_Checking = onCallBackRegister_Mobile_Checking;
    }

    /**
     * Receives the activation-request result, or any failure while checkType marks that flow.
     */
    public void setOnCallBackRegister_Request_OTP(OnCallBackRegister_Request_OTP onCallBackRegister_Request_OTP) {
        this.onCallBackRegister_Request_OTP = onCallBackRegister_Request_OTP;
    }

    /**
     * Receives the OTP activation remark, or the failure text for that flow.
     */
    public void setOnCallBackRegister_Active_OTP(OnCallBackRegister_Active_OTP onCallBackRegister_Active_OTP) {
        this.onCallBackRegister_Active_OTP = onCallBackRegister_Active_OTP;
    }

    /**
     * Receives the DataForgotPassRequest, or failures while the forgot-password request flow is
     * pending.
     */
    public void setOnCallBackonForgot_Password_Request(OnCallBackForgot_Password_Request onCallBackForgot_Password_Request) {
        this.onCallBackForgot_Password_Request = onCallBackForgot_Password_Request;
    }

    /**
     * Receives the reset-checking result, including a failed time fetch, since that flow has no IP
     * step.
     */
    public void setonCallBackForgot_Password_Request_Checking(OnCallBackForgot_Password_Request_Checking onCallBackForgot_Password_Request_Checking) {
        this.onCallBackForgot_Password_Request_Checking = onCallBackForgot_Password_Request_Checking;
    }

    /**
     * Receives the reset remark on success or failure, plus failures of that flow's time and IP
     * steps.
     */
    public void setonCallBackForgot_Password_Reset(OnCallBackForgot_Password_Reset onCallBackForgot_Password_Reset) {
        this.onCallBackForgot_Password_Reset = onCallBackForgot_Password_Reset;
    }


}
