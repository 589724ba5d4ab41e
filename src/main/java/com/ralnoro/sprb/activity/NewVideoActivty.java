/*
 * Plays an on-demand video identified by the "uu" and "vu" query parameters of the "link" extra,
 * and lets the user share a web link through a share board. onCreate keeps only the query part of
 * the link and splits it into key/value pairs. Only when both keys appear does it create the
 * player, add the player view to layout_player, start playback and build the share action;
 * otherwise it shows a toast and leaves both null. onPause pauses the player and sets isBackgroud,
 * onResume resumes or restarts playback, and onDestroy releases the player, its views and the
 * player SDK.
 */
package com.ralnoro.sprb.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_video_layout)
public class NewVideoActivty extends ActionBarBaseActivity {

    /**
     * 播放器对象
     */
    private VODPlayCenter mPlayerView;
    /**
     * Set in onPause, so onResume acts only after the screen has really been paused once; cleared
     * in onDestroy.
     */
    private boolean isBackgroud = false;
    /**
     * Parsed from link in onCreate and reused by onResume to restart playback.
     */
    String uu = "";
    String vu = "";
    private String link;
    
	private String title;
	private UMImage shareImage;
	private String des;
	/**
	 * Target URL of the shared web page; unlike title and des, it gets no default.
	 */
	private String sharelink;
    private ShareAction mShareAction;
    private UMShareListener mUMShareListener;
	
	private String id;
	
	@ViewInject(R.id.webview_null_iv)
	private ImageView webview_null_iv;

    /**
     * Platforms shown on the share board, in this order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,  SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);
        // The player SDK is set up before the player is created; onDestroy calls LeCloud.destory
        // as its counterpart.
        LeCloud.init(getApplicationContext());

        ViewUtils.inject(this);
        
        settingActionBar();
        
        Intent intent = getIntent();
		
		id = intent.getStringExtra("id");
		link = intent.getStringExtra("link");
		// 只保留地址中的查询参数部分
		if(link != null && link.indexOf("?")>0){
			// For example, "p?uu=a&vu=b" becomes "uu=a&vu=b". Because indexOf must be greater than
			// 0, a link that starts with "?" is kept whole.
			link = link.substring(link.indexOf("?")+1);
		}
		title = intent.getStringExtra("title");
		
		sharelink = intent.getStringExtra("sharelink");
		String shareImageUrl = intent.getStringExtra("sharePic");
		
		if(TextUtils.isEmpty(shareImageUrl)){
			// Falls back to the app icon when no share picture is given.
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		}else{
			shareImage = new UMImage(this, shareImageUrl);
		}
		
		des = intent.getStringExtra("des");
		// Title and description fall back to the app name and the share_content string.
		if(TextUtils.isEmpty(title)){
			title = getResources().getString(R.string.app_name);
		}
		if(TextUtils.isEmpty(des)){
			des = getResources().getString(R.string.share_content);
		}
		
    	// Both "uu=" and "vu=" must appear or no player or share action is created; the share
    	// button then does nothing.
    	if(!TextUtils.isEmpty(link) && link.indexOf("uu=") >= 0 && link.indexOf("vu=") >= 0) {
    		Map<String, String> params = new HashMap<String, String>();
    		
    		String [] pairs = link.split("&");
    		for(String pair : pairs) {
    			// Pairs with no "=" or starting with "=" are skipped; a pair like "uu=" gets an
    			// empty value.
    			if(pair.indexOf("=")>0) {
    				// The -1 limit keeps a trailing empty value, so "uu=" gives param[1] = ""
    				// instead of a one-element array. A value that contains "=" keeps only the
    				// part before the next "=", and a repeated key keeps its last value.
    				String [] param = pair.split("=", -1);
        			params.put(param[0], param[1]);
    			}
    		}
    		uu = params.get("uu");
        	vu = params.get("vu");
        	
        	mPlayerView = new VODPlayCenter(this, true);
            layout_player.addView(mPlayerView.getPlayerView());
            //设置播放器监听器
            mPlayerView.setOnClickCallback(new OnClickCallback() {
                @Override
                public void onClick(int orientation) {
                    // Only logs the switch: 0 is logged as full screen and 1 as half screen.
                    if (orientation == 0) {
                        Log.i("VODActivity", "切换全屏");
                    } else if (orientation == 1) {
                        Log.i("VODActivity", "切换半屏");
                    }
                }
            });
            //设置播放器回调事件监听器
            mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {

                boolean lastSeek = true;

                @Override
                public void onStateChange(int playerState, Object... params) {
                    // Every state is only logged; nothing else reacts to player state here.
                    if (playerState == PlayerStateCallback.PLAYER_VIDEO_PAUSE) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_PAUSE position:" + mPlayerView.getCurrentPosition());
                    } else if (playerState == PlayerStateCallback.PLAYER_VIDEO_PLAY) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");
                    } else if (playerState == PlayerStateCallback.PLAYER_VIDEO_RESUME) {
                        Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");
                    } else if (playerState == PlayerStateCallback.PLAYER_STOP) {
                        Logger.e("onStateChange", "PLAYER_STOP position:" + mPlayerView.getCurrentPosition());
                    } else if (playerState == PlayerStateCallback.PLAYER_ERROR) {
                        Logger.e("onStateChange", "PLAYER_ERROR");
                    }
                }
            });
            // 绑定下载中心，用于在播放界面下载视频
        	mPlayerView.bindDownload(DownloadCenter.getInstances(this));
            
            // Stops the download center from showing its own messages on this screen.
            DownloadCenter.getInstances(this).allowShowMsg(false);
            
            // Playback starts at once with the parsed ids; the restart in onResume passes an empty
            // string as the third argument instead.
            mPlayerView.playVideo(uu, vu, "257392", "", title, true);
            // Success and failure each show a toast, while start and cancel are ignored.
            mUMShareListener = new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA platform) {
                	Womedia.getInstance(NewVideoActivty.this).toast(R.string.share_suc_str);
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                	Womedia.getInstance(NewVideoActivty.this).toast(R.string.share_fail_str);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {

                }

				@Override
				public void onStart(SHARE_MEDIA platform) {
					
				}
            };
            
            // Each board click builds a fresh web share from the current fields and sends it
            // through a new ShareAction aimed at the chosen platform.
            mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {

                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    UMWeb web = new UMWeb(sharelink);
                    web.setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name) : title);//标题
                    web.setThumb(shareImage);  //缩略图
                    // des was already given a default in onCreate, so this fallback applies only
                    // if des is empty again by the time of sharing.
                    web.setDescription(TextUtils.isEmpty(des) ? getResources().getString(R.string.app_name) : des);//描述

                    new ShareAction(NewVideoActivty.this).setPlatform(share_media).withMedia(web).setCallback(mUMShareListener).share();
                }
            });
            
    	} else {
    		// The player and share action stay null, so the lifecycle methods skip the player and
    		// the share button does nothing.
    		Womedia.getInstance(this).toast("视频网络地址不正确！");
    	}
    }
    
    /**
     * The back button finishes the screen with a slide-out animation, the right button opens the
     * share board, and the title is hidden.
     */
    private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewVideoActivty.this.finish();
				NewVideoActivty.this.overridePendingTransition(
						R.anim.no_change, R.anim.out_to_right);
			}

		});
		
		right.setImageResource(R.drawable.news_share_icon_white);

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mShareAction != null) {
					mShareAction.open();
				}
			}

		});
		
		actionBarTitle.setVisibility(View.GONE);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate does nothing, because isBackgroud is still false.
        if (mPlayerView != null && isBackgroud) {
        	// A paused player resumes; any other state is treated as reclaimed and playback is
        	// requested again.
        	if(mPlayerView.getCurrentPlayState() == PlayerStateCallback.PLAYER_VIDEO_PAUSE) {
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
        // isBackgroud is set only when a player exists, so resume logic never runs without a
        // player.
        if (mPlayerView != null) {
            mPlayerView.pauseVideo();
            isBackgroud = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before its views are removed, and layout_player is cleared even
        // when no player was made. Log clearing and SDK teardown come last, after super.onDestroy.
        if (mPlayerView != null) {
            mPlayerView.destroyVideo();
        }
        layout_player.removeAllViews();
        mPlayerView = null;
        Logger.e("VODActivity", "onDestroy");
        super.onDestroy();
        isBackgroud = false;
        LogUtils.clearLog();
        LeCloud.destory();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards activity results to the share SDK so the outcome of a platform's share screen
	    // reaches mUMShareListener.
	    UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    /**
     * Injected like the other view fields, and used in onCreate to host the player view and in
     * onDestroy to clear it.
     */
    @ViewInject(R.id.layout_player)
    private RelativeLayout layout_player;
}
