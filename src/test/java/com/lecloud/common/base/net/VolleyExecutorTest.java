/*
 * Takes the play path on the stub server down so that each request sent there fails, and checks
 * what a hook passed to setRetryPolicy can do on that failure. In the first case the hook moves
 * the request to the environment path, where it succeeds and keeps its id parameter. In the second
 * case the hook throws, and the callback's onFail receives that error.
 */
package com.lecloud.common.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.levolley.ac;
import com.android.levolley.q;
import com.android.levolley.z;
import com.android.volley.Request;
import com.lecloud.common.base.net.json.ResultJson;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.stub.CloudBackend;
import com.ralnoro.sprb.stub.StubServer;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolleyExecutorTest {

	/**
	 * Unique for each instance, so this test's body can be told apart among the received ones.
	 */
	private final String id = "x" + System.nanoTime();
	/**
	 * Set by the callbacks; the test waits on these fields.
	 */
	private String body;
	private ac error;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		CloudBackend.setDown("/cloud_pl/", true);
	}

	@After
	public void tearDown() {
		CloudBackend.setDown("/cloud_pl/", false);
	}

	@Test
	public void aFailedTryGoesToTheRetryPolicyWhichMayMoveTheRequestOrGiveUp() throws Exception {
		submit(new OneMove("http://report.example/env/"));
		Await.until(() -> body != null);
		assertTrue(body.contains("\"code\":0"));
		// The newest /env/ body is expected to be the moved request's.
		Map<String, String> p = CloudBackend.received("/env/").get(CloudBackend.received("/env/").size() - 1);
		assertEquals(id, p.get("id"));

		submit(new OneMove(null));
		Await.until(() -> error != null);
		assertEquals("gave up", error.getMessage());
	}

	/**
	 * A GET request to the play path with a single id parameter. The parser wraps the raw response
	 * text as the result's data unchanged.
	 */
	private void submit(z retryPolicy) {
		BaseRequest request = new BaseRequest.Builder().setParameters(Collections.singletonMap("id", id))
				.setUrl("http://report.example/cloud_pl/").setMethod(Request.Method.GET).setRetryPolicy(retryPolicy)
				.setDataParser(new BaseJsonParser<String>() {
					@Override
					protected ResultJson<String> parseModel(String json) {
						ResultJson<String> result = new ResultJson<String>();
						result.setData(json);
						return result;
					}
				})
				.setCallback(new BaseCallback<String>() {
					@Override
					public void onSuccess(ResultJson<String> result) {
						body = result.getData();
					}

					@Override
					public void onFail(ac e) {
						error = e;
					}
				}).build();
		VolleyExecutor.getPlayerRequestInstance(RuntimeEnvironment.getApplication()).submit(request);
	}

	/** Moves the request to another URL once (or to none: gives up). */
	private static class OneMove implements z {
		private final String url;
		private int count;

		OneMove(String url) {
			this.url = url;
		}

		public int getCurrentTimeout() { return 5000; }
		public int getCurrentRetryCount() { return count; }

		public void retry(q<?> request, ac e) throws ac {
			// On the first call count is 0, so the request is moved and count becomes 1. A second
			// call throws. With no URL the first call already throws.
			if (url == null || count++ > 0) throw new ac("gave up");
			// The pattern strips everything up to the last "id=", so a URL ending in "?id=x42"
			// yields "x42", and the new URL is the given one followed by "?id=x42".
			request.setUrl(url + "?id=" + request.getUrl().replaceAll(".*id=", ""));
		}
	}
}
