// Stands in for the pull-to-refresh library's base view: it wraps a list, grid or scroll view and
// turns a pull past its top (or, in Mode.BOTH, its bottom) edge into the refresh callbacks.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which edges a pull works on. */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	final T refreshable;
	final FrameLayout frame;
	final LoadingLayout header, footer;
	private final int slop;
	private boolean built, refreshing;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private float startY;
	private int pulling; // 1 from the top, -1 from the bottom, 0 none

	protected PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context, "下拉刷新");
		footer = new LoadingLayout(context, "上拉加载");
		refreshable = createRefreshableView(context);
		frame = new FrameLayout(context);
		frame.addView(refreshable, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// a list carries the header as its first row
		if (!(refreshable instanceof ListView))
			addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		built = true;
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshable;
	}

	/** Children a layout puts inside this view go into the wrapped view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (built)
			((ViewGroup) refreshable).addView(child, index, params);
		else
			super.addView(child, index, params);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** Pulls are read from touches at the edge, so there is no overscroll to switch. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	/** The last-updated label is shown in the top loading layout. */
	public LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.show(0, header.idle);
		footer.show(0, footer.idle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			return true;
		if (pulling == 0)
			return false;
		LoadingLayout layout = pulling > 0 ? header : footer;
		int distance = (int) Math.abs(ev.getY() - startY) / 2;
		boolean ready = distance >= layout.full;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			layout.show(distance, ready ? "松开刷新" : layout.idle);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean top = pulling > 0;
			pulling = 0;
			if (ready && ev.getActionMasked() == MotionEvent.ACTION_UP)
				refresh(top);
			else
				layout.show(0, layout.idle);
			break;
		}
		return true;
	}

	/** Notes the touch down and starts a pull once the finger moves away from an edge it may pull. */
	private boolean track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0 && !refreshing) {
			float dy = ev.getY() - startY;
			if (dy > slop && !refreshable.canScrollVertically(-1))
				pulling = 1;
			else if (dy < -slop && mode == Mode.BOTH && !refreshable.canScrollVertically(1))
				pulling = -1;
			return pulling != 0;
		}
		return false;
	}

	private void refresh(boolean top) {
		refreshing = true;
		LoadingLayout layout = top ? header : footer;
		layout.show(layout.full, "正在刷新…");
		if (listener != null)
			listener.onRefresh(this);
		if (listener2 != null) {
			if (top)
				listener2.onPullDownToRefresh(this);
			else
				listener2.onPullUpToRefresh(this);
		}
	}

	/** The strip shown while pulling and refreshing: a state line and the last-updated label. */
	public static class LoadingLayout extends LinearLayout {
		final String idle;
		final int full;
		private final TextView state, updated;
		private int height;

		LoadingLayout(Context context, String idle) {
			super(context);
			this.idle = idle;
			full = (int) (64 * context.getResources().getDisplayMetrics().density);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			state = new TextView(context);
			state.setText(idle);
			updated = new TextView(context);
			updated.setVisibility(GONE);
			addView(state);
			addView(updated);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			updated.setText(label);
			updated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		void show(int height, String text) {
			state.setText(text);
			if (this.height != height) {
				this.height = height;
				requestLayout();
			}
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
