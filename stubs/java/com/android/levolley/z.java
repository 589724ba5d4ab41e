// Stands in for the renamed Volley fork's retry policy (com.android.levolley.z): unlike Volley's
// RetryPolicy it is handed the request, so it can point the next try at another URL.
package com.android.levolley;

public interface z {

	int getCurrentTimeout();

	int getCurrentRetryCount();

	/** Prepares the next try, or throws the error to give up. */
	void retry(q<?> request, ac error) throws ac;
}
