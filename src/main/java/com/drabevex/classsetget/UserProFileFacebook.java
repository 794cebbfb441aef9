/*
 * Holds one Facebook profile's fields, all as plain strings, filled one setter at a time after
 * construction. There are no getters, so a value set here cannot be read back through this class,
 * and an unset field simply stays null.
 */
package com.drabevex.classsetget;

public class UserProFileFacebook {

	private String id;
	private String first_name;
	private String gender;
	private String last_name;
	private String locale;
	private String name;
	private String username;

	public UserProFileFacebook() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
