package com.ralnoro.sprb.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A news item as the lists cache it, one row per category and position; status 1 is an ongoing event.
 */
public class Huodong extends News {

	/**
	 * Row key of the cache. The inherited news id repeats across categories, so it can't be the
	 * key.
	 */
	@Id
	private int hid;
	private int status;

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
