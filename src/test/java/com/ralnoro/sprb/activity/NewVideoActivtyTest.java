/*
 * Robolectric tests for the video screen that opens a shared article link. setUp starts the stub
 * server and makes every ShadowMediaPlayer report a 6000 ms media. Each player created also
 * registers itself in VideoActivtyTest.players, which VideoActivtyTest.states() and playing() read
 * to see what the player did. One test checks that a link carrying uu and vu values plays and that
 * the full-screen button toggles the orientation; the other checks a link without them.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.lecloud.skin.R;
import com.letv.player.ShadowLiveSurfaceView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.stub.StubServer;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveSurfaceView.class)
public class NewVideoActivtyTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// players is a static list shared with VideoActivtyTest, so it is emptied to drop players
		// from earlier tests.
		VideoActivtyTest.players.clear();
		// Gives every source 6000 ms of duration and no preparation delay, so the shadow player
		// can prepare whatever link the activity builds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(6000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> VideoActivtyTest.players.add(player));
	}

	@Test
	public void playsTheLinkAndTogglesFullScreen() throws Exception {
		NewVideoActivty activity = Robolectric.buildActivity(NewVideoActivty.class,
				VideoActivtyTest.video(NewVideoActivty.class, "http://m.news.example/m/detail.aspx?id=126&from=&uu=u7f3a9&vu=v20240501")).setup().get();
		// Playback starts asynchronously, so the test waits for the play state.
		Await.until(() -> VideoActivtyTest.states().contains("PLAYER_VIDEO_PLAY"));
		// The link's vu value, v20240501, must end up in the name of the file being played.
		assertTrue(VideoActivtyTest.playing("http://media.lecloud.example/vod/v20240501_low.wav"));

		activity.findViewById(R.id.letv_skin_full).performClick();
		// In full screen the surface's grandparent is the window's content view, so the player has
		// been moved out of its layout.
		assertEquals(android.R.id.content, ((View) activity.findViewById(R.id.letv_skin_surface).getParent().getParent()).getId());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		activity.findViewById(R.id.letv_skin_full).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Each toggle logs exactly one message under the VODActivity tag, in this order and with
		// nothing else.
		assertEquals(Arrays.asList("切换全屏", "切换半屏"),
				ShadowLog.getLogsForTag("VODActivity").stream().map(l -> l.msg).collect(Collectors.toList()));
	}

	@Test
	public void aLinkWithoutTheVideoShowsTheToastAndItsShareButtonDoesNothing() {
		NewVideoActivty activity = Robolectric.buildActivity(NewVideoActivty.class,
				VideoActivtyTest.video(NewVideoActivty.class, "http://m.news.example/m/detail.aspx?id=106")).setup().get();
		// Read right after setup with no wait, so the link is rejected at once.
		assertEquals("视频网络地址不正确！", ShadowToast.getTextOfLatestToast());
		activity.findViewById(com.ralnoro.sprb.R.id.right_image).performClick();
		// With no video, the share button must not close the screen.
		assertFalse(activity.isFinishing());
	}
}
