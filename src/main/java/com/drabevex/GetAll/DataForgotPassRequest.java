/*
 * Holds the answer to a password-reset OTP request; Register reads idx, uid, mobile number and
 * reference code from it to send the reset together with the typed OTP.
 */
package com.drabevex.GetAll;

public class DataForgotPassRequest {

	private String idx;
	private String uid;
	private String username;
	private String refcode;
	private String otp;
	private String mobileno;

	/**
	 * The six values are stored as given; no value is checked here.
	 */
	public DataForgotPassRequest(String idx, String uid, String username, String refcode, String otp, String mobileno) {
		this.idx = idx;
		this.uid = uid;
		this.username = username;
		this.refcode = refcode;
		this.otp = otp;
		this.mobileno = mobileno;
	}

	public String getIdx() {
		return idx;
	}

	public String getUid() {
		return uid;
	}

	public String getRefcode() {
		return refcode;
	}

	public String getMobileno() {
		return mobileno;
	}
}
