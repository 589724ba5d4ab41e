/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: what RequestCallBack.onFailure receives, for an error status (the code is
 * kept) or an I/O failure (the cause is kept, the code is 0).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(String detailMessage) {
		super(detailMessage);
		this.exceptionCode = 0;
	}

	public HttpException(Throwable throwable) {
		super(throwable.getMessage(), throwable);
		this.exceptionCode = 0;
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	/** HTTP status of the failed answer, or 0 when there was none. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
