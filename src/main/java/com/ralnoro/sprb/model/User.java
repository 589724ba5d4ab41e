package com.ralnoro.sprb.model;

/**
 * The logged-in user, as the login answer's "data" sends it.
 */
public class User {

	/**
	 * Named as the login answer's keys; renaming them breaks Gson's mapping.
	 */
	private String user_id;
	private String user_head;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}
}
