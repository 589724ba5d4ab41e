package com.ralnoro.sprb.view.autoscrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager that moves on to the next page by itself every interval, back to the first after the
 * last, while it is on screen.
 */
public class AutoScrollViewPager extends ViewPager {
	private static final int SCROLL = 0;
	private int interval;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SCROLL)
				return;
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1)
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			// Reschedules even with one page or no adapter, so pages added later start turning.
			sendEmptyMessageDelayed(SCROLL, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Turns the page every delayTimeInMills ms from now on. */
	public void startAutoScroll(int delayTimeInMills) {
		interval = delayTimeInMills;
		// Removing first leaves a single chain of pending turns.
		handler.removeMessages(SCROLL);
		handler.sendEmptyMessageDelayed(SCROLL, interval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes with the last interval after reattaching; nothing runs before startAutoScroll.
		if (interval > 0)
			startAutoScroll(interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain of messages while the view is off screen.
		handler.removeMessages(SCROLL);
		super.onDetachedFromWindow();
	}
}
