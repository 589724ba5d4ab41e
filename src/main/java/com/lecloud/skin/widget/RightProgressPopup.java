/*
 * Shows a vertical progress bar in a popup pinned to the right edge of the player view. The bar
 * lives in a content view inflated by initViews, and show wraps that same view in a new
 * PopupWindow on each call. dismiss and isShowing do nothing if show was never called, while
 * setProgress writes straight to the bar whether or not it is visible.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lecloud.skin.BasePlayCenter;
import com.lecloud.skin.R;

public class RightProgressPopup extends BaseWidget {
	private ProgressBar progressBar;
	private PopupWindow popupWindow;

	private View contentView;

	public RightProgressPopup(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		contentView = createView();
		progressBar = (ProgressBar) contentView
				.findViewById(R.id.progressBar);
	}

	/**
	 * Each call replaces the stored window, so dismiss and isShowing only reach the most recent
	 * one.
	 */
	public void show(final BasePlayCenter aPlayCenter) {
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		popupWindow.showAtLocation(aPlayCenter.getPlayerView(), Gravity.RIGHT, 0, 0);
	}

	public void dismiss() {
		if (popupWindow == null)
			return;
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		if (popupWindow == null)
			return false;
		return popupWindow.isShowing();
	}

	@Override
	protected void initSizes() {
	}

	public View createView() {
		return inflater.inflate(R.layout.view_right_vertical_progress, null);
	}

	/**
	 * Needs initViews to have run first, otherwise progressBar is still null.
	 */
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

}
