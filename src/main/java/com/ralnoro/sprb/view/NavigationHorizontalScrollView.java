/*
 * Builds a row of tabs inside a horizontal scroll view, one per adapter item, and rebuilds it
 * whenever the adapter reports a change. A click selects the tab and then tells the listener, and
 * only the selected tab's column_name text takes the theme color. oldPosition is the shared state
 * here: fill resets it to 0, setCurrentItem moves it, and setOldPosition can set it without
 * changing any color.
 */
package com.ralnoro.sprb.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.adapter.NavigationAdapter;

/**
 * 栏目导航条：一行栏目标签，点击切换，选中的标签用主题色
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Told the index of a tab after a click has selected it.
	 */
	public interface OnItemClickListener {
		void click(int position);
	}

	/**
	 * The only child of the scroll view, so it takes its width from the tabs and can be wider than
	 * the screen.
	 */
	private LinearLayout container;
	private NavigationAdapter adapter;
	private OnItemClickListener listener;
	/**
	 * The tab that is currently shown as selected, which the next setCurrentItem turns black
	 * again.
	 */
	private int oldPosition;

	/**
	 * Registered with the adapter, so each notifyDataSetChanged rebuilds every tab.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public NavigationHorizontalScrollView(Context context) {
		this(context, null);
	}

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		// The row wraps its content in width so it can scroll, and fills the height so each tab
		// spans the whole bar.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The adapter must not be null, because it is registered straight away. The observer is moved
	 * off the old adapter so that the old adapter's changes no longer rebuild this bar.
	 */
	public void setAdapter(NavigationAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	/** 按适配器重建标签，第一个为选中 */
	private void fill() {
		container.removeAllViews();
		oldPosition = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, container);
			// 适配器算出的宽度为最小宽度，较长的栏目名按其文字加宽
			v.setMinimumWidth(adapter.getConvertViewWidth());
			container.addView(v, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			// A final copy of i for the click handler, which runs long after the loop has
			// finished.
			final int position = i;
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
					if (listener != null) {
						listener.click(position);
					}
				}
			});
			setTextColor(i, i == 0);
		}
	}

	/** 选中position的标签 */
	public void setCurrentItem(int position) {
		// The old tab is cleared before the new one is set, so passing the same position leaves
		// that tab selected.
		setTextColor(oldPosition, false);
		setTextColor(position, true);
		oldPosition = position;
	}

	/**
	 * Colors tab 0 black but leaves oldPosition alone, so the next setCurrentItem still clears
	 * whichever tab oldPosition names.
	 */
	public void resetFirstTextColor() {
		setTextColor(0, false);
	}

	/**
	 * Colors nothing; it only chooses which tab the next setCurrentItem turns black.
	 */
	public void setOldPosition(int position) {
		oldPosition = position;
	}

	private void setTextColor(int position, boolean selected) {
		// getChildAt gives null for an index out of range, so a bad position is ignored. Each tab
		// must contain a TextView with the id column_name.
		View v = container.getChildAt(position);
		if (v != null) {
			((TextView) v.findViewById(R.id.column_name)).setTextColor(getResources().getColor(
					selected ? R.color.them_color : R.color.black));
		}
	}
}
