package com.ralnoro.sprb.model;

import java.util.List;

/**
 * A page of subscribable articles; error 0 means success.
 */
public class Subscribes {

	/**
	 * Also 0 when the answer lacks the field, since an int can't be null; check data too.
	 */
	private int error;
	private List<Subscribe> data;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<Subscribe> getData() {
		return data;
	}

	public void setData(List<Subscribe> data) {
		this.data = data;
	}
}
