package com.ralnoro.sprb.model;

import java.util.List;

/**
 * A page of live sessions; error "0" means success.
 */
public class LiveNew {

	/**
	 * A string here, unlike the int error of other pages: compare with "0", not 0.
	 */
	private String error;
	private List<LiveHead> data;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<LiveHead> getData() {
		return data;
	}

	public void setData(List<LiveHead> data) {
		this.data = data;
	}
}
