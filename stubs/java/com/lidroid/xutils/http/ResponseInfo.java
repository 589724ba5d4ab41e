/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: the answer handed to RequestCallBack.onSuccess; callers read result.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	/** The body as text for send(...), the written file for download(...). */
	public T result;

	/** True when send(...) answered from the GET cache without a request. */
	public final boolean resultFormCache;

	private final int statusCode;

	public ResponseInfo(int statusCode, T result, boolean resultFormCache) {
		this.statusCode = statusCode;
		this.result = result;
		this.resultFormCache = resultFormCache;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
