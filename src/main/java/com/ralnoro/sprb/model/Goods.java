/*
 * Holds one mall product as five strings, set and read through plain accessors with no parsing or
 * checks. Prices stay text, so any sum, comparison or formatting of marketprice and originalprice
 * is up to the code that uses them.
 */
package com.ralnoro.sprb.model;

/**
 * One product of the mall.
 */
public class Goods {

	private String media_path;
	private String title;
	private String marketprice;
	private String originalprice;
	/**
	 * A free string; this class gives its values no meaning.
	 */
	private String type;

	public String getMedia_path() {
		return media_path;
	}

	public void setMedia_path(String media_path) {
		this.media_path = media_path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(String marketprice) {
		this.marketprice = marketprice;
	}

	public String getOriginalprice() {
		return originalprice;
	}

	public void setOriginalprice(String originalprice) {
		this.originalprice = originalprice;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
