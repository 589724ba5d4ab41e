/*
 * Holds one people's-voice post as seven strings and an int status, each read and written through
 * plain accessors with no checks.
 */
package com.ralnoro.sprb.model;

/**
 * One people's-voice post; filename holds '|'-separated picture URLs, zhibo_id "0" a plain post.
 */
public class PeopleVoice {

	/**
	 * A string, so test it as "0".equals(getZhibo_id()), which also copes with null.
	 */
	private String zhibo_id;
	private String ali_url;
	private String cart;
	/**
	 * A primitive, so it reads 0 until set.
	 */
	private int status;
	private String des;
	private String dat;
	/**
	 * To split it, use split("\\|"): String.split takes a regex in which a bare | means
	 * alternation.
	 */
	private String filename;
	private String url;

	public String getZhibo_id() {
		return zhibo_id;
	}

	public void setZhibo_id(String zhibo_id) {
		this.zhibo_id = zhibo_id;
	}

	public String getAli_url() {
		return ali_url;
	}

	public void setAli_url(String ali_url) {
		this.ali_url = ali_url;
	}

	public String getCart() {
		return cart;
	}

	public void setCart(String cart) {
		this.cart = cart;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDat() {
		return dat;
	}

	public void setDat(String dat) {
		this.dat = dat;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
