/*
 * Bundles the four strings a share needs, title, link, description and picture, each set and read
 * through plain accessors with no checks; any of them is null until set.
 */
package com.ralnoro.sprb.model;

/**
 * What a mall page asks to share.
 */
public class ShareInfo {

	private String title;
	private String url;
	private String desc;
	private String photo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
