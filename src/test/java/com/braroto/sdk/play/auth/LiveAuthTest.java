/*
 * Drives PlayController.requestLiveAuth against the stub server and records each event the
 * controller reports as an array of what, arg and extra. It checks the answer for usable streams,
 * the event each error case ends in, and the order in which the auth hosts are tried.
 */
package com.braroto.sdk.play.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braroto.sdk.play.control.PlayController;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.stub.CloudBackend;
import com.ralnoro.sprb.stub.StubServer;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveAuthTest {

	/**
	 * Copy-on-write, so the test can scan the list while the controller is still appending to it.
	 */
	private final List<Object[]> events = new CopyOnWriteArrayList<>();
	private PlayController controller;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		controller = new PlayController(RuntimeEnvironment.getApplication(), (what, arg, extra) -> events.add(new Object[] {what, arg, extra}));
	}

	private Object[] auth(String liveId, String streamId) throws Exception {
		events.clear();
		controller.requestLiveAuth(liveId, streamId, false);
		// Waits until an event arrives that has a code other than 90 or an argument of 0, then
		// returns the newest event.
		Await.until(() -> events.stream().anyMatch(e -> (int) e[0] != 90 || (int) e[1] == 0));
		return events.get(events.size() - 1);
	}

	@Test
	public void answersTheUsableStreams() throws Exception {
		Object[] e = auth("L1001", null);
		assertEquals(0, e[1]);
		Object[] extra = (Object[]) e[2];
		// extra[0] holds the stream names in order, and extra[1] holds the live's title.
		assertEquals(new LinkedHashSet<>(Arrays.asList("flv_350", "flv_1000")), extra[0]);
		assertEquals("Live: marathon day", extra[1]);
		assertEquals("高清", controller.getRateNames().get("flv_1000"));
		assertEquals("http://live.lecloud.example/live/s1001a.flv", controller.getStreams().get("flv_350").getStreamUrl());
		// A successful auth is expected to mark the configuration as changed.
		assertTrue(controller.isConfigChanged());
		// a stream id finds its live too
		assertEquals(0, auth(null, "s1001b")[1]);
	}

	@Test
	public void mapsEachErrorCodeToItsEvent() throws Exception {
		// Pairs of a live id and the argument expected with event 97.
		String[][] cases = {{"L1003", "5"}, {"L1004", "12"}, {"L9999", "54"}, {"L1002", "4"}};
		for (String[] c : cases) {
			Object[] e = auth(c[0], null);
			assertEquals(c[0], 97, e[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), e[1]);
			// the failed auth is told first
			assertEquals(-1, events.get(0)[1]);
		}
	}

	@Test
	public void triesTheBackupServersInTurnThenReportsTheError() throws Exception {
		assertEquals(0, auth("L1005", null)[1]);
		// The main host fails, then the first backup fails, and the second backup answers.
		assertEquals(Arrays.asList("live-auth.example", "203.0.113.1", "203.0.113.2"), CloudBackend.authHosts("L1005"));

		Object[] e = auth("L1006", null);
		assertEquals(PlayController.EVENT_REQUEST_ERROR, e[0]);
		// When the main host and every backup fail, the last event is EVENT_REQUEST_ERROR.
		assertEquals(Arrays.asList("live-auth.example", "203.0.113.1", "203.0.113.2", "203.0.113.3"), CloudBackend.authHosts("L1006"));
	}
}
