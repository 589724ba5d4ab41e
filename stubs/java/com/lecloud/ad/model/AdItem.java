// Stands in for the Letv ad SDK's ad entry of an ad break.
package com.lecloud.ad.model;

public class AdItem {

	/** Seconds. */
	public int duration;
	public AdElement adElement;
	public String clickUrl;

	public String getClickUrl() {
		return clickUrl;
	}
}
