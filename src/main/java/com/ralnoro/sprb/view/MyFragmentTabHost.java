/*
 * A FragmentTabHost subclass with no behavior of its own; each constructor only passes its
 * arguments to FragmentTabHost.
 */
package com.ralnoro.sprb.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * 首页底部标签栏
 */
public class MyFragmentTabHost extends FragmentTabHost {

	public MyFragmentTabHost(Context context) {
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
