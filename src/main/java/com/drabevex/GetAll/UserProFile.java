/*
 * Holds a signed-in user's profile: either all the fields of a successful response, or, through
 * the JSON constructor, only an error message. The game gets it in onAuthenSuccess and reads it
 * through the getters; on the error form every field but error stays null.
 */
package com.drabevex.GetAll;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String avartarURL;
	private String codeName;
	private String userName;
	private String accountType;
	private String profileURL;
	private String userInfo;
	private String error;

	public UserProFile(String uid, String avartarURL, String codeName, String userName, String accountType, String profileURL, String userInfo) {
		this.uid = uid;
		this.avartarURL = avartarURL;
		this.codeName = codeName;
		this.userName = userName;
		this.accountType = accountType;
		this.profileURL = profileURL;
		this.userInfo = userInfo;
	}

	/**
	 * Built from a failed profile response; the server puts its message in Response.Remark.
	 */
	public UserProFile(String json) {
		// error starts as the raw text and stays so when json is null, is not JSON or has no
		// Remark. Response.Remark wins over a top-level Remark, e.g.
		// {"Response":{"Remark":"bad"},"Remark":"x"} gives "bad".
		this.error = json;
		if (json == null) {
			return;
		}
		try {
			JSONObject result = new JSONObject(json);
			JSONObject response = result.optJSONObject("Response");
			if (response != null && response.has("Remark")) {
				this.error = response.getString("Remark");
			} else if (result.has("Remark")) {
				this.error = result.getString("Remark");
			}
		} catch (JSONException e) {
			// keep the raw response
		}
	}

	public String getUID() {
		return uid;
	}

	public String getAvartarURL() {
		return avartarURL;
	}

	public String getCodeName() {
		return codeName;
	}

	public String getUserName() {
		return userName;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getProfileURL() {
		return profileURL;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public String getError() {
		return error;
	}
}
