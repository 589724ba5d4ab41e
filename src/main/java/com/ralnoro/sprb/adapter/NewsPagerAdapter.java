/*
 * Pages a list of fragments in a ViewPager and lets the caller swap the whole list. The old
 * fragments are removed from the manager and the new list is installed. Every page is then
 * rebuilt, because getItemPosition reports each one as gone.
 */
package com.ralnoro.sprb.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * 
 * <p>
 * 新闻viewpage适配器
 * </p>
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {

	private FragmentManager fm;
	private ArrayList<Fragment> fragments;

	public NewsPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public NewsPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		setFragments(fragments);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments == null ? null : fragments.get(position);
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		// Removal is committed allowing state loss and run at once, so the old fragments are
		// detached before notifyDataSetChanged asks for new pages. In the constructor the list is
		// still null, so fm is not needed yet.
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commitAllowingStateLoss();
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

	/**
	 * 此方法用来刷新ViewPager,使用时注意Fragement重写equals()和hashCode()方法
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
