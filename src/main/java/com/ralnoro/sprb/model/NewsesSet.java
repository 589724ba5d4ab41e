package com.ralnoro.sprb.model;

import java.util.List;

/**
 * A page of news groups; error "0" means success.
 */
public class NewsesSet {

	/**
	 * A string, unlike the int error of other pages, so compare with "0".
	 */
	private String error;
	private List<Newses> data;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<Newses> getData() {
		return data;
	}

	public void setData(List<Newses> data) {
		this.data = data;
	}
}
