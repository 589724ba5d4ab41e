/*
 * Plays an on-demand video whose two identifiers, uu and vu, come from the "link" intent extra,
 * and offers a share board for a web page. onCreate reads the extras and fills in defaults. If
 * both keys are present, it builds a VODPlayCenter, adds its view to layout_player and starts
 * playback; otherwise it only shows a message and mPlayerView stays null, which is why every
 * lifecycle method checks it. onPause, onResume and onDestroy then pause, resume or replay, and
 * release the player, with isBackgroud linking the first two.
 */
package com.ralnoro.sprb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放页
 */
@ContentView(R.layout.activity_video_layout)
public class VideoActivty extends Activity {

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
	@ViewInject(R.id.layout_player)
	private RelativeLayout layout_player;
	// 定义播放器对象
	private VODPlayCenter mPlayerView;
	// 标识是否进入后台
	private boolean isBackgroud = false;
	private String link;
	String uu = "";
	String vu = "";

	// 自定义分享面板
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获取是否需要变灰
		if (SPCommonUtil.getDeathGrey(getApplicationContext())) {
			// A saturation of 0 maps every colour to grey, and the hardware layer draws the whole
			// window through this paint.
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
		// Only the query part is kept, e.g. "page?uu=a&vu=b" becomes "uu=a&vu=b"; a "?" at index 0
		// fails the > 0 test and the string is left unchanged.
		if (link != null && link.indexOf("?") > 0) {
			link = link.substring(link.indexOf("?") + 1);
		}
		title = intent.getStringExtra("title");
		sharelink = intent.getStringExtra("sharelink");
		String pic = intent.getStringExtra("sharePic");
		// Without a sharePic extra, the launcher icon becomes the share thumbnail.
		if (TextUtils.isEmpty(pic)) {
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else
			shareImage = new UMImage(this, pic);
		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}
		if (TextUtils.isEmpty(des)) {
			des = getResources().getString(R.string.share_content);
		}

		// This is a plain substring test, so the map lookups below are only as reliable as the
		// pieces that hold those keys.
		if (TextUtils.isEmpty(link) || link.indexOf("uu=") < 0 || link.indexOf("vu=") < 0) {
			Womedia.getInstance(this).toast("视频网络地址不正确！");
		} else {

			// Paired with LeCloud.destory in onDestroy.
			LeCloud.init(getApplicationContext());
			Map<String, String> hashMap = new HashMap<>();
			// Each "&"-separated piece whose "=" is not its first character becomes one key/value
			// entry, "uu=" with an empty value. If a key repeats, the later value replaces the earlier one.
			for (String cellstr : link.split("&")) {
				if (cellstr.indexOf("=") > 0) {
					// The -1 limit keeps trailing empty strings, so "uu=" gives ["uu", ""] and
					// strs[1] exists; with no limit it would give ["uu"] and strs[1] would throw.
					// For "a=b=c", the value stored is "b".
					String[] strs = cellstr.split("=", -1);
					hashMap.put(strs[0], strs[1]);
				}
			}
			uu = hashMap.get("uu");
			vu = hashMap.get("vu");

			// 初始化播放器
			mPlayerView = new VODPlayCenter(this, true);
			// MATCH_PARENT with CENTER_IN_PARENT makes the player view fill layout_player.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout_player.addView(mPlayerView.getPlayerView(), layoutParams);
			mPlayerView.setOnClickCallback(new OnClickCallback() {

				@Override
				public void onClick(int action) {
				}
			});
			// The state callback only logs transitions; it does not change playback.
			mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {

				boolean lastSeek = true;

				@Override
				public void onStateChange(int state, Object... obj) {
					// 播放状态回调
					if (state == PlayerStateCallback.PLAYER_VIDEO_PAUSE) {
						Logger.e("onStateChange", "PLAYER_VIDEO_PAUSE position:" + mPlayerView.getCurrentPosition());
					} else if (state == PlayerStateCallback.PLAYER_VIDEO_PLAY) {
						Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");
					} else if (state == PlayerStateCallback.PLAYER_VIDEO_RESUME) {
						Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");
					} else if (state == PlayerStateCallback.PLAYER_STOP) {
						Logger.e("onStateChange", "PLAYER_STOP position:" + mPlayerView.getCurrentPosition());
					} else if (state == PlayerStateCallback.PLAYER_ERROR) {
						Logger.e("onStateChange", "PLAYER_ERROR");
					}

				}
			});
			// Binds the shared DownloadCenter to the player, and turns off its in-playback message
			// window.
			mPlayerView.bindDownload(DownloadCenter.getInstances(this));
			// 是否显示播放过程中的消息窗口
			DownloadCenter.getInstances(this).allowShowMsg(false);
			mPlayerView.playVideo(uu, vu, "LECLOUD_USER_KEY", "", title, true);
		}

		// Success and failure each show a toast, while start and cancel do nothing.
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
				Womedia.getInstance(VideoActivty.this).toast(R.string.share_suc_str);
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
				Womedia.getInstance(VideoActivty.this).toast(R.string.share_fail_str);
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
		// The board lists the five platforms in displaylist. Each click builds a new ShareAction
		// for the chosen platform, with a UMWeb made from sharelink, title, shareImage and des as
		// they stand at click time.
		mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {

			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				UMWeb web = new UMWeb(sharelink);
				web.setTitle(TextUtils.isEmpty(title) ? VideoActivty.this.getResources().getString(R.string.app_name) : title);// 标题
				web.setThumb(shareImage); // 缩略图
				web.setDescription(TextUtils.isEmpty(des) ? VideoActivty.this.getResources().getString(R.string.app_name) : des);// 描述
				ShareAction shareAction = new ShareAction(VideoActivty.this).setPlatform(share_media).withMedia(web);
				shareAction.setCallback(mUMShareListener);
				shareAction.share();
			}
		});
	}

	/**
	 * @descrption ActionBar功能设置
	 */
	private void settingActionBar() {

		// The back icon finishes the activity. overridePendingTransition, called right after
		// finish, sets the exit animation. The title text is hidden.
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoActivty.this.finish();
				VideoActivty.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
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
	 * isBackgroud is false on the first resume after onCreate, so nothing happens then, since
	 * playback was already started in onCreate. After onPause has set it, a paused player is
	 * resumed and any other state triggers a fresh playVideo request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mPlayerView != null && isBackgroud) {
			// 暂停状态则继续播放，否则重新请求播放
			if (mPlayerView.getCurrentPlayState() == PlayerStateCallback.PLAYER_VIDEO_PAUSE) {
				mPlayerView.resumeVideo();
			} else {
				Logger.e("VODActivity", "已回收，重新请求播放");
				mPlayerView.playVideo(uu, vu, "", "", title);
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the activity as having gone to the background, which is the condition onResume
		// checks before touching the player.
		if (mPlayerView != null) {
			mPlayerView.pauseVideo();
			isBackgroud = true;
		}
	}

	/**
	 * Destroys the player, detaches its view and nulls the field, so later null checks skip it.
	 * LeCloud.destory runs even when the link was rejected.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayerView != null) {
			mPlayerView.destroyVideo();
			layout_player.removeAllViews();
			mPlayerView = null;
			Logger.e("VODActivity", "onDestroy");
			super.onDestroy();

			isBackgroud = false;
			LogUtils.clearLog();// 清除日志本地轮询机制
		}
		LeCloud.destory();// 消除对象

	}

	/**
	 * 还原系统的设置
	 */
	@Override
	public Resources getResources() {
		// Each call builds a default Configuration and applies it to the Resources before
		// returning them. Values such as font scale are therefore read with default settings,
		// including the strings onCreate loads.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Hands activity results to UMShareAPI, which finishes platform share flows that return
	 * through this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
