/*
 * Wraps a CalendarCard in a focusable, full-width PopupWindow shown at the given gravity over the
 * anchor's window. Taps on days go straight to the caller's cell listener. Month changes first
 * update the month label and then reach the caller. OK runs the caller's listener before
 * dismissing, and every dismissal (OK, a touch outside or destroy) runs the dismiss listener.
 */
package com.ralnoro.sprb.calendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ralnoro.sprb.R;

/**
 * A calendar in a popup: month arrows, the month's days and an OK button.
 */
public class PopCalendar {

	private final View anchor;
	private final int gravity;
	private final PopupWindow popupWindow;
	private final CalendarCard card;
	private final TextView monthText;

	private PopCalendar(Context context, View anchor, int gravity, final CalendarCard.OnCellClickListener cellListener,
			final OnClickListener okListener, OnDismissListener dismissListener) {
		this.anchor = anchor;
		this.gravity = gravity;
		View view = LayoutInflater.from(context).inflate(R.layout.pop_calendar_layout, null);
		monthText = (TextView) view.findViewById(R.id.calendar_month);
		// The forwarding listener calls cellListener without a null check, so the caller must pass
		// one.
		card = new CalendarCard(context, new CalendarCard.OnCellClickListener() {
			@Override
			public void clickDate(CustomDate date) {
				cellListener.clickDate(date);
			}

			@Override
			public void changeDate(CustomDate date) {
				showMonth();
				cellListener.changeDate(date);
			}
		});
		((FrameLayout) view.findViewById(R.id.calendar_card)).addView(card);
		// This sets the label once at the start, because changeDate only fires on a slide.
		showMonth();
		view.findViewById(R.id.calendar_prev).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				card.leftSlide();
			}
		});
		view.findViewById(R.id.calendar_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				card.rightSlide();
			}
		});
		view.findViewById(R.id.calendar_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// okListener must not be null. It gets only the button view, not the date, so the
				// caller has to track the choice through clickDate.
				okListener.onClick(v);
				popupWindow.dismiss();
			}
		});
		// Being focusable lets the popup take the back key; together with the background drawable
		// and setOutsideTouchable, a touch outside dismisses it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(dismissListener);
	}

	/**
	 * Each call builds a new popup with its own card; nothing is shared between instances.
	 */
	public static PopCalendar getInstance(Context context, View anchor, int gravity,
			CalendarCard.OnCellClickListener cellListener, OnClickListener okListener, OnDismissListener dismissListener) {
		return new PopCalendar(context, anchor, gravity, cellListener, okListener, dismissListener);
	}

	private void showMonth() {
		CustomDate d = card.getShowDate();
		monthText.setText(monthText.getContext().getString(R.string.calendar_month, d.year, d.month));
	}

	public void show() {
		popupWindow.showAtLocation(anchor, gravity, 0, 0);
	}

	/** Closes the popup with its screen. */
	public void destroy() {
		// The guard makes destroy harmless when the popup was never shown or is already closed.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
