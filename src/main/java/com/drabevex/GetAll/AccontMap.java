/*
 * Holds an account-map result: either the ids from a successful response, or, through the JSON
 * constructor, only an error message from a failed one.
 */
package com.drabevex.GetAll;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccontMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String refId;
	private String refName;
	private String appId;
	private String code;
	private String token;
	private String error;

	public AccontMap(String uid, String refId, String refName, String appId, String code, String token) {
		this.uid = uid;
		this.refId = refId;
		this.refName = refName;
		this.appId = appId;
		this.code = code;
		this.token = token;
	}

	/**
	 * Built from a failed account-map (lite profile) response; the server puts its message in "remark".
	 */
	public AccontMap(String json) {
		// error starts as the raw text, so it stays when json is null, is not JSON or has neither
		// key. For {"remark":"no map"} it becomes "no map"; the lowercase key is checked before
		// "Remark".
		this.error = json;
		if (json == null) {
			return;
		}
		try {
			JSONObject result = new JSONObject(json);
			if (result.has("remark")) {
				this.error = result.getString("remark");
			} else if (result.has("Remark")) {
				this.error = result.getString("Remark");
			}
		} catch (JSONException e) {
			// keep the raw response
		}
	}

	public String getRefid() {
		return refId;
	}

	public String getRefName() {
		return refName;
	}

	public String getError() {
		return error;
	}
}
