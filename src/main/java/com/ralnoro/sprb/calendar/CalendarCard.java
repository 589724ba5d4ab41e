/*
 * Builds a month grid in code: a header of weekday names from calendar_week and six rows of seven
 * day cells. fill rewrites every cell from showDate and selected and stores the day number as the
 * cell's tag. Tapping a tagged cell selects that day, refills the grid and reports it through
 * clickDate. leftSlide and rightSlide move showDate by one month and report it through changeDate.
 * The selection is kept across months and shows only while its own month is displayed.
 */
package com.ralnoro.sprb.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.sprb.R;

import java.util.Calendar;

/**
 * One month as a grid of days, Sunday first. A tap selects a day; leftSlide/rightSlide show the
 * month before or after.
 */
public class CalendarCard extends LinearLayout {

	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

	/**
	 * Six rows are enough for any month: a 31-day month starting on Saturday needs 6 + 31 = 37
	 * cells, more than five rows hold.
	 */
	private static final int ROWS = 6, COLUMNS = 7;

	private final TextView[] cells = new TextView[ROWS * COLUMNS];
	private OnCellClickListener listener;
	private CustomDate showDate;
	private CustomDate selected;

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		this.listener = listener;
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		String[] week = getResources().getStringArray(R.array.calendar_week);
		LinearLayout header = row();
		for (String w : week) {
			header.addView(cell(w), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		for (int r = 0; r < ROWS; r++) {
			LinearLayout line = row();
			for (int c = 0; c < COLUMNS; c++) {
				final TextView cell = cell("");
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cells outside the month carry a null tag, so taps on them do nothing.
						Integer day = (Integer) v.getTag();
						if (day != null) {
							// The new selection replaces any earlier one, even one in a different
							// month.
							selected = new CustomDate(showDate.year, showDate.month, day);
							fill();
							if (listener != null) {
								listener.clickDate(selected);
							}
						}
					}
				});
				cells[r * COLUMNS + c] = cell;
				line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
		}
		showDate = CustomDate.today();
		fill();
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 12, 0, 12);
		tv.setText(text);
		return tv;
	}

	/** Writes the shown month's days into the cells and marks the selected one. */
	private void fill() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the time fields, and Calendar's month is 0-based while CustomDate's is
		// 1-based, hence the - 1.
		c.set(showDate.year, showDate.month - 1, 1);
		// DAY_OF_WEEK is 1 for Sunday, so first is the number of blank cells before day 1. For a
		// month starting on Wednesday, first is 3, and cell 3 shows day 1.
		int first = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.length; i++) {
			int day = i - first + 1;
			boolean in = day >= 1 && day <= days;
			boolean on = in && selected != null && selected.year == showDate.year
					&& selected.month == showDate.month && selected.day == day;
			cells[i].setText(in ? String.valueOf(day) : "");
			cells[i].setTag(in ? day : null);
			cells[i].setTextColor(getResources().getColor(on ? R.color.white : R.color.black));
			cells[i].setBackgroundColor(getResources().getColor(on ? R.color.them_color : R.color.transparent));
		}
	}

	public CustomDate getShowDate() {
		return showDate;
	}

	/** Shows the month before. */
	public void leftSlide() {
		showDate = showDate.addMonth(-1);
		fill();
		if (listener != null) {
			listener.changeDate(showDate);
		}
	}

	/** Shows the month after. */
	public void rightSlide() {
		showDate = showDate.addMonth(1);
		fill();
		if (listener != null) {
			listener.changeDate(showDate);
		}
	}
}
