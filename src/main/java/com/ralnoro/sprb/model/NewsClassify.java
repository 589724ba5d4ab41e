package com.ralnoro.sprb.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A news category; the user orders and subscribes to them, lastTime stamps the cached first page.
 */
public class NewsClassify {

	/**
	 * The string id is both the row key and the identity that equals and hashCode use.
	 */
	@Id
	private String id;
	private String cart;
	private String isshow;
	private int orderId;
	private boolean subscription;
	private long lastTime;

	/**
	 * Categories are the same when their ids are, as the channel lists compare them.
	 */
	@Override
	public boolean equals(Object o) {
		// Categories with a null id are never equal, not even an object to itself.
		return o instanceof NewsClassify && id != null && id.equals(((NewsClassify) o).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCart() {
		return cart;
	}

	public void setCart(String cart) {
		this.cart = cart;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public boolean isSubscription() {
		return subscription;
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
