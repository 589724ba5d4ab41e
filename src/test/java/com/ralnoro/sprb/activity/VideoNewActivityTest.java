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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoNewActivityTest {

	@Test
	public void playsItsClipAndATapPauses() {
		String clip = "http://video-cdn.example/v/clip.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new MediaInfo(20000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		VideoNewActivity activity = Robolectric.buildActivity(VideoNewActivity.class).setup().get();
		SurfaceView surface = activity.findViewById(com.ralnoro.sprb.R.id.surfaceview);

		// the surface comes up
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		ShadowLooper.idleMainLooper();
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(clip), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());

		surface.performClick();
		assertFalse(player.isPlaying());
	}
}
