/*
 * Describes one entry of the services grid as five strings, each read and written through plain
 * accessors with no checks. Only type is given a meaning, by the class comment; name, id, reurl
 * and icon are simply stored.
 */
package com.ralnoro.sprb.model;

/**
 * One service of the services grid; type "1" scans, "4" e-paper, "7" tip-offs, else web.
 */
public class Fuwu {

	/**
	 * A string code, so compare it with equals on the listed values, for example
	 * "1".equals(getType()), which also copes with null.
	 */
	private String type;
	private String name;
	private String id;
	private String reurl;
	private String icon;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReurl() {
		return reurl;
	}

	public void setReurl(String reurl) {
		this.reurl = reurl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
