package com.ralnoro.sprb.model;

import java.util.List;

/**
 * A page of people's-voice posts; error 0 means success.
 */
public class PeopleVoices {

	/**
	 * Also 0 when the answer lacks the field, since an int can't be null; check data too.
	 */
	private int error;
	private List<PeopleVoice> data;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<PeopleVoice> getData() {
		return data;
	}

	public void setData(List<PeopleVoice> data) {
		this.data = data;
	}
}
