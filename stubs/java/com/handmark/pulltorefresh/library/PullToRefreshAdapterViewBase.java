// Stands in for the pull-to-refresh library's list and grid base: passes adapter, empty view,
// scroll and item-click listeners to the wrapped view and reports when its last row comes into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener scrollListener;
	private OnLastItemVisibleListener lastListener;
	private boolean lastShown;
	private int scrollState = SCROLL_STATE_IDLE;

	protected PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshable.setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshable.setAdapter(adapter);
	}

	/** Shows the view in place of the wrapped one while the adapter is empty. */
	public void setEmptyView(View view) {
		if (view.getParent() != frame) {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			frame.addView(view);
		}
		refreshable.setEmptyView(view);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshable.setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, state);
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		boolean last = total > 0 && first + visible >= total;
		// only a scroll brings the last row in: a short list that fits from the top asks for nothing
		if (last && !lastShown && lastListener != null && (first > 0 || scrollState != SCROLL_STATE_IDLE))
			lastListener.onLastItemVisible();
		lastShown = last;
		if (scrollListener != null)
			scrollListener.onScroll(view, first, visible, total);
	}
}
