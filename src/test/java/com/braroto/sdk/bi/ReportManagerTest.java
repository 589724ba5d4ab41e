/*
 * Tests report sending by ReportManager, PlayController, DeviceInfo and IrTracker against the stub
 * server, reading back from CloudBackend what reached each path. The received bodies build up
 * across tests, so each check filters them: play reports by this instance's video id, environment
 * reports by a count taken beforehand, and tracked events by timestamp. Timed reports are reached
 * by advancing Robolectric's main looper by hand, except in the one test whose timer runs on the
 * wall clock.
 */
package com.braroto.sdk.bi;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.braroto.sdk.play.ReportKeys;
import com.braroto.sdk.play.control.PlayController;
import com.braroto.sdk.play.util.ConfigStore;
import com.lecloud.common.base.util.DataUtils;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.stub.CloudBackend;
import com.ralnoro.sprb.stub.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

	private Application app;
	/**
	 * Built on LivePlay in setUp, so each play report it sends carries this test's video id.
	 */
	private ReportManager manager;
	/** this test's video, so its reports can be told from the others' */
	private final String vid = "v" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		manager = new ReportManager(app, new LivePlay());
		// The first test compares each report's uuid with the static ReportManager.uuid that this
		// call leaves.
		manager.initUuid(app);
	}

	@After
	public void tearDown() {
		manager.stop();
	}

	@Test
	public void startSendsTheFirstHeartbeatAfterFifteenSecondsAndHeartbeatsFollow() throws Exception {
		manager.start();
		// Advances the looper clock: at 14 s the first heartbeat is not yet due, and one more
		// second makes it due.
		ShadowLooper.idleMainLooper(14, SECONDS);
		assertTrue(reports().isEmpty());
		ShadowLooper.idleMainLooper(1, SECONDS);
		Await.until(() -> reports().size() == 1);
		Map<String, String> p = reports().get(0);
		// filtered and ordered by ReportKeys, empty and "-" values dropped, "owner" added last
		assertEquals(Arrays.asList("ver", "p1", "p2", "p3", "ac", "err", "pt", "uuid", "lc", "auid", "cid", "vid", "vlen",
				"ch", "ry", "ty", "vt", "url", "pv", "ap", "sid", "custid", "nt", "r", "owner"), new ArrayList<>(p.keySet()));
		assertEquals("time", p.get("ac"));
		// pt matches the 15 s the looper has been advanced since start.
		assertEquals("15", p.get("pt"));
		assertEquals("news", p.get("ch"));
		// lc carries LivePlay's user id.
		assertEquals("u1", p.get("lc"));
		assertEquals(ReportManager.uuid, p.get("uuid"));

		ShadowLooper.idleMainLooper(30, SECONDS);
		// The next heartbeat is run directly instead of being waited for; 30 s after the first
		// one, its pt is expected to read 30.
		new HeartbeatTask(manager).run();
		Await.until(() -> reports().size() == 2);
		assertEquals("30", reports().get(1).get("pt"));
	}

	@Test
	public void stopCancelsTheFirstReport() throws Exception {
		manager.start();
		ShadowLooper.idleMainLooper(10, SECONDS);
		// Stopped at 10 s, 5 s before the first heartbeat is due, after which the looper runs past
		// that point.
		manager.stop();
		ShadowLooper.idleMainLooper(10, SECONDS);
		manager.reportEvent("play");
		Await.until(() -> !reports().isEmpty());
		// Gives a heartbeat that stop failed to cancel the time to arrive, so a count of one shows
		// that only the play event was sent.
		Thread.sleep(200);
		assertEquals(1, reports().size());
		assertEquals("play", reports().get(0).get("ac"));
	}

	@Test
	public void aReportKeptWhileTheServiceWasDownIsSentByTheTimerThePlayStarts() throws Exception {
		// the timer is made once per class loader; this test's play makes it anew, with this application
		Field instance = ReportManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PlayController play = new PlayController(app, null);
		play.setVideo("cust1", vid, "app1");
		play.start();
		ConfigStore store = ConfigStore.getInstance(app);
		// With the play path down the report cannot be sent and is expected to be kept in the
		// ConfigStore. The finally block brings the path back even if the wait fails.
		CloudBackend.setDown("/cloud_pl/", true);
		try {
			play.getReportManager().reportEvent("init");
			Await.until(() -> store.getParams() != null);
		} finally {
			CloudBackend.setDown("/cloud_pl/", false);
		}
		Map<String, String> saved = store.getParams();
		// The kept parameters have no owner value, so owner is added only when a report is sent.
		assertFalse(saved.containsKey("owner"));
		assertTrue(reports().isEmpty());

		// the timer is a java.util.Timer, on the wall clock: its first run is 120 s after the start
		long end = System.currentTimeMillis() + 130000;
		while (reports().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		// Once it has been sent, the kept report is expected to be cleared from the store.
		Await.until(() -> store.getParams() == null);
		assertEquals(1, reports().size());
		// An equal r value shows that the report sent is the kept one, not a new one.
		assertEquals(saved.get("r"), reports().get(0).get("r"));
		assertEquals("init", reports().get(0).get("ac"));
		play.stop();
	}

	@Test
	public void sendEnvReportSendsTheDeviceParameters() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Bodies from earlier tests stay in the list, so the first new one sits at index before.
		int before = CloudBackend.received("/env/").size();
		new DeviceInfo(activity).sendEnvReport();
		Await.until(() -> CloudBackend.received("/env/").size() > before);
		Map<String, String> p = CloudBackend.received("/env/").get(before);
		// The keys must equal ReportKeys.ENV_KEYS, in the same order.
		assertEquals(Arrays.asList(ReportKeys.ENV_KEYS), new ArrayList<>(p.keySet()));
		assertEquals(DataUtils.getData(DataUtils.generateDeviceId(app)), p.get("mac"));
		assertEquals("android", p.get("os"));
		assertEquals("35", p.get("osv"));
		// ro is expected to be two runs of digits joined by an underscore.
		assertTrue(p.get("ro").matches("\\d+_\\d+"));
	}

	@Test
	public void trackEventSendsThroughItsThread() throws Exception {
		IrTracker tracker = IrTracker.getInstance(app);
		tracker.setChannel("news");
		tracker.createTracker();
		tracker.trackEvent("play", 0, 1000);
		tracker.trackEvent("end", 2, 61000);
		// Waits for both events in whichever order they arrive, matching each by the ts value
		// taken from trackEvent's third argument.
		Await.until(() -> tracked("61000") != null && tracked("1000") != null);
		assertEquals("A-0-0", tracked("1000").get("num"));
		assertEquals("B-0-0", tracked("61000").get("num"));
		// bt carries trackEvent's second argument.
		assertEquals("2", tracked("61000").get("bt"));
		assertEquals("news", tracked("61000").get("ch"));
	}

	/**
	 * The play reports whose vid is this instance's, in the order CloudBackend lists them; the
	 * list is empty if there are none.
	 */
	private List<Map<String, String>> reports() {
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> p : CloudBackend.received("/cloud_pl/")) {
			if (vid.equals(p.get("vid"))) mine.add(p);
		}
		return mine;
	}

	/**
	 * The last body on /track whose ts equals the given value, or null if there is none.
	 */
	private Map<String, String> tracked(String timeStamp) {
		Map<String, String> found = null;
		for (Map<String, String> p : CloudBackend.received("/track")) {
			if (timeStamp.equals(p.get("ts"))) found = p;
		}
		return found;
	}

	/** A live play as the player reports it; the clock in seconds. */
	private class LivePlay implements ParamSource {
		private String userId = "u1";

		public String getType() { return "1"; }
		/**
		 * Robolectric's uptime moves with the main looper, so idling the looper also moves this
		 * clock.
		 */
		public long getCurrentTime() { return SystemClock.uptimeMillis() / 1000; }
		public String getUserId() { return userId; }
		public void setUserId(String userId) { this.userId = userId; }
		public String getContentId() { return "c1"; }
		public String getVideoId() { return vid; }
		public String getVideoLength() { return "300"; }
		public String getEntryType() { return "0"; }
		public String getChannel() { return "news"; }
		public String getAppId() { return "app1"; }
		public String getUrl() { return "http://v.example/live/1"; }
		/**
		 * The empty live id, the "-" referrer and the null zone id are the values the first test
		 * expects to be dropped.
		 */
		public String getLiveId() { return ""; }
		public String getReferrer() { return "-"; }
		public String getBlockTime() { return "4"; }
		public String getTotalCount() { return "2"; }
		public String getViewType() { return "1"; }
		public String getSessionId() { return "s1"; }
		public String getZoneId() { return null; }
		public String getCustomerId() { return "cust1"; }
	}
}
