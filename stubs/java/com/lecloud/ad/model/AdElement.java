// Stands in for the Letv ad SDK's ad description: its id, click kind (2 = in-app page) and length.
package com.lecloud.ad.model;

public class AdElement {

	public String id;
	public int clickShowType;
	/** Seconds. */
	public int duration;
}
