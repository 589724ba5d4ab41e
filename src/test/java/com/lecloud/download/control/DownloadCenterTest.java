/*
 * Checks the download center against the stub server. Each test starts the server, initialises
 * LeCloud, then configures the shared center (messages off, temp folder as save path, thread
 * limit) and registers one observer. That observer turns every callback into a tagged string in
 * told, and the tests assert on those strings. Await turns the main looper until the background
 * HTTP work has made a condition true.
 */
package com.lecloud.download.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lecloud.common.cde.LeCloud;
import com.lecloud.common.entity.VideoRateType;
import com.lecloud.common.gpc.LetvSign;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private DownloadCenter center;
	/**
	 * Each callback adds its own text shape ("failed:", "done", "broke:") or the bare message, so
	 * a test can tell from the string which callback fired.
	 */
	private final List<String> told = new ArrayList<>();
	private final LeDownloadObserver observer = new LeDownloadObserver() {
		@Override
		public void onDownloadMsg(String msg) {
			told.add(msg);
		}

		@Override
		public void onRequestDownloadUrlFailed(String uu, String vu, String msg) {
			told.add(vu + " failed: " + msg);
		}

		@Override
		public void onDownloadProgress(LeDownloadInfo info) {
		}

		@Override
		public void onDownloadSuccess(LeDownloadInfo info) {
			told.add(info.getVu() + " done");
		}

		@Override
		public void onDownloadFailed(LeDownloadInfo info, String msg) {
			told.add(info.getVu() + " broke: " + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// LeCloud is initialised before the center is fetched, so the center starts with the
		// library ready.
		LeCloud.init(app);
		center = DownloadCenter.getInstances(app);
		center.allowShowMsg(false);
		center.setDownloadSavePath(dir.getRoot().getPath() + "/");
		center.setMaxDownloadThread(3);
		center.registerDownloadObserver(observer);
	}

	@After
	public void tearDown() {
		// Unregistering ends this test's observer, so it hears nothing raised after the test.
		center.unregisterDownloadObserver(observer);
	}

	@Test
	public void downloadAsksGpcRetriesWithServerTimeAndWritesTheFile() throws Exception {
		LetvSign.mServerTimestemp = "1"; // an old server time: GPC answers 10071 with its own
		center.downloadVideo("key", "uu1001", "vu2001", VideoRateType.HIGH);
		Await.until(() -> center.isDownloadCompleted("vu2001"));

		assertNotEquals("1", LetvSign.mServerTimestemp);
		File file = new File(dir.getRoot(), "harbour_walk.wav");
		assertEquals(file.getPath(), center.getDownloadFilePath("vu2001"));
		// The finished file must be exactly 44 + 64000 = 64044 bytes, the high-rate file the stub
		// serves.
		assertEquals(44 + 4 * 16000, file.length());
		assertFalse(new File(dir.getRoot(), "harbour_walk.wav.temp").exists());
		Await.until(() -> told.contains("vu2001 done"));

		// A second request for an already finished vu is refused through onDownloadMsg rather than
		// downloaded again.
		center.downloadVideo("key", "uu1001", "vu2001");
		assertTrue(told.contains("当前视频已经下载成功了"));
	}

	@Test
	public void stopResumeAndCancel() throws Exception {
		center.setMaxDownloadThread(0); // queued, none may run yet
		center.downloadVideo("key", "uu1001", "vu2004", VideoRateType.HIGH);
		// The entry appears only after the asynchronous request is answered, so the test waits for
		// it before reading its state.
		Await.until(() -> center.findDownloadInfo("vu2004") != null);
		LeDownloadInfo info = center.findDownloadInfo("vu2004");
		assertEquals(0, info.getDownloadState());

		center.stopDownload(info);
		// Stopping a queued entry moves it to state 2; the next downloadVideo call for the same vu
		// puts it back to 0.
		assertEquals(2, info.getDownloadState());
		center.downloadVideo("key", "uu1001", "vu2004"); // a stopped one resumes
		assertEquals(0, info.getDownloadState());
		center.setMaxDownloadThread(3);
		Await.until(() -> center.isDownloadCompleted("vu2004"));
		// no high rate: the standard one
		File file = new File(dir.getRoot(), "canal_boats.wav");
		// 44 + 32000 = 32044 bytes, unlike the 64044 of the high rate, shows the standard rate was
		// taken.
		assertEquals(44 + 4 * 8000, file.length());

		// With true the cancel also deletes the file, and the record is dropped.
		center.cancelDownload(info, true);
		assertNull(center.findDownloadInfo("vu2004"));
		assertFalse(file.exists());
	}

	@Test
	public void recordsOutliveARestartUnfinishedOnesStopped() {
		// Two managers on the same application context stand for one run and the next. The records
		// written by the first must be read back by the second.
		LeDownloadManager before = new LeDownloadManager(RuntimeEnvironment.getApplication());
		// With no threads allowed, vuA never starts, so it is still unfinished when the second
		// manager loads it.
		before.setMaxDownloadThread(0);
		before.addDownload("uu1001", "vuA", "http://media.lecloud.example/vod/vu2004_low.wav", dir.getRoot() + "/a.wav.temp", "a.wav");
		before.exsitDownloadFileUpdateDB("uu1001", "vuB", "http://media.lecloud.example/vod/vu2001_low.wav", dir.getRoot() + "/b.wav", "b.wav", 10);

		LeDownloadManager after = new LeDownloadManager(RuntimeEnvironment.getApplication());
		assertEquals(2, after.getDownloadInfoSize());
		// An unfinished record comes back in state 2 (stopped), not queued, while vuB, recorded as
		// an existing file, counts as completed.
		assertEquals(2, after.findDownloadInfo("vuA").getDownloadState());
		assertTrue(after.isDownloadCompleted("vuB"));
	}

	@Test
	public void refusalsReachTheObservers() throws Exception {
		center.downloadVideo("key", "uu1001", "vu9999");
		center.downloadVideo("key", "uu1001", "vu2002");
		center.downloadVideo("key", "uu1001", "vu2003");
		center.downloadVideo("key", "u7f3a9", "v143", VideoRateType.STANDARD); // it has no standard rate
		// All four refusals reach the observer. vu2002's permission text arrives without a
		// "failed:" prefix, so it came through onDownloadMsg.
		Await.until(() -> told.size() == 4);
		assertTrue(told.containsAll(Arrays.asList("vu9999 failed: video not found", "该视频您没有下载权限",
				"vu2003 failed: 下载过程中GPC请求结果为空", "v143 failed: 下载过程中GPC请求结果中没有下载地址")));
		// The failure list keyed by vu keeps the full text, including the GPC code 10010 and its
		// message.
		assertEquals("下载过程中GPC请求失败,code:10010,message:video not found", center.getDownloadFailedsList().get("vu9999"));
		// A vu refused for lack of permission leaves no entry behind.
		assertNull(center.findDownloadInfo("vu2002"));
	}
}
