/*
 * Gson fills these fields by matching JSON keys to the field names, leaving 0 or null for any key
 * that is absent.
 */
package com.braroto.sdk.play.entity;

import java.util.List;

/**
 * CDE 调度结果
 */
public class NodeInfoList {

	private int ercode;
	private String errinfo;
	private long curtime;
	private List<Node> nodelist;

	public int getErcode() {
		return ercode;
	}

	public String getErrinfo() {
		return errinfo;
	}

	public long getCurtime() {
		return curtime;
	}

	public List<Node> getNodelist() {
		return nodelist;
	}
}
