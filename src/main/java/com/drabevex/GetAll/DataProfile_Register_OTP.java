/*
 * Holds a registration OTP request's answer; Register reads the uid and reference code to activate
 * the account with the typed OTP.
 */
package com.drabevex.GetAll;

public class DataProfile_Register_OTP {

	private String uid;
	private String refcode;
	private String otp;
	// The only caller (ApiRegisterAuthen) passes "" for the last two; their meaning is not known.
	private String extra1;
	private String extra2;

	public DataProfile_Register_OTP(String uid, String refcode, String otp, String extra1, String extra2) {
		this.uid = uid;
		this.refcode = refcode;
		this.otp = otp;
		this.extra1 = extra1;
		this.extra2 = extra2;
	}

	public String getUid() {
		return uid;
	}

	public String getRefcode() {
		return refcode;
	}
}
