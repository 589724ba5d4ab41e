/*
 * Lets the user reorder grid items by dragging. dispatchTouchEvent records the press and schedules
 * longPress; moving past the touch slop or lifting cancels it. When it fires, startDrag snapshots
 * the pressed child, cancels the grid's own press and hides that item through the adapter. From
 * then on every touch event goes to onDragEvent, which asks the adapter to reorder whenever the
 * finger enters another cell, while dispatchDraw paints the snapshot under the finger. Dragging
 * only starts when the adapter is a DragGridBaseAdapter.
 */
package com.ralnoro.sprb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.ralnoro.sprb.adapter.DragGridBaseAdapter;

/**
 * 可拖动排序的GridView：长按一项后拖动，经过的位置交给适配器重新排序，松手结束
 */
public class DragGridView extends GridView {

	/**
	 * Adapter position of the pressed or dragged item; INVALID_POSITION when the press hit no
	 * cell.
	 */
	private int dragPosition = INVALID_POSITION;
	private boolean dragging;
	private Bitmap dragBitmap;
	/**
	 * offsetX and offsetY keep the point of the item that was touched under the finger while it is
	 * drawn.
	 */
	private int downX, downY, moveX, moveY, offsetX, offsetY;

	/**
	 * Posted on every press of a cell and removed on movement, lift or cancel, so it fires only
	 * after a still long press.
	 */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = moveX = (int) ev.getX();
			downY = moveY = (int) ev.getY();
			// A press on an empty area gives INVALID_POSITION and posts no long press.
			dragPosition = pointToPosition(downX, downY);
			if (dragPosition != INVALID_POSITION && getAdapter() instanceof DragGridBaseAdapter) {
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			// Measures the straight distance from the press; for example a slop of 8 px and a move
			// of (6, 8) gives 10 > 8, which cancels the long press. Once dragging, movement no
			// longer matters here.
			if (!dragging && Math.hypot(moveX - downX, moveY - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			break;
		}
		// While dragging, events go only to onDragEvent and never reach the GridView, so it
		// neither scrolls nor treats the lift as a click.
		if (dragging) {
			onDragEvent(ev);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 长按的项变成跟随手指的图像，原位置隐藏；固定不可用的项不能拖 */
	private void startDrag() {
		// dragPosition is an adapter position; subtracting the first visible one gives the child's
		// index among the visible views.
		View child = getChildAt(dragPosition - getFirstVisiblePosition());
		// A disabled child or one scrolled away cannot be dragged.
		if (child == null || !child.isEnabled()) {
			return;
		}
		dragging = true;
		offsetX = downX - child.getLeft();
		offsetY = downY - child.getTop();
		// At least 1x1, since createBitmap throws on a zero width or height.
		dragBitmap = Bitmap.createBitmap(Math.max(child.getWidth(), 1), Math.max(child.getHeight(), 1), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(dragBitmap));
		// 取消按下状态，松手时不再当作点击
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
		// Sent to the superclass directly so it clears the grid's press state without going
		// through this class's own dispatch.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		((DragGridBaseAdapter) getAdapter()).setHideItem(dragPosition);
	}

	private void onDragEvent(MotionEvent ev) {
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// moveX and moveY were updated in dispatchTouchEvent just before this call.
			int position = pointToPosition(moveX, moveY);
			if (position != INVALID_POSITION && position != dragPosition) {
				// Kept before reordering so the identity check below can tell whether the item
				// really moved.
				Object item = getAdapter().getItem(dragPosition);
				adapter.reorderItems(dragPosition, position);
				// 适配器不许移动的位置保持原样
				if (getAdapter().getItem(position) == item) {
					// Follows the item only if it now sits at the target; if the adapter refused
					// the move, dragPosition stays where it was.
					dragPosition = position;
				}
				// Hides whatever position the dragged item now holds, so the gap follows it.
				adapter.setHideItem(dragPosition);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			dragBitmap = null;
			// INVALID_POSITION tells the adapter to hide nothing, showing the dropped item again.
			adapter.setHideItem(INVALID_POSITION);
			invalidate();
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the floating snapshot stays on top of them.
		super.dispatchDraw(canvas);
		if (dragging && dragBitmap != null) {
			// Drawn at the finger minus the touch offset, so the item keeps the grip it was picked
			// up by.
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, null);
		}
	}
}
