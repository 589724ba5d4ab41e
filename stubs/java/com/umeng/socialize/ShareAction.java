// Stands in for the share SDK's share action: open() shows a board (a list dialog) of the
// platforms and reports the one picked; share() hands the web page to Android's share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	private UMWeb web;
	private String text;
	private SHARE_MEDIA platform;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++)
			names[i] = displayList[i].label;
		new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
			if (boardListener != null)
				boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
		}).show();
	}

	/** Sends the page's title, text and address through the share sheet; needs a platform. */
	public void share() {
		if (platform == null) {
			if (listener != null)
				listener.onError(null, new IllegalStateException("no platform set"));
			return;
		}
		if (listener != null)
			listener.onStart(platform);
		String body = TextUtils.isEmpty(text) ? web.getDescription() : text;
		body = TextUtils.isEmpty(body) ? web.toUrl() : body + "\n" + web.toUrl();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, web.getTitle()).putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(send, platform.label));
		// This stub calls onResult as soon as the chooser opens, before the user picks a target or
		// sends anything, unlike the Umeng SDK, which reports the result once the platform's share
		// has finished.
		if (listener != null)
			listener.onResult(platform);
	}
}
