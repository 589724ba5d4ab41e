/*
 * Tests the live event screen against the stub server, with native graphics mode on so pictures
 * decode. setUp sends the extras the live list passes for one event and keeps the view pager,
 * whose adapter gives the posts page at 0 and the comments page at 1. The tests cover the stream
 * page and sharing, paging posts with picture, audio and video rows, recovery after an audio clip
 * fails to load, and sending a comment after logging in. Media is driven by ShadowMediaPlayer
 * entries registered per URL and by idling the main looper for set stretches of simulated time.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.NativeGraphics;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.adapter.ApplyPagerAdapter;
import com.ralnoro.sprb.adapter.CommentAdapter;
import com.ralnoro.sprb.adapter.LiveAdapter;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.AudioPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveActivityTest {

	/**
	 * The same address serves as the stream page and the share link, so one constant checks both
	 * the loaded URL and the shared text.
	 */
	private static final String PAGE = "http://m.news.example/m/zhibo.aspx?category=11";
	private LiveActivity activity;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		NativeGraphics.warmUp();
		// what LiveFragment sends for the marathon
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("category", "11")
				.putExtra("sharelink", PAGE).putExtra("title", "Marathon day").putExtra("articleId", "110")
				.putExtra("des", "Follow the city marathon as it happens.").putExtra("ali_url", PAGE);
		activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.viewpager);
	}

	private View page(int i) {
		Fragment f = ((ApplyPagerAdapter) pager.getAdapter()).getItem(i);
		return f.getView();
	}

	@Test
	public void theStreamPageLoadsAndTheRoomShares() {
		assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("Marathon day", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
		activity.findViewById(R.id.right_image).performClick();
		// Item 2 of the share dialog is picked; the chooser's EXTRA_INTENT carries the text being
		// sent.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PAGE));
		assertEquals(activity.getString(R.string.share_suc_str), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePostsTabPagesTheSessionsPosts() throws Exception {
		ListView list = ((PullToRefreshListView) page(0).findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// The list wraps its adapter in a HeaderViewListAdapter, so the posts adapter is unwrapped
		// before counting.
		LiveAdapter posts = (LiveAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Await.until(() -> posts.getCount() == 20);

		// a picture opens full screen
		View picture = posts.getView(0, null, list);
		assertEquals("The winner crosses the line in 2:11:04!", ((TextView) picture.findViewById(R.id.cont_tv)).getText().toString());
		assertEquals(activity.getString(R.string.compere), ((TextView) picture.findViewById(R.id.live_head_tv)).getText().toString());
		picture.findViewById(R.id.image_iv).performClick();
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		final ImageView big = (ImageView) Robolectric.buildActivity(ImageActivity.class, image).setup().get().findViewById(R.id.image_iv);
		// The placeholder's intrinsic width tells it apart from the loaded picture: the wait ends
		// once the full-screen image has a drawable of another width.
		final int placeholder = activity.getResources().getDrawable(R.drawable.default_news_item_image).getIntrinsicWidth();
		Await.until(() -> big.getDrawable() != null && big.getDrawable().getIntrinsicWidth() != placeholder);

		// an audio clip plays through the audio player until it ends
		String clip = "http://media.example/media/a1121.mp3";
		// MediaInfo(15000, 0) is a 15-second clip with no preparation delay, so the row reads 15".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(15000, 0));
		View audio = posts.getView(1, null, list);
		assertEquals("15\"", ((TextView) audio.findViewById(R.id.duration_tv)).getText().toString());
		audio.findViewById(R.id.audio_iv).performClick();
		AnimationDrawable playing = (AnimationDrawable) audio.findViewById(R.id.audio_iv).getBackground();
		assertTrue(playing.isRunning());
		// Idling 16 seconds runs past the 15-second clip's end, so the animation must have
		// stopped.
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		assertFalse(playing.isRunning());

		// a video shows its cover, and plays in place
		String film = "http://media.example/media/v1120.mp4";
		// the stream takes a second to buffer
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film), new ShadowMediaPlayer.MediaInfo(8000, 1000));
		final View video = posts.getView(2, null, list);
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_fl).getVisibility());
		// the cover is fetched to a file and decoded from it
		Await.until(() -> ((ImageView) video.findViewById(R.id.video_iv)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) video.findViewById(R.id.video_iv)).getDrawable()).getBitmap() != null);
		video.findViewById(R.id.video_play).performClick();
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.video_surfaceView);
		assertEquals(View.VISIBLE, surface.getVisibility());
		long before = android.os.SystemClock.uptimeMillis();
		// The fake holder does not create a surface by itself, so each registered callback is told
		// that one was created.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder());
		// the screen's thread does not wait for it
		assertEquals(before, android.os.SystemClock.uptimeMillis());
		// the row bound again, as when it is recycled, starts from its cover
		posts.getView(2, video, list);
		// Binding the same view again resets it: the play button shows and the surface hides.
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_play).getVisibility());
		assertEquals(View.GONE, surface.getVisibility());
		// Ten seconds covers the 1-second preparation and 8 seconds of playback, yet the surface
		// stays hidden and the cover visible, so the earlier playback does not come back on the
		// rebound row.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(View.GONE, surface.getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_iv).getVisibility());

		// the end of the list brings the next page, then says there is no more
		list.setSelection(20);
		Await.until(() -> posts.getCount() == 22);
		list.setSelection(22);
		Await.until(() -> activity.getString(R.string.is_last_page).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anAudioClipThatFailsToLoadStopsAndLoadsAgainOnTheNextTap() throws Exception {
		ListView list = ((PullToRefreshListView) page(0).findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		LiveAdapter posts = (LiveAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Await.until(() -> posts.getCount() == 20);
		// The player is stopped first, so the row starts from an idle player.
		AudioPlayer.newInstance().stop();
		String clip = "http://media.example/media/a1121.mp3";
		// addException makes setting this data source throw, so the tap must leave the animation
		// stopped.
		ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new java.io.IOException("unreachable"));
		View audio = posts.getView(1, null, list);
		AnimationDrawable playing = (AnimationDrawable) audio.findViewById(R.id.audio_iv).getBackground();
		audio.findViewById(R.id.audio_iv).performClick();
		assertFalse(playing.isRunning());

		// the network is back
		ShadowMediaPlayer.resetStaticState();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(15000, 0));
		audio.findViewById(R.id.audio_iv).performClick();
		assertTrue(playing.isRunning());
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		assertFalse(playing.isRunning());
	}

	@Test
	public void theCommentTabListsAndSendsAfterLoggingIn() throws Exception {
		// Tapping the comments label moves the pager to page 1.
		activity.findViewById(R.id.ping_lun_tv).performClick();
		assertEquals(1, pager.getCurrentItem());
		final View comments = page(1);
		Await.until(() -> comments.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.comment_list_null), ((TextView) comments.findViewById(R.id.alert_tv)).getText().toString());

		((EditText) comments.findViewById(R.id.comment_content_et)).setText("Go runners!");
		comments.findViewById(R.id.send_comment_tv).performClick();
		// Sending while logged out starts the login screen for a result instead of posting.
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((EditText) a.findViewById(R.id.user_email_et)).setText("test@news.example");
		((EditText) a.findViewById(R.id.user_pass_et)).setText("secret");
		a.findViewById(R.id.login).performClick();
		Await.until(a::isFinishing);
		// Once the login result is delivered, the pending comment is sent with no further tap, and
		// the input box is cleared.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());

		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comments_pull_to_refresh_listview)).getRefreshableView();
		CommentAdapter adapter = (CommentAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Await.until(() -> activity.getString(R.string.comment_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Go runners!", adapter.getList().get(0).getComment_content());
		assertEquals("", ((EditText) comments.findViewById(R.id.comment_content_et)).getText().toString());

		// logged in now: an empty comment is refused here
		comments.findViewById(R.id.send_comment_tv).performClick();
		assertEquals(activity.getString(R.string.comment_null_alert), ShadowToast.getTextOfLatestToast());
		assertNotNull(adapter.getList());
	}
}
