/*
 * Checks the plain SurfaceView video screen, which plays a fixed clip once its surface exists.
 * open() registers a 20 s duration for the clip with ShadowMediaPlayer and collects each created
 * player before it builds the activity. The fake surface holder never fires its callbacks on its
 * own, so each test calls surfaceCreated and surfaceDestroyed itself and idles the main looper so
 * prepare and start can run. The tests then check play and pause on tap, resuming at the same
 * position after the surface comes back, and release on destroy.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoNewActivityTest {

	private static final String CLIP = "http://video-cdn.example/v/clip.mp4";
	/**
	 * An instance field, so JUnit's new test instance for each method starts it empty.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	/** The screen, with its 20 s clip known to the player. */
	private ActivityController<VideoNewActivity> open() {
		// Without media info for the data source, ShadowMediaPlayer would not treat the clip as
		// playable; this is set before the activity can create its player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new MediaInfo(20000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return Robolectric.buildActivity(VideoNewActivity.class).setup();
	}

	@Test
	public void playsItsClipAndATapPauses() {
		VideoNewActivity activity = open().get();
		SurfaceView surface = activity.findViewById(com.ralnoro.sprb.R.id.surfaceview);

		// the surface comes up
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Starting playback depends on this call; before it the screen has a player but no surface
		// to draw on.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		ShadowLooper.idleMainLooper();
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(CLIP), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());

		surface.performClick();
		assertFalse(player.isPlaying());
	}

	@Test
	public void aPausedClipGoesOnWhereItWasAfterTheScreenComesBackAndIsReleasedAtTheEnd() {
		ActivityController<VideoNewActivity> c = open();
		SurfaceView surface = c.get().findViewById(com.ralnoro.sprb.R.id.surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		// Five seconds of looper time advance the playing clip, so the position read after the tap
		// is at least 5000 ms.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		MediaPlayer player = players.get(0);
		surface.performClick();
		int at = player.getCurrentPosition();
		assertTrue(at >= 5000);

		// the screen goes to the background and comes back
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceDestroyed(holder);
		// Losing the surface stops the player instead of releasing it, so the same player object
		// is reused.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		ShadowLooper.idleMainLooper();
		assertTrue(player.isPlaying());
		// The position saved at the pause must be restored when the surface is created again.
		assertEquals(at, player.getCurrentPosition());

		c.pause().stop().destroy();
		// Destroying the activity must release the player, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
