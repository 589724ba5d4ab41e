/*
 * Plays a video with a MediaPlayer on a SurfaceView sized 16:9 to the screen width, and offers a
 * share board built from the intent extras. Playback follows the surface.
 * SurceCallBack.surfaceCreated loads the source through play() and seeks to prosition once it is
 * prepared, and surfaceDestroyed saves the position and stops. A tap on the surface toggles
 * between pause and start, and completion reloads the source through play(). play() always loads a
 * fixed URL, whatever the intent extras hold, and onDestroy releases the player.
 */
package com.ralnoro.sprb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.utils.SPCommonUtil;

/**
 * 视频播放页
 */
@ContentView(R.layout.activity_video_layout)
public class VideoNewActivity extends Activity {

	@ViewInject(R.id.actionbar)
	private RelativeLayout actionbar;
	// 返回
	@ViewInject(R.id.left_image)
	private ImageView left;
	// 分享
	@ViewInject(R.id.right_image)
	private ImageView right;
	// 标题
	@ViewInject(R.id.actionbar_title)
	private TextView actionBarTitle;

	private String title;
	private UMImage shareImage;
	private String sharelink;
	private String des;

	private ShareAction mShareAction;
	private UMShareListener mUMShareListener;
	private String link;

	// 自定义分享面板
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	private MediaPlayer mediaPlayer;

	@ViewInject(R.id.surfaceview)
	private SurfaceView surfaceView;

	private DisplayMetrics metric;
	/**
	 * Playback position in milliseconds. It starts at 1, so the first surfaceCreated loads the
	 * video, and it is updated when the surface is destroyed while playing or paused.
	 */
	private int prosition = 1;

	/**
	 * ViewUtils.inject must precede settingActionBar, which uses the injected views. Unlike title,
	 * des gets no default here; the share click falls back to app_name when it is empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获取是否需要变灰
		if (SPCommonUtil.getDeathGrey(getApplicationContext())) {
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));

			getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		}

		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		settingActionBar();
		Intent intent = getIntent();
		link = intent.getStringExtra("link");
		// Keeps only the text after the first "?", as long as that "?" is not the first character.
		if (link != null && link.indexOf("?") > 0) {
			link = link.substring(link.indexOf("?") + 1);
		}
		title = intent.getStringExtra("title");
		sharelink = intent.getStringExtra("sharelink");
		String pic = intent.getStringExtra("sharePic");
		if (TextUtils.isEmpty(pic)) {
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else
			shareImage = new UMImage(this, pic);
		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}

		mUMShareListener = new UMShareListener() {
			/**
			 * @descrption 分享开始的回调
			 * @param platform
			 *            平台类型
			 */
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			/**
			 * @descrption 分享成功的回调
			 * @param platform
			 *            平台类型
			 */
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(VideoNewActivity.this).toast(R.string.share_suc_str);
			}

			/**
			 * @descrption 分享失败的回调
			 * @param platform
			 *            平台类型
			 * @param t
			 *            错误原因
			 */
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(VideoNewActivity.this).toast(R.string.share_fail_str);
			}

			/**
			 * @descrption 分享取消的回调
			 * @param platform
			 *            平台类型
			 */
			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}
		};
		mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {

			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				UMWeb web = new UMWeb(sharelink);
				web.setTitle(TextUtils.isEmpty(title) ? VideoNewActivity.this.getResources().getString(R.string.app_name) : title);// 标题
				web.setThumb(shareImage); // 缩略图
				web.setDescription(TextUtils.isEmpty(des) ? VideoNewActivity.this.getResources().getString(R.string.app_name) : des);// 描述
				ShareAction shareAction = new ShareAction(VideoNewActivity.this).setPlatform(share_media).withMedia(web);
				shareAction.setCallback(mUMShareListener);
				shareAction.share();
			}
		});

		// Example: a width of 1080 px gives 1080 × 9 / 16 = 607.5, cast to a height of 607 px,
		// with the width filling the parent.
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float wi = metric.widthPixels;
		Log.e("width", "" + wi);
		// 按 16:9 计算播放区域高度
		float heihgt = wi * 9f / 16f;
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) heihgt);
		surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));

		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// surfaceCreated only fires once the view is laid out, after onCreate returns, so
		// mediaPlayer is assigned before the callback uses it.
		surfaceView.getHolder().addCallback(new SurceCallBack());
		mediaPlayer = new MediaPlayer();
		// After playback completes, isPlaying is normally false, so play() reloads the source and
		// its own prepared listener starts it from the beginning.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(0);
				} else {
					play();
				}
			}
		});

		// Each tap flips between pause and start.
		surfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
				}
			}
		});
	}

	/**
	 * reset returns the player to the idle state, so setDataSource can be called again after a
	 * stop or a completion. The prepared listener, set after prepareAsync, still fires because
	 * onPrepared is delivered later on the main thread. Any exception is only printed, and
	 * playback then does not begin.
	 */
	private void play() {
		try {
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.setDataSource("http://video-cdn.example/v/clip.mp4");
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class SurceCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Each time the surface is recreated, the source is reloaded and the player seeks to
			// the saved position once it is prepared.
			if (prosition > 0) {
				play();
				// This replaces the listener play() just set. That is possible because preparation
				// finishes asynchronously, after this assignment, so the seek-and-start listener
				// is the one that runs.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.seekTo(prosition);
						mediaPlayer.start();
					}
				});
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The position is saved, and the player stopped, if it was playing or paused.
			if (mediaPlayer.isPlaying() || mediaPlayer.getCurrentPosition() > 0) {
				// A stopped player needs reset before reuse, and play() does that on the next
				// surfaceCreated.
				prosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	}

	/**
	 * @descrption ActionBar功能设置
	 */
	private void settingActionBar() {

		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoNewActivity.this.finish();
				VideoNewActivity.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});

		right.setImageResource(R.drawable.news_share_icon_white);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShareAction.open();
			}
		});

		actionBarTitle.setVisibility(View.GONE);
	}

	/**
	 * 还原系统的设置
	 */
	@Override
	public Resources getResources() {
		// Each call applies a default Configuration to the Resources before returning them, so
		// font scale and similar settings read as defaults.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results to UMShareAPI so platform share flows can finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After release the player cannot be used again; the activity is ending at this point.
		mediaPlayer.release();
	}

}
