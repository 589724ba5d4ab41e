/*
 * Shows a two-page pager of subscription lists, with two tab buttons and an image that opens a
 * screen for adding subscriptions. The pages are a WonderfulSubscribeFragment at index 0 and a
 * MySubscribeFragment at index 1, held by a NewsPagerAdapter on the child fragment manager. A tab
 * click moves the pager. The pager's page-selected callback then restyles both buttons, so the
 * buttons follow swipes as well as clicks. The add screen is started through the host activity, so
 * its result goes to the activity rather than to this fragment.
 */
package com.ralnoro.sprb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.AddSubscribeActivity;
import com.ralnoro.sprb.adapter.NewsPagerAdapter;

import java.util.ArrayList;

public class ReadFragment extends Fragment implements ViewPager.OnPageChangeListener {
	
	/**
	 * These fields are filled by ViewUtils.inject in onCreateView and stay null until then.
	 */
	@ViewInject(R.id.left_shape_bt)
	private Button left_shape_bt;
	@ViewInject(R.id.right_shape_bt)
	private Button right_shape_bt;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	@ViewInject(R.id.subscrib_viewPager)
	private ViewPager subscrib_viewPager;

	/**
	 * The order in this list fixes the page indexes that onClick and onPageSelected switch on.
	 */
	private ArrayList<Fragment> fragmentNewsFList;
	private NewsPagerAdapter mNewsPagerAdapter;
	/**
	 * Passed to the activity's startActivityForResult, so the host activity's onActivityResult
	 * receives this code.
	 */
	private static final int ADD_SUBSCRIBE_QEQUEST = 1012;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields across configuration changes, but onCreateView and
		// onViewCreated still run again for each new view.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_page_subscribe, null);
		// Injection must come before onViewCreated, which uses subscrib_viewPager.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each new view builds fresh child fragments and a fresh adapter.
		fragmentNewsFList = new ArrayList<Fragment>();
		fragmentNewsFList.add(new WonderfulSubscribeFragment());
		fragmentNewsFList.add(new MySubscribeFragment());
		mNewsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager(),fragmentNewsFList);
		subscrib_viewPager.setAdapter(mNewsPagerAdapter);
		// From here on, every page change, whether by swipe or by setCurrentItem, calls
		// onPageSelected.
		subscrib_viewPager.setOnPageChangeListener(this);
	}

	@OnClick({ R.id.left_shape_bt, R.id.right_shape_bt, R.id.right_image })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_shape_bt:
			// Setting a different item triggers onPageSelected, which restyles the buttons.
			subscrib_viewPager.setCurrentItem(0);
			break;
		case R.id.right_shape_bt:
			subscrib_viewPager.setCurrentItem(1);
			break;
		case R.id.right_image:
			Intent intent=new Intent(getActivity(),AddSubscribeActivity.class);
			// Started from the activity, so the result comes back with request code 1012 to the
			// activity.
			getActivity().startActivityForResult(intent, ADD_SUBSCRIBE_QEQUEST);
			getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 exist, and each case sets the selected look on one button and the
		// normal look on the other.
		switch (position) {
		case 0:
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_select);
			left_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_normal);
			right_shape_bt.setTextColor(getResources().getColor(android.R.color.white));
			break;
		case 1:
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
			left_shape_bt.setTextColor(getResources().getColor(R.color.white));
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
			right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			break;
		}
	}
	
	/**
	 * This may only be called after onViewCreated, because mNewsPagerAdapter is null before that.
	 */
	public void dataChange(){
		mNewsPagerAdapter.notifyDataSetChanged();
	}
}
