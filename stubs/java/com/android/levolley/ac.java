// Stands in for the renamed Volley fork's error (com.android.levolley.ac): a VolleyError that a
// request's callback and retry policy receive.
package com.android.levolley;

import com.android.volley.VolleyError;

public class ac extends VolleyError {

	public ac(String message) {
		super(message);
	}

	public ac(VolleyError cause) {
		super(cause);
	}
}
