/*
 * Feeds a list of fragments to a ViewPager through FragmentStatePagerAdapter and lets the list be
 * swapped at runtime. setFragments removes the old fragments from the FragmentManager before
 * installing the new ones. getItemPosition returns POSITION_NONE, so the pager rebuilds every page
 * after notifyDataSetChanged.
 */
package com.ralnoro.sprb.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class ApplyPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;
	private FragmentManager fm;
	
	public ApplyPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public ApplyPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		// fragments is still null here, so setFragments skips the removal step that needs fm,
		// which is only assigned afterwards.
		setFragments(fragments);
		this.fm = fm;
		this.fragments = fragments;
	}
	
	@Override
	public int getCount() {
		return null == fragments ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return null == fragments ? null : fragments.get(position);
	}
	
	public void setFragments(ArrayList<Fragment> fragments) {
		if (null != this.fragments) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commitAllowingStateLoss();
			// Running the pending transaction at once removes the old fragments before the pager
			// is told about the new list.
			fm.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
	
	public ArrayList<Fragment> getFragments() {
		return fragments;
	}
	
	@Override
	public int getItemPosition(Object object) {
		 
	    return POSITION_NONE;
	}
	
}
