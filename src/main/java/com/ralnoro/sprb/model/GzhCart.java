package com.ralnoro.sprb.model;

/**
 * A group of subscribable sources.
 */
public class GzhCart {

	private String cartname;

	public String getCartname() {
		return cartname;
	}

	public void setCartname(String cartname) {
		this.cartname = cartname;
	}
}
