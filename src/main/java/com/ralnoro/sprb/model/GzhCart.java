/*
 * Pairs a group name with its list of Gzh sources; the list can be read here but has no setter.
 */
package com.ralnoro.sprb.model;

import java.util.List;

/**
 * A group of subscribable sources.
 */
public class GzhCart {

	private String cartname;
	private List<Gzh> list;

	public String getCartname() {
		return cartname;
	}

	public void setCartname(String cartname) {
		this.cartname = cartname;
	}

	public List<Gzh> getList() {
		return list;
	}
}
