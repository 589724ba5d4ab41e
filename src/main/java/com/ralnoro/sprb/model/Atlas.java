package com.ralnoro.sprb.model;

/**
 * One picture of an atlas or e-paper issue, with its caption.
 */
public class Atlas {

	private String title;
	private String picurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
