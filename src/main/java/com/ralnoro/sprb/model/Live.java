/*
 * Groups one live response: a list of head entries, a list of item entries, and an error code.
 */
package com.ralnoro.sprb.model;

import java.util.List;

public class Live{
	private List<LiveItem> data;
	/**
	 * As an int, this reads 0 until setError is called.
	 */
	private int error;
	private List<LiveHead> head;
	public List<LiveHead> getHead() {
		return head;
	}

	public void setHead(List<LiveHead> head) {
		this.head = head;
	}
	public List<LiveItem> getData() {
		return data;
	}

	public void setData(List<LiveItem> data) {
		this.data = data;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
	
	
	
}
