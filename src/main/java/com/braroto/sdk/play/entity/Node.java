/*
 * Gson-filled node; location stays null if the JSON lacks that key.
 */
package com.braroto.sdk.play.entity;

/**
 * CDE 调度返回的一个节点
 */
public class Node {

	private String location;

	public String getLocation() {
		return location;
	}
}
