// Stands in for the sliding menu library's view: a frame with the menu behind and the content
// above; the content slides right to show the menu, by code or by a drag from the left margin.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu is on the left, the only side the app uses. */
	public static final int LEFT = 0;
	/** Touch modes of the content: a drag from its left margin opens the menu, or nothing does. */
	public static final int TOUCHMODE_MARGIN = 0;
	/**
	 * This stub has no counterpart to the library's TOUCHMODE_FULLSCREEN (1). Any mode other than
	 * 0 stops a drag from opening the menu.
	 */
	public static final int TOUCHMODE_NONE = 2;

	public interface OnScrollDistanceListener {
		void onPageScrolled(float percentOpen, int pixelsOffset);
	}

	private final FrameLayout behind, above;
	private final int slop, margin;
	private int behindOffset, shadowWidth, touchMode = TOUCHMODE_MARGIN;
	private float fadeDegree, scrollScale;
	private Drawable shadow;
	private OnScrollDistanceListener distanceListener;
	private boolean open, tracking;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (24 * context.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		// the content is opaque and takes the touches that land on it
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackground(a.getDrawable(0));
		a.recycle();
		above.setClickable(true);
		addView(behind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(above, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/** The menu is always on the left (LEFT), so there is nothing to change. */
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(Drawable drawable) {
		shadow = drawable;
	}

	/** How much of the content stays in view when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	/** How dark the menu is while closed (0 to 1), lightening as it opens. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	/** How far the menu moves along with the content (0: it stays still). */
	public void setBehindScrollScale(float scale) {
		scrollScale = scale;
	}

	public void setOnScrollDistanceListener(OnScrollDistanceListener listener) {
		distanceListener = listener;
	}

	public boolean isMenuShowing() {
		return open;
	}

	public void showMenu() {
		open = true;
		move(range());
	}

	public void showContent() {
		open = false;
		move(0);
	}

	public void toggle() {
		if (open)
			showContent();
		else
			showMenu();
	}

	private int range() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void move(float x) {
		int range = range();
		float percent = range > 0 ? x / range : (open ? 1 : 0);
		above.setTranslationX(x);
		behind.setTranslationX(-(1 - percent) * range * scrollScale);
		invalidate();
		if (distanceListener != null)
			distanceListener.onPageScrolled(percent, (int) x);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		move(open ? range() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			// while open, a touch on the content belongs to the menu: a tap or drag closes it
			tracking = open && downX >= above.getTranslationX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!open && touchMode == TOUCHMODE_MARGIN && downX <= margin && ev.getX() - downX > slop)
				tracking = true;
			break;
		}
		return tracking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking)
			return false;
		float dx = ev.getX() - downX;
		float x = Math.max(0, Math.min(range(), (open ? range() : 0) + dx));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			move(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (Math.abs(dx) > slop && x > range() / 2f)
				showMenu();
			else
				showContent();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) above.getTranslationX();
		if (x <= 0)
			return;
		int range = range();
		if (fadeDegree > 0 && range > 0) {
			int alpha = (int) (255 * fadeDegree * (1 - (float) x / range));
			canvas.save();
			canvas.clipRect(0, 0, x, getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		if (shadow != null) {
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		}
	}
}
