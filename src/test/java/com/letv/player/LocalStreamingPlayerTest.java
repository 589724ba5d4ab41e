/*
 * Plays a URL through LocalStreamingPlayer on Robolectric's shadow MediaPlayer and records each
 * status code the player's callback gives. The first test moves the main looper clock through
 * preparation, playback and completion and checks the order of the codes. The second test takes
 * the MediaPlayer the player created, raises an error on it and expects -1 after the first code.
 */
package com.letv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveSurfaceView.class)
public class LocalStreamingPlayerTest {

	private static final String URL = "http://media.lecloud.example/vod/clip.wav";

	@Test
	public void playsUrlReportingStatusInOrderThenCompletion() {
		// MediaInfo(10000, 500): a 10 s clip that takes 500 ms to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(10000, 500));
		final List<Integer> codes = new ArrayList<>();
		LocalStreamingPlayer player = new LocalStreamingPlayer(URL, 0, 0, 0, 0, 0, 0, null, null);
		player.setStreamingPlayerCallBack((code, a, b) -> codes.add(code));
		SurfaceView view = new SurfaceView(Robolectric.buildActivity(Activity.class).setup().get());

		player.attachSurfaceView(view);
		// Attaching the surface reports 2 at once, before preparation has finished.
		assertEquals(Arrays.asList(2), codes);
		// The 500 ms of preparation have to pass before 3, 5, 99 and 8 arrive, in that order.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList(2, 3, 5, 99, 8), codes);
		assertTrue(player.isPlaying());
		// The total duration is given in seconds: 10000 ms becomes 10.
		assertEquals(10, player.playerGetTotalDuration());

		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(4, (int) player.playerGetCurrentPosition());
		// 4 + 6 = 10 s of play reaches the clip's end, which adds 18.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(Arrays.asList(2, 3, 5, 99, 8, 18), codes);
	}

	@Test
	public void aStreamThatCannotBeOpenedIsReportedAsAnError() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(10000, 500));
		List<MediaPlayer> made = new ArrayList<>();
		// The create listener catches each MediaPlayer made; the last one made is the one the
		// player uses.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> made.add(mp));
		final List<Integer> codes = new ArrayList<>();
		LocalStreamingPlayer player = new LocalStreamingPlayer(URL, 0, 0, 0, 0, 0, 0, null, null);
		player.setStreamingPlayerCallBack((code, a, b) -> codes.add(code));
		player.attachSurfaceView(new SurfaceView(Robolectric.buildActivity(Activity.class).setup().get()));
		shadowOf(made.get(made.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// An open error is reported as -1, right after the 2 that was sent on attach.
		assertEquals(Arrays.asList(2, -1), codes);
	}
}
