/*
 * Carries one comments answer as a numeric error code and a list of Comment entries, filled and
 * read through plain accessors.
 */
package com.ralnoro.sprb.model;

import java.util.List;

/**
 * A page of comments; error 0 means success.
 */
public class Comments {

	private int error;
	private List<Comment> data;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<Comment> getData() {
		return data;
	}

	public void setData(List<Comment> data) {
		this.data = data;
	}
}
