package com.ralnoro.sprb.model;

import java.util.List;

/**
 * A group of news items of one type ("hd", "news", "ad").
 */
public class Newses {

	/**
	 * One of "hd", "news" or "ad", compared as a string. list holds that group's items.
	 */
	private String type;
	private List<Huodong> list;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Huodong> getList() {
		return list;
	}

	public void setList(List<Huodong> list) {
		this.list = list;
	}
}
