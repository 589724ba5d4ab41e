/*
 * Draws one dot for each page of the pager it is bound to. The dots are right-aligned and the
 * current one is opaque. As the pager's page-change listener it updates the dot on each selection
 * and passes all three callbacks on to an optional listener. setViewPager must come before the
 * dots can show, because count() is 0 until then.
 */
package com.ralnoro.sprb.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a pager, the current page's filled white. It follows the pager
 * and passes the pager's page changes on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the opaque dot; set from the pager on binding and on each page selection.
	 */
	private int current;
	/**
	 * 3 dp in pixels: at density 2 this is 6 px.
	 */
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager view) {
		// Unhooks from the previous pager so that its page changes stop moving these dots. The new
		// view must not be null.
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(this);
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		current = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int count() {
		// Zero when there is no pager or no adapter, so nothing is drawn and the width is only the
		// padding.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes four radii, a diameter plus an equal gap: 5 pages at radius 6 need 120 px
		// plus the padding.
		int width = (int) (count() * radius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		float step = radius * 4;
		// The dots end at the right padding: a width of 200, no padding and 5 dots with a step of
		// 24 put the first centre at 200 − 120 + 12 = 92 and the last at 188.
		float x = getWidth() - getPaddingRight() - count * step + step / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// Pages that are not current are drawn in white at half alpha.
			paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		// The own dot is updated first, then the outer listener hears about the change.
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
