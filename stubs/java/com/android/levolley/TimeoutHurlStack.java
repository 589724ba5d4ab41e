// Stands in for the renamed Volley fork's HTTP stack: HttpURLConnection with each q's own connect
// and read timeouts (Volley's HurlStack gives both the retry policy's one timeout).
package com.android.levolley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeoutHurlStack extends BaseHttpStack {

	@Override
	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
		q<?> req = (q<?>) request;
		HttpURLConnection connection = (HttpURLConnection) new URL(req.getUrl()).openConnection();
		connection.setConnectTimeout(req.connectTimeout);
		connection.setReadTimeout(req.readTimeout);
		connection.setUseCaches(false);
		Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
		headers.putAll(req.getHeaders());
		for (Map.Entry<String, String> h : headers.entrySet()) {
			connection.setRequestProperty(h.getKey(), h.getValue());
		}
		// Unlike Volley's HurlStack, only POST is mapped and no request body is written; any other
		// method goes out as GET.
		if (req.getMethod() == Request.Method.POST) {
			connection.setRequestMethod("POST");
		}
		int code = connection.getResponseCode();
		List<Header> responseHeaders = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
			if (h.getKey() != null) {
				for (String value : h.getValue()) {
					responseHeaders.add(new Header(h.getKey(), value));
				}
			}
		}
		return new HttpResponse(code, responseHeaders, connection.getContentLength(),
				code >= 400 ? connection.getErrorStream() : connection.getInputStream());
	}
}
