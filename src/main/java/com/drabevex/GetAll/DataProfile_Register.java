/*
 * Holds a newly registered account; Register reads only its uid, to request the mobile OTP.
 */
package com.drabevex.GetAll;

public class DataProfile_Register {

	private String uid;
	private String username;
	private String remark;

	public DataProfile_Register(String uid, String username, String remark) {
		this.uid = uid;
		this.username = username;
		this.remark = remark;
	}

	public String getUid() {
		return uid;
	}
}
