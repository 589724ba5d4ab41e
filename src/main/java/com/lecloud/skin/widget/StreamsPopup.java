/*
 * Builds one clickable row per stream and shows them in a popup placed above and centred on an
 * anchor view. show decodes each entry, marks the current stream and attaches the shared click
 * listener to every row. That listener must be set through setItemClickListener before show,
 * because rows only pick it up when they are built. The shared instance is replaced whenever
 * getInstance is given a different context object.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lecloud.skin.R;
import com.lecloud.skin.util.StreamsHelper;

/**
 * Popup listing the available streams above an anchor view; getInstance keeps one shared instance
 * for the screen whose context it was last given.
 */
public class StreamsPopup extends BaseWidget {
	/**
	 * totalHeight is worked out in show and used only to lift the popup above the anchor.
	 */
	private int itemHeight, itemWidth, totalHeight;
	private View contentView;
	private PopupWindow popupWindow;
	private LinearLayout streamLayout;
	private OnClickListener itemClickListener;
	/**
	 * Codes of the shown rows, parallel to the display names; slots for null input entries stay
	 * null.
	 */
	private String[] streams;
	private StreamsHelper streamsHelper;

	private static StreamsPopup instance = null;

	public static StreamsPopup getInstance(Context context) {
		// a popup is made again for another screen, whose views it then shows
		if (instance == null || instance.context != context) {
			instance = new StreamsPopup(context);
		}
		return instance;
	}

	public StreamsPopup(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		contentView = createView();
		streamLayout = (LinearLayout) contentView
				.findViewById(R.id.streamLayout);
	}

	@Override
	protected void initSizes() {
		streamsHelper = StreamsHelper.getInstance();
		itemWidth = (int) context
				.getResources().getDimension(R.dimen.streams_item_width);
		itemHeight = (int) context
				.getResources().getDimension(R.dimen.streams_item_height);
	}

	public void show(View v, String mCurrentStream, String[] aStreams, boolean is3DVideo) {
		if (aStreams == null || aStreams.length == 0)
			return;
		// each entry is "code;display name"
		String[] streamNames = streamsHelper.sortByDefinition(aStreams, is3DVideo);
		String[] streamNameCN = new String[streamNames.length];
		this.streams = new String[streamNames.length];
		for (int i = 0; i < streamNames.length; i++) {
			if (streamNames[i] != null) {
				String[] splitStr = streamNames[i].split(";");
				this.streams[i] = splitStr[0];
				streamNameCN[i] = splitStr[1];
			}
		}
		// Counts every input entry, including those skipped below. For example, 3 streams of 40 px
		// each give 120.
		totalHeight = itemHeight * aStreams.length;
		// Rows from an earlier show are cleared so repeated calls do not stack duplicates.
		streamLayout.removeAllViews();
		for (int i = 0; i < this.streams.length; i++) {
			if (null == this.streams[i] || this.streams[i].equals(""))
				continue;
			LinearLayout streamItem = (LinearLayout) inflater.inflate(
					R.layout.item_streams, null);
			// The tag carries the stream code, so the one shared listener can tell which row was
			// clicked.
			streamItem.setTag(this.streams[i]);
			TextView streamText = (TextView) streamItem.findViewById(R.id.item_stream);
			streamText.setText(streamNameCN[i]);
			streamText
					.setTextSize(context
							.getResources().getDimension(
                                    R.dimen.letv_dimens_text_5));
			// TextUtils.equals treats two nulls as equal and a null against a value as different,
			// so a null current stream highlights nothing.
			if (TextUtils.equals(mCurrentStream, this.streams[i])) {
				streamText.setTextColor(context
						.getResources().getColor(
                                R.color.letv_color_ff00a0e9));
			}
			streamItem.setVisibility(View.VISIBLE);
			streamItem.setOnClickListener(itemClickListener);
			streamLayout.addView(streamItem);
		}

		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// showAsDropDown starts at the anchor's bottom-left corner. For an item width of 120 and
		// an anchor width of 60, marginHalf is 30, and shifting left by 30 centres the popup.
		// Moving up by the anchor height plus totalHeight plus 10 puts the list above the anchor
		// with a 10 px gap; with 120 and 50 that is -180.
		int marginHalf = (itemWidth - v.getWidth()) / 2;
		popupWindow.showAsDropDown(v, -marginHalf, -(totalHeight + v.getHeight() + 10));
	}

	public void dismiss() {
		if (popupWindow == null)
			return;
		if (popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public View createView() {
		return inflater.inflate(R.layout.view_streams_layout, null);
	}

	public boolean isShowing() {
		if (popupWindow == null)
			return false;
		return popupWindow.isShowing();
	}

	public void setItemClickListener(OnClickListener aListener) {
		itemClickListener = aListener;
	}
}
