/*
 * Pages through a list of ImageViews supplied by the caller. A page's view is added to the
 * ViewPager when instantiated and removed when destroyed. The view itself is the page key, which
 * isViewFromObject checks by identity.
 */
package com.ralnoro.sprb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private List<ImageView> mViews;

	public ImagePagerAdapter(List<ImageView> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(mViews.get(position));
		// Returning the view makes it the object later passed to isViewFromObject and destroyItem.
		return mViews.get(position);
	}
}
