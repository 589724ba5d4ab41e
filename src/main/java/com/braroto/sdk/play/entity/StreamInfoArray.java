/*
 * Gson-filled authentication answer; each field stays null when its key is missing, so streams can
 * be null rather than empty and callers must check.
 */
package com.braroto.sdk.play.entity;

import java.util.List;

/**
 * 直播鉴权结果
 */
public class StreamInfoArray {

	private List<Stream> streams;
	private String customerId;
	private String errCode;
	private String errMsg;
	private String title;
	/** 时移使用方式 */
	private String abTimeShift;

	public List<Stream> getStreams() {
		return streams;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getTitle() {
		return title;
	}

	public String getAbTimeShift() {
		return abTimeShift;
	}
}
