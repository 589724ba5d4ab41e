/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers, which only use the nested HttpMethod enum.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	/** The request methods HttpURLConnection can send. */
	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE;

		/** Whether the method carries a request body (body parameters and files). */
		public boolean hasBody() {
			return this == POST || this == PUT;
		}
	}
}
