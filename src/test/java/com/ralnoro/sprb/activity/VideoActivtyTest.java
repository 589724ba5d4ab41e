/*
 * Drives the LeCloud-skinned video screen under Robolectric, with a shadowed live surface and the
 * stub server standing in for the video service. Robolectric's ShadowMediaPlayer reports every
 * media source as 6 s long and ready at once. A create listener collects each MediaPlayer in the
 * static players list. What the screen logs under the "onStateChange" tag is read back as a list
 * of state names, which shows how far playback got. The tests open a screen, wait for a given
 * state, then drive lifecycle calls, clicks, touches and popups and check the player, the views,
 * the audio settings and the intents.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.R;
import com.lecloud.skin.widget.VerticalSeekBar;
import com.letv.player.ShadowLiveSurfaceView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.stub.CloudBackend;
import com.ralnoro.sprb.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveSurfaceView.class)
public class VideoActivtyTest {

	/**
	 * The uu and vu query values are expected to come back in the cloud request as custid and vid;
	 * vid is also the key for downloads.
	 */
	static final String LINK = "http://m.news.example/m/detail.aspx?id=111&from=&uu=u7f3a9&vu=v20240502";
	/**
	 * A stream's url is this prefix plus a rate-specific suffix such as "low.wav" or "super.wav".
	 */
	static final String MEDIA = "http://media.lecloud.example/vod/v20240502_";

	/**
	 * Static, so setUp must clear it before each test; the playing(String) check looks only at its
	 * last entry.
	 */
	static final List<MediaPlayer> players = new ArrayList<>();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		players.clear();
		// MediaInfo(6000, 0) means a 6 s duration and no preparation delay, so prepare completes
		// as soon as the looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(6000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Every screen gets the same title and share link; only the target class and the video link
	 * differ between tests.
	 */
	static Intent video(Class<?> screen, String link) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("link", link)
				.putExtra("title", "Video: mayor's weekly address").putExtra("sharelink", "http://m.news.example/m/detail.aspx?id=111");
	}

	/** What the screen has logged of the player's states. */
	static List<String> states() {
		// Log messages carry a " position:..." suffix, which is cut off so entries can be compared
		// to bare state names such as "PLAYER_VIDEO_PLAY".
		return ShadowLog.getLogsForTag("onStateChange").stream().map(l -> l.msg.replaceAll(" position:.*", "")).collect(Collectors.toList());
	}

	static boolean playing(String url) {
		// Only the most recently created player counts. It must be playing and set to exactly this
		// url, and with no player yet the result is false.
		return !players.isEmpty() && DataSource.toDataSource(url).equals(shadowOf(players.get(players.size() - 1)).getDataSource())
				&& players.get(players.size() - 1).isPlaying();
	}

	static ActivityController<VideoActivty> playing() throws Exception {
		// The returned controller lets the caller drive pause, stop and destroy after playback has
		// begun.
		ActivityController<VideoActivty> c = Robolectric.buildActivity(VideoActivty.class, video(VideoActivty.class, LINK)).setup();
		// Waits for the first play state, so the player exists and has started before the caller
		// goes on.
		Await.until(() -> states().contains("PLAYER_VIDEO_PLAY"));
		return c;
	}

	@Test
	public void playsTheLinkPausesAndResumesWithTheScreenAndStopsOnDestroy() throws Exception {
		ActivityController<VideoActivty> c = playing();
		// With no rate chosen, the lowest-rate stream is what plays, and the stream label must
		// show that rate's name.
		assertTrue(playing(MEDIA + "low.wav"));
		// BI runs while it plays
		Await.until(() -> CloudBackend.received("/cloud_pl/").stream()
				.anyMatch(p -> "init".equals(p.get("ac")) && "v20240502".equals(p.get("vid")) && "u7f3a9".equals(p.get("custid"))));
		ViewGroup layoutPlayer = c.get().findViewById(com.ralnoro.sprb.R.id.layout_player);
		assertEquals("标清", ((TextView) layoutPlayer.findViewById(R.id.letv_skin_streams)).getText().toString());

		// Pause and resume must each be the latest logged state, and resuming must start the first
		// player again rather than make a new one.
		c.pause();
		assertEquals("PLAYER_VIDEO_PAUSE", states().get(states().size() - 1));
		c.resume();
		assertEquals("PLAYER_VIDEO_RESUME", states().get(states().size() - 1));
		assertTrue(players.get(0).isPlaying());
		// Destroying the screen must log a stop and empty the player's container view.
		c.pause().stop().destroy();
		assertEquals("PLAYER_STOP", states().get(states().size() - 1));
		assertEquals(0, layoutPlayer.getChildCount());
	}

	@Test
	public void anUnknownVideoShowsTheErrorAndRetryAsksAgain() throws Exception {
		VideoActivty activity = Robolectric.buildActivity(VideoActivty.class,
				video(VideoActivty.class, "http://m.news.example/m/detail.aspx?id=1&uu=u7f3a9&vu=v404")).setup().get();
		Await.until(() -> states().contains("PLAYER_ERROR"));
		View notice = activity.findViewById(R.id.letv_skin_notice);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals("错误代码: 10010", ((TextView) notice.findViewById(R.id.tv_error_code)).getText().toString());

		notice.findViewById(R.id.btn_error_flash).performClick();
		// Two log entries after the retry tap: the error, then one more state from the new
		// request.
		Await.until(() -> states().size() == 2);
		assertEquals(View.VISIBLE, notice.getVisibility());
	}

	@Test
	public void theDownloadButtonSavesTheVideoWhichThenPlaysFromTheFile() throws Exception {
		DownloadCenter center = DownloadCenter.getInstances(RuntimeEnvironment.getApplication());
		// Downloads go into the per-test temporary folder; the trailing slash is kept because the
		// path is passed as a directory prefix.
		center.setDownloadSavePath(dir.getRoot().getPath() + "/");
		VideoActivty activity = playing().get();
		activity.findViewById(R.id.letv_skin_download).performClick();
		Await.until(() -> center.isDownloadCompleted("v20240502"));

		// Cleared so playing(String) sees only the player made by the second screen.
		players.clear();
		Robolectric.buildActivity(VideoActivty.class, video(VideoActivty.class, LINK)).setup();
		// The second screen for the same link must play the downloaded file's path instead of the
		// network stream.
		Await.until(() -> playing(center.getDownloadFilePath("v20240502")));
		// The finished download is cancelled with true before the test ends.
		center.cancelDownload(center.findDownloadInfo("v20240502"), true);
	}

	@Test
	public void aLinkWithoutTheVideoShowsTheToastAndNoPlayer() {
		VideoActivty activity = Robolectric.buildActivity(VideoActivty.class,
				video(VideoActivty.class, "http://m.news.example/m/detail.aspx?id=106")).setup().get();
		assertEquals("视频网络地址不正确！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewGroup) activity.findViewById(com.ralnoro.sprb.R.id.layout_player)).getChildCount());
	}

	@Test
	public void theDefinitionsListTheRatesInOrderAndPickingOnePlaysIt() throws Exception {
		// a screen before this one had the popup and is gone
		ActivityController<VideoActivty> before = playing();
		// Opening the popup on a screen that is then destroyed checks that a later screen's popup
		// is built for itself.
		before.get().findViewById(R.id.letv_skin_streams).performClick();
		before.pause().stop().destroy();
		// Clearing the log makes the next playing() wait for the new screen's play state, not the
		// old one's.
		ShadowLog.clear();
		VideoActivty activity = playing().get();
		activity.findViewById(R.id.letv_skin_streams).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's content must belong to the new activity, not the destroyed one.
		assertSame(activity, popup.getContentView().getContext());
		LinearLayout rows = popup.getContentView().findViewById(R.id.streamLayout);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_stream)).getText().toString());
		}
		// Rates are listed from highest to lowest, so row 1 is the second-highest rate, whose
		// stream url ends in "super.wav".
		assertEquals(java.util.Arrays.asList("原画", "超清", "高清", "标清"), names);

		rows.getChildAt(1).performClick();
		Await.until(() -> playing(MEDIA + "super.wav"));
		assertEquals("超清", ((TextView) activity.findViewById(R.id.letv_skin_streams)).getText().toString());
	}

	@Test
	public void theVolumePopupSetsTheVolume() throws Exception {
		// a screen before this one had the popup and is gone
		ActivityController<VideoActivty> before = playing();
		before.get().findViewById(R.id.letv_skin_volume).performClick();
		before.pause().stop().destroy();
		ShadowLog.clear();
		VideoActivty activity = playing().get();
		activity.findViewById(R.id.letv_skin_volume).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertSame(activity, popup.getContentView().getContext());
		VerticalSeekBar bar = popup.getContentView().findViewById(R.id.vertical_Seekbar);
		View content = popup.getContentView();
		// Robolectric does not lay out popup contents, so the content is measured and laid out at
		// the popup's size by hand; otherwise the bar would have zero size and the touch points
		// would mean nothing.
		content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
		content.layout(0, 0, popup.getWidth(), popup.getHeight());

		// touch the bar near its top: loud
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 10f);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 10f);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Stream volume is progress scaled to the stream's maximum and rounded. For example, with
		// a maximum of 15 and progress 90, 90 * 15 / 100 = 13.5, which rounds to 14.
		assertEquals(Math.round(bar.getProgress() * max / 100f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(bar.getProgress() > 80);
		// the thumb stays on the bar's track
		assertTrue(bar.getThumb().getBounds().left <= bar.getHeight());
	}

	@Test
	public void swipingUpOnTheLeftBrightensAndOnTheRightTurnsUp() throws Exception {
		VideoActivty activity = playing().get();
		View surface = activity.findViewById(R.id.letv_skin_surface);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at zero so that any rise from the right-hand swipe can be seen.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

		// x = 40 lies in the left part of the surface and x = 280 in the right; each swipe moves
		// up from y = 200 to y = 100 in two steps.
		touch(surface, MotionEvent.ACTION_DOWN, 40, 200);
		touch(surface, MotionEvent.ACTION_MOVE, 40, 120);
		touch(surface, MotionEvent.ACTION_MOVE, 40, 100);
		// A popup is shown while the swipe is still in progress; after the right-hand swipe it
		// must be hidden again.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		touch(surface, MotionEvent.ACTION_UP, 40, 100);
		assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.7f);
		// A left-hand swipe must change only brightness, not volume.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		touch(surface, MotionEvent.ACTION_DOWN, 280, 200);
		touch(surface, MotionEvent.ACTION_MOVE, 280, 120);
		touch(surface, MotionEvent.ACTION_MOVE, 280, 100);
		touch(surface, MotionEvent.ACTION_UP, 280, 100);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same moment, with no meta keys held; the event is
		// recycled after dispatch to return it to MotionEvent's pool.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void theShareBoardSharesOnThePlatformPicked() throws Exception {
		VideoActivty activity = Robolectric.buildActivity(VideoActivty.class, video(VideoActivty.class, LINK)).setup().get();
		activity.findViewById(com.ralnoro.sprb.R.id.right_image).performClick();
		// The share board is an alert dialog with a list of platforms; item 0 is the first one
		// offered.
		ListView board = ShadowAlertDialog.getLatestAlertDialog().getListView();
		shadowOf(board).performItemClick(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertNotNull(chooser);
		// Picking a platform must start a system chooser and show the success toast.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
