// Stands in for the sliding menu library's activity: a FragmentActivity whose content view sits
// above a menu view (setBehindContentView) in a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = new SlidingMenu(this);
		super.setContentView(menu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, menu, false));
	}

	@Override
	public void setContentView(View view) {
		menu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		menu.setContent(view);
	}

	/**
	 * Unlike the library, which throws from onPostCreate when no menu view was set in onCreate,
	 * this stub never checks.
	 */
	public void setBehindContentView(int layoutResID) {
		menu.setMenu(LayoutInflater.from(this).inflate(layoutResID, menu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	public void toggle() {
		menu.toggle();
	}
}
