/*
 * A seek bar that is drawn and touched vertically: AbsSeekBar runs with width and height swapped
 * and the canvas rotated a quarter turn. Touches become progress by measuring from the bottom
 * edge. Progress, thumb position and the user-seekable flag are read or set through reflection on
 * members of AbsSeekBar and ProgressBar, and any failure is printed and ignored. The start of
 * tracking, progress changes and the end of tracking are reported to an optional
 * OnVolumeChangeListener.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VerticalSeekBar extends AbsSeekBar {

    private OnVolumeChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    void startTracking() {
        if(listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    void stopTracking() {
        if(listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    void updateProgress(float scale, boolean fromTouch) {
        Drawable thumb = null;
        try {
            // getClass().getSuperclass() is AbsSeekBar only when the runtime class is
            // VerticalSeekBar itself. If the lookup fails, thumb stays null and positionThumb
            // catches the resulting NullPointerException, so the thumb is not moved.
            Field field = getClass().getSuperclass().getDeclaredField("mThumb");
            field.setAccessible(true);
            thumb = (Drawable)field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passing Integer.MIN_VALUE keeps the thumb's current top and bottom, so only its position
        // along the track changes.
        positionThumb(getWidth(), thumb, scale, Integer.MIN_VALUE);
        invalidate();
        if(listener != null) {
            listener.onProgressChanged(this, getProgress(), fromTouch);
        }
    }

    private void positionThumb(int w, Drawable thumb, float scale, int gap) {
        try {
            Rect oldBounds;
            int thumbPos;
            int top, bottom;
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            // The track length is taken from the view height because the bar is laid out sideways.
            int contentWidth = getHeight() - paddingTop - paddingBottom;
            int thumbWidth = thumb.getIntrinsicWidth();
            int thumbHeight = thumb.getIntrinsicHeight();

            // Start offset along the track is scale times (track length - thumb width + 2 * thumb
            // offset).
            thumbPos = (int)(scale * (contentWidth - thumbWidth + getThumbOffset() * 2));
            if(gap == Integer.MIN_VALUE) {
                oldBounds = thumb.getBounds();
                top = oldBounds.top;
                bottom = oldBounds.bottom;
            } else {
                top = gap;
                bottom = gap + thumbHeight;
            }
            thumb.setBounds(thumbPos, top, thumbWidth + thumbPos, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with swapped specs and then swapping the result makes the parent's height
        // become the bar's length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height puts the left end of the horizontal
        // drawing at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean mIsUserSeekable = true;
        try {
            // If this lookup fails, the bar is treated as user-seekable.
            Field f = getClass().getSuperclass().getDeclaredField("mIsUserSeekable");
            f.setAccessible(true);
            mIsUserSeekable = f.getBoolean(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!mIsUserSeekable || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            startTracking();

            trackTouch(event);
            break;

        case MotionEvent.ACTION_MOVE:
            trackTouch(event);
            try {
                Method methodClaimDrag = getClass().getSuperclass().getDeclaredMethod("attemptClaimDrag");
                methodClaimDrag.setAccessible(true);
                methodClaimDrag.invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case MotionEvent.ACTION_UP:
            trackTouch(event);
            stopTracking();
            setPressed(false);

            invalidate();
            break;

        case MotionEvent.ACTION_CANCEL:
            stopTracking();
            setPressed(false);
            invalidate();
            break;
        }
        return true;
    }

    protected void trackTouch(MotionEvent event) {
        final int height = getHeight();
        final int available = height - getPaddingLeft() - getPaddingRight();
        // Measured from the bottom, so moving a finger up raises progress.
        int y = (int)(height - event.getY());
        float scale;
        float progress = 0;
        // The left and right padding bound the vertical track here: a touch below the bottom
        // padding gives 0, and one above the top padding gives 1.
        if(y < getPaddingLeft()) {
            scale = 0.0f;
        } else if(y > height - getPaddingRight()) {
            scale = 1.0f;
        } else {
            // Example: a height of 200 with padding 10 on each side gives 180 available. A touch
            // at getY 110 gives y 90 and a scale of 80/180, about 0.44, so with a max of 100 the
            // progress is about 44 plus the touch offset.
            scale = (float)(y - getPaddingLeft()) / (float)available;
            try {
                Field f = getClass().getSuperclass().getDeclaredField("mTouchProgressOffset");
                f.setAccessible(true);
                progress = f.getFloat(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        progress += scale * getMax();
        try {
            // Two superclass levels up is ProgressBar when the runtime class is VerticalSeekBar.
            // The float progress is cut to an int here.
            Method methodSetProgress = getClass().getSuperclass().getSuperclass()
                .getDeclaredMethod("setProgress", int.class, boolean.class);
            methodSetProgress.setAccessible(true);
            methodSetProgress.invoke(this, (int)progress, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thumb is placed from the uncut progress over max, for example 44.4 / 100, and the
        // listener then gets getProgress() with fromTouch set to true.
        updateProgress(progress / getMax(), true);
    }
}
