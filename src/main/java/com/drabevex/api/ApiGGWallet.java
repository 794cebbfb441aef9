/*
 * Talks to a coin wallet web service to read a balance and deduct coins, signing each request and
 * checking each reply with MD5 hashes that include TDPGlobal.SECRET_KEY. A deduction is a chain
 * driven by CallBack: deductCoin stores its arguments and asks for the IP, code 1000 stores
 * TDPGlobal.USER_IP and asks for unix time, code 1001 sends the signed deduct request, code 3001
 * verifies it and requests the result, and code 30011113 verifies that and reports to
 * onGGWalletListener. The steps share fields, so a second deductCoin before the first finishes
 * overwrites them.
 */
package com.drabevex.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.drabevex.callback.OnCallBackCoinBalance;
import com.drabevex.callback.OnCallBackDeductCoin;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.utility.GetCacheDir;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 
 * ApiGGWallet for call WebService.
 * 
 * 
 */
public class ApiGGWallet {

	private final String TAG = "<-- ApiGGWallet -->";
	
	private ApiFunction apiFunction = null;
	/**
	 * Set by the 1001 step and read both when signing the deduct request and when signing the
	 * result request.
	 */
	private String unixTime = null;
	/**
	 * Deduction inputs saved by deductCoin for the later callback steps; token comes from the
	 * cached token file, not from a parameter.
	 */
	String token,itemID,productName,referenceID,chargeAmt,product_cnt;
	Context context;
	OnCallBackDeductCoin onGGWalletListener;
	OnCallBackCoinBalance onCallBackCoinBalance;

	/**
	 * Constructor
	 */
	public ApiGGWallet() {

		apiFunction = new ApiFunction(new CallBack(), context);

	}

	/**
	 * set Call back when you call deductCoin()
	 * 
	 * @param onGGWalletListener
	 */
	public void setCallBackDeductCoin(OnCallBackDeductCoin onGGWalletListener) {
		this.onGGWalletListener = onGGWalletListener;
	}
	
	/**
	 * set Call back when you call getBalanceCoin()
	 * @param onCallBackCoinBalance
	 */
	public void setCallBackCoinBalance(OnCallBackCoinBalance onCallBackCoinBalance){
		this.onCallBackCoinBalance = onCallBackCoinBalance; 
	}
	
	/**
	 * get balance of coin user
	 * @param token
	 */
	public void getBalanceCoin(String token){
		//get user token value for call webservice
		if(token != null && !token.isEmpty()){ //check token is not empty ^_^
			// A null token is left as is and becomes the text null in the hash string below.
			token = token.trim(); //trim token before need it
		}

		//--- get MD5----
		String string = token+"|"+TDPGlobal.APP_ID+"|"+TDPGlobal.SECRET_KEY;
		String hashvalue = Utility.md5(string);
		//--------------------------------------
		JSONStringer jsonData;
		try {
			jsonData = new JSONStringer()
					.object()
					.key("token").value(token)
					.key("app_id").value(Integer.parseInt(TDPGlobal.APP_ID))
					.key("hash_value").value(hashvalue)
					.endObject();
			/**for Web Service**/
			apiFunction.getBalanceCoin(jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Deduct Coin
	 * 
	 * @param _itemID
	 * @param _productName
	 * @param _cha_CoinAmount
	 * @param referenceID
	 * @param _productCount
	 * @param _context
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void deductCoin(String _itemID,String _productName, String _cha_CoinAmount,String referenceID,String _productCount,Context _context) {
		// A null reference ID is replaced by the device ID followed by a zero-padded random
		// number.
		if(referenceID == null){ //Create referenceID from DeviceID and random number between 0-9998
			this.referenceID = getreferenceID(_context);
		}else{
			this.referenceID = referenceID;
		}
		
		//get user token value for call webservice
		String str = GetCacheDir.readAllCachedText(_context, "tokenFile.txt");
		// Token is null when the cache file yields nothing; no error is raised and the null is
		// carried into the hash strings.
		token = str == null ? null : str.trim();
		this.itemID = _itemID;
		this.productName = _productName;
		this.chargeAmt = _cha_CoinAmount;
		this.product_cnt = _productCount;
		this.context = _context;
		
		// Starts the chain; the reply comes back as callback code 1000 and is handled by
		// getUserIP.
		apiFunction.getIPAddress();
		
	}

	/**
	 * for get result after deduct
	 * 
	 * @param data
	 */
	private void getResultDe(String data) {

		JSONObject jsonObj = null;
		String valueStr = null;
		try {
			jsonObj = new JSONObject(data);
			valueStr= jsonObj.getString("resp_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A parse failure or missing resp_code leaves valueStr null, which this check treats as
		// failure, reporting the raw data.
		if("0".equalsIgnoreCase(valueStr)){
		try {

			String transactionID = jsonObj.getString("transactionID");
			String charged_amt = jsonObj.getString("charged_amt");
			String coin_balance = jsonObj.getString("coin_balance");
			String unixtimestamp = jsonObj.getString("unixtimestamp");
			String reference_id = jsonObj.getString("reference_id");
			String resp_code = jsonObj.getString("resp_code");
			String resp_msg= jsonObj.getString("resp_msg");
			
			String Hash_value= jsonObj.getString("hash_value");
			//Check hash key from webservice
			String str = transactionID +"|"+charged_amt+"|"+coin_balance+"|"+unixtimestamp+"|"+reference_id+"|"+resp_code+"|"+resp_msg+"|"+TDPGlobal.SECRET_KEY;
			String hashvalue = Utility.md5(str);
			
			if(Hash_value.equalsIgnoreCase(hashvalue)){
				//valid hashvalue, done ^_^
				if (onGGWalletListener != null) {
					onGGWalletListener.onSuccessDeductCoin(data);
				}
			}else{
				//invalid hashvalue, not available ._.
				if (onGGWalletListener != null) {
					onGGWalletListener.onFailureDeductCoin("invalidHashvalue");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

			if (onGGWalletListener != null) {
				onGGWalletListener.onFailureDeductCoin(data);
			}
		}
		}else{
			if (onGGWalletListener != null) {//no check hashValue because the response code is not success.
				onGGWalletListener.onFailureDeductCoin(data);
			}
		}
	}

	/**
	 * Check rest_code from webservice
	 * 
	 * @param data
	 */
	private void checkRest_Code(String data) {

		// Validates the deduct reply with the same resp_code and hash rules as getResultDe, but a
		// match does not report success; it moves on to GetDeductCoinResult, so
		// onSuccessDeductCoin fires only after the second reply.
		JSONObject jsonObj = null;
		String valueStr = null;
		try {
			jsonObj = new JSONObject(data);
			valueStr= jsonObj.getString("resp_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if("0".equalsIgnoreCase(valueStr)){
		try {
			
			String transactionID = jsonObj.getString("transactionID");
			String charged_amt = jsonObj.getString("charged_amt");
			String coin_balance = jsonObj.getString("coin_balance");
			String unixtimestamp = jsonObj.getString("unixtimestamp");
			String reference_id = jsonObj.getString("reference_id");
			String resp_code = jsonObj.getString("resp_code");
			String resp_msg= jsonObj.getString("resp_msg");
			
			String Hash_value= jsonObj.getString("hash_value");
			//Check hash key from webservice
			String str = transactionID +"|"+charged_amt+"|"+coin_balance+"|"+unixtimestamp+"|"+reference_id+"|"+resp_code+"|"+resp_msg+"|"+TDPGlobal.SECRET_KEY;
			String hashvalue = Utility.md5(str);
			
			if(Hash_value.equalsIgnoreCase(hashvalue)){
				//valid hashvalue, done ^_^
				GetDeductCoinResult(data);
			}else{
				//invalid hashvalue, not available ._.
				if (onGGWalletListener != null) {
					onGGWalletListener.onFailureDeductCoin("invalidHashvalue");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

			if (onGGWalletListener != null) {
				onGGWalletListener.onFailureDeductCoin(data);
			}
		}
		}else{
			if (onGGWalletListener != null) {//no check hashValue because the response code is not success.
				onGGWalletListener.onFailureDeductCoin(data);
			}
		}
	}

	/**
	 * Get deductCoin result
	 * 
	 * @param data
	 */
	private void GetDeductCoinResult(String data) {

		try {
			JSONObject json_result = new JSONObject(data);
			// The transactionID from the already verified deduct reply is signed and sent back to
			// fetch the result.
			String transactionID = json_result.getString("transactionID");
			// Get MD5 key for get result
			String string = token + "|" + transactionID + "|"
					+ TDPGlobal.APP_ID + "|" + unixTime + "|" + referenceID
					+ "|" + TDPGlobal.USER_IP + "|" + TDPGlobal.SECRET_KEY;
			String hashvalue = Utility.md5(string);

			// Setting Parameter look like JSON format.
			JSONStringer jsonData = new JSONStringer()
					.object()
					.key("token").value(token)
					.key("transactionID").value(transactionID)
					.key("app_id").value(TDPGlobal.APP_ID)
					.key("unixtimestamp").value(unixTime)
					.key("reference_id").value(referenceID)
					.key("ipaddress").value(TDPGlobal.USER_IP)
					.key("hash_value").value(String.valueOf(hashvalue))
					.endObject();
			
			apiFunction.deductCoinGetResult(jsonData.toString());

		} catch (JSONException e) {
			// A failure here is only logged and onGGWalletListener is not told, so the caller gets
			// no result for this deduction.
			Log.d(TAG, "getCode : " + e.toString());
		}
	}
	
	/**
	 * get user ip address
	 * @param data
	 */
	 private void getUserIP(String data){
		// Stored globally; both the deduct and the result hashes read the IP from here.
		TDPGlobal.USER_IP = apiFunction.getUserIP(data);
		apiFunction.getUnixTime();
	 }

	/**
	 * get unixtime
	 * @param data
	 */
	private void getUnixTime(String data) {
			unixTime = apiFunction.getUnixTime(data);
			settingParameterDeductCoin();
	}
	
	/**
	 * setting Parameter for call webService deductCoin()
	 */
	private void settingParameterDeductCoin(){
		
		try {
			

		//Calculate hash_value for call webservice deductCoin
			Log.d("ddddd", " "+chargeAmt.length());
		// Hash input is token, APP_ID, itemID, product_cnt, productName, chargeAmt, unixTime,
		// referenceID, USER_IP and SECRET_KEY joined by | in this order, which differs from the
		// JSON key order (product_cnt before productName), so the two must be edited
		// independently.
		String string = token+"|"
						+TDPGlobal.APP_ID +"|"
						+itemID +"|"
						+product_cnt +"|"
						+productName +"|"
						+chargeAmt +"|"
						+unixTime +"|"
						+referenceID +"|"
						+TDPGlobal.USER_IP +"|"
						+TDPGlobal.SECRET_KEY;
		String hashvalue = Utility.md5(string);
		
		//Setting JSON format for call webService deductCoin
		JSONStringer jsonData = new JSONStringer()
				.object()
				.key("token").value(token)
				.key("app_id").value(TDPGlobal.APP_ID)
				.key("item_id").value(itemID)
				.key("product_name").value(productName)
				.key("product_cnt").value(product_cnt)
				.key("charge_amt").value(chargeAmt)
				.key("unixtimestamp").value(String.valueOf(unixTime))
				.key("reference_id").value(referenceID)
				.key("ipaddress").value(TDPGlobal.USER_IP)
				.key("hash_value").value(hashvalue.trim())
				.endObject();
		//readable form of the parameters sent to deductCoin
		String jsonCheck = "{  token :"+token+
							",app_id :"+TDPGlobal.APP_ID+
							",item_id :"+itemID+","+
							"product_name :"+productName+
							",product_cnt :"+product_cnt+
							",charge_amt :"+chargeAmt+
							",unixtimestamp :"+unixTime+
							",reference_id :"+referenceID+
							",ipaddress :"+TDPGlobal.USER_IP+
							",hash_value :"+hashvalue+"}";
			/**for Web Service**/
			apiFunction.deductCoin(jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback from WS
	 * 
	 * 
	 */
	private class CallBack implements OnConnectAPIListener {

		@Override
		public void onSuccess(int callbackCode, String data) {
			if(callbackCode == 1000){
				getUserIP(data);
			}else if(callbackCode == 1001){
				getUnixTime(data);
			}else if(callbackCode == 3000){
				if (onCallBackCoinBalance != null){
					onCallBackCoinBalance.onSuccessCoinBalance(data);
				}
			} else if (callbackCode == 3001) { //Call API deductCoin 
				checkRest_Code(data);
			} else if (callbackCode == 30011113) { //Call API deductCoinResult
				getResultDe(data);
			} 
		}

		@Override
		public void onFail(int callbackCode, String msgError) {
			// Code 3000 failures go only to the balance listener; every other code, including the
			// IP and unix-time steps, is reported as a deduct failure carrying the error message.
			if (callbackCode == 3000 && onCallBackCoinBalance != null){
				onCallBackCoinBalance.onFailureCoinBalance(msgError);
			} else if (callbackCode != 3000 && onGGWalletListener != null) {
				onGGWalletListener.onFailureDeductCoin(msgError);
			}
			Log.d(TAG, msgError);
		}
	}
	
	/**create referense id by meger raendom number and phone device id**/

	
	private String getreferenceID(Context mContext)
	  {
	    
		 // Reference ID is the device ID plus four digits, e.g. device ID abc and 0042 give
		 // abc0042.
		 String DeviceID = Utility.getDeviceID(mContext);
		 String RandomNum = randomFourDigits();
		 
		 String referentID= DeviceID + RandomNum;
		    
		    return referentID;
	  }
	  private String randomFourDigits()
	  {
	    Random r = new Random();

	    List<Integer> codes = new ArrayList();
	    String str = "";
	    // Ten distinct values from 0 to 9998 are drawn but only the first is used, so the result
	    // is one random value zero-padded by %04d, e.g. 42 becomes 0042 and 9998 stays 9998.
	    for (int i = 0; i < 10; ) {
	      for (int x = r.nextInt(9999); ; x = r.nextInt(9999)){
	        if (!codes.contains(Integer.valueOf(x)))
	        {
	          codes.add(Integer.valueOf(x));break;
	        }
	      }

	      i++;
	    }

	     str = String.format("%04d", new Object[] { codes.get(0)});

	    return str;
	  }
	  
	  public String getLocalIpAddress()
	  {
	    try {
	      for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
	        NetworkInterface intf = (NetworkInterface)en.nextElement();
	        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
	          InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
	          // Returns the first non-loopback address across all interfaces, formatted from its
	          // hashCode by Formatter.formatIpAddress; null when none is found or listing the
	          // interfaces fails.
	          if (!inetAddress.isLoopbackAddress()) {
	            String ip = Formatter.formatIpAddress(inetAddress.hashCode());
	            Log.i(TAG, "***** IP=" + ip);
	            return ip;
	          }
	        }
	      }
	    }
	    catch (SocketException ex) {
	      Log.e(TAG, ex.toString());
	    }
	    return null;
	  }
}
