package com.ralnoro.sprb.model;

import java.util.List;

/**
 * The subscribed sources with their latest entries; error 0 means success.
 */
public class MySubscribes {

	private int error;
	/**
	 * Each source carries its latest entries. Null when the answer has no data field.
	 */
	private List<MySubscribe> data;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<MySubscribe> getData() {
		return data;
	}

	public void setData(List<MySubscribe> data) {
		this.data = data;
	}
}
