/*
 * Holds the outcome of a password change: uid, username, email, new password and the server's
 * message. It has only setters, so it is filled field by field and none of its state is read back
 * through this class.
 */
package com.drabevex.classsetget;

public class ChangePassWord {

	private String uid;
	private String username;
	private String email;
	private String newpassword;
	private String message;

	public ChangePassWord() {
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	// MD5 of the new password, as returned by the server
	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
