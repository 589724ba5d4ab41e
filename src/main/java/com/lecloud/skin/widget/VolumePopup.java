/*
 * Shows a fixed-size vertical volume seek bar in a popup that partly overlaps the top of an anchor
 * view. The bar is inflated once in initViews, and its size comes from dimension resources read in
 * initSizes. show then builds a fresh window around it and sets the volume before displaying it.
 * Volume changes reach callers through the listener passed to setSeekBarListener.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.lecloud.skin.R;

/**
 * Vertical volume seek bar in a popup above an anchor view, shared through getInstance by the
 * screen whose context it was last given.
 */
public class VolumePopup extends BaseWidget {
	private int seekBarHeight, seekBarWidth;
	private View contentView;
	private VerticalSeekBar seekBar;
	private PopupWindow popupWindow;

	private static VolumePopup instance = null;

	public static VolumePopup getInstance(Context context) {
		// a popup is made again for another screen, whose views it then shows
		if (instance == null || instance.context != context) {
			instance = new VolumePopup(context);
		}
		return instance;
	}

	public VolumePopup(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		contentView = createView();
		seekBar = (VerticalSeekBar) contentView
				.findViewById(R.id.vertical_Seekbar);
	}

	@Override
	protected void initSizes() {
		seekBarWidth = (int) context
				.getResources().getDimension(R.dimen.volume_seekbar_width);
		seekBarHeight = (int) context
				.getResources().getDimension(R.dimen.volume_seekbar_height);
	}

	public void show(View anchorView, int volume) {
		// Each show creates a new window, so dismiss only affects the latest one.
		popupWindow = new PopupWindow(contentView, seekBarWidth, seekBarHeight,
				false);
		popupWindow.setBackgroundDrawable(null);
		if (popupWindow != null) {
			seekBar.setProgress(volume);
			// For a bar width of 40 and an anchor width of 60, marginHalf is -10, and the +10
			// shift centres the bar. Lifting by the bar height plus three quarters of the anchor
			// height (37 for a height of 50, by integer division) leaves the bar's bottom a
			// quarter of the way down the anchor.
			int marginHalf = (seekBarWidth - anchorView.getWidth()) / 2;
			popupWindow.showAsDropDown(anchorView, -marginHalf, -(seekBarHeight
                    + anchorView.getHeight() * 3 / 4));
		}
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

	public View createView() {
		return inflater.inflate(R.layout.view_volume_seekbar, null);
	}

	public void setSeekBarListener(OnVolumeChangeListener listener) {
		seekBar.setListener(listener);
	}

	/**
	 * Does nothing if the bar has not been inflated yet.
	 */
	public void setVolume(int volume) {
		if (seekBar != null) {
			seekBar.setProgress(volume);
		}
	}
}
