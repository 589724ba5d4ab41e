// Stands in for the renamed Volley fork's request (com.android.levolley.q): a Volley request whose
// URL its retry policy may change between tries, with its own connect and read timeouts.
package com.android.levolley;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public abstract class q<T> extends Request<T> {
	private String url;
	final int connectTimeout;
	final int readTimeout;

	public q(int method, String url, int connectTimeout, int readTimeout, final z retryPolicy) {
		super(method, url, null);
		this.url = url;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		setShouldCache(false);
		if (retryPolicy != null) {
			// every failed try goes to the policy, which decides whether (and where) to try again
			setShouldRetryConnectionErrors(true);
			setShouldRetryServerErrors(true);
			setRetryPolicy(new RetryPolicy() {
				@Override
				public int getCurrentTimeout() {
					return retryPolicy.getCurrentTimeout();
				}

				@Override
				public int getCurrentRetryCount() {
					return retryPolicy.getCurrentRetryCount();
				}

				@Override
				public void retry(VolleyError error) throws VolleyError {
					retryPolicy.retry(q.this, error instanceof ac ? (ac) error : new ac(error));
				}
			});
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
