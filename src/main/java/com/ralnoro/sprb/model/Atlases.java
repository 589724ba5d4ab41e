package com.ralnoro.sprb.model;

import java.util.List;

/**
 * The pictures of one atlas.
 */
public class Atlases {

	private List<Atlas> data;

	public List<Atlas> getData() {
		return data;
	}

	public void setData(List<Atlas> data) {
		this.data = data;
	}
}
