/*
 * A FragmentActivity that shows a two-button switch over a ViewPager of three tip-off fragments;
 * the second page and the publish button require a logged-in user. The buttons and right_image are
 * bound through @OnClick. When no user with a non-empty id is logged in, LoginActivity is started
 * for a result, and onActivityResult finishes the interrupted action by opening
 * ReleasePeopleVoiceActivity or moving to page 1. onPageSelected keeps the buttons' backgrounds
 * and text colours in step with the page.
 */
package com.ralnoro.sprb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.LoginActivity;
import com.ralnoro.sprb.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.sprb.adapter.NewsPagerAdapter;
import com.ralnoro.sprb.model.User;

import java.util.ArrayList;

@ContentView(R.layout.fragment_page_subscribe)
public class PagePeopleVoiceFragment extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * The request codes tell onActivityResult which interrupted action to resume after a result
	 * returns.
	 */
	private static final int RELEASE_PEOPLE_VOICE = 1011;
	private static final int SEND_LOGIN_REQUEST = 1018;
	private static final int BAOLIAO_LOGIN_REQUEST = 1017;
	private ArrayList<Fragment> fragmentNewsFList;
	private NewsPagerAdapter mNewsPagerAdapter;

	@ViewInject(R.id.left_shape_bt)
	private Button left_shape_bt;
	@ViewInject(R.id.right_shape_bt)
	private Button right_shape_bt;
	@ViewInject(R.id.right_image)
	private ImageView right_image;

	@ViewInject(R.id.subscrib_viewPager)
	private ViewPager subscrib_viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also binds the @OnClick handler below to the three view ids.
		ViewUtils.inject(this);

		left_shape_bt.setText(R.string.da_jia);
		right_shape_bt.setText(R.string.mine);
		right_image.setImageResource(R.drawable.add_people_voice_icon);

		// 新建一个Fragment集合
		fragmentNewsFList = new ArrayList<Fragment>();
		// List order sets the page indexes: 0 is the left button's page and 1 the right button's
		// page.
		fragmentNewsFList.add(new TipOffFragment());// 大家的爆料
		fragmentNewsFList.add(new MyVoiceFragment());// 我的爆料
		fragmentNewsFList.add(new EveryoneVoiceFragment());// all tip-offs, checked or not; reached by swiping
		// 初始化viewpager适配器
		mNewsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(),
				fragmentNewsFList);
		subscrib_viewPager.setAdapter(mNewsPagerAdapter);
		subscrib_viewPager.setOnPageChangeListener(this);
	}

	@OnClick({ R.id.left_shape_bt, R.id.right_shape_bt, R.id.right_image })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_shape_bt:
			subscrib_viewPager.setCurrentItem(0);
			break;
		case R.id.right_shape_bt:
			User user1 = Womedia.getInstance(this).getApp().getLoggedInUser();
			// Logged in means a user object exists with a non-empty user id; the same test is used
			// in every branch of this class.
			if (user1 != null && !TextUtils.isEmpty(user1.getUser_id())) {
				subscrib_viewPager.setCurrentItem(1);
			} else {
				startActivityForResult(
						new Intent(this,
								LoginActivity.class),
						BAOLIAO_LOGIN_REQUEST);
			}
			break;
		case R.id.right_image:
			User user = Womedia.getInstance(this).getApp().getLoggedInUser();
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				Intent intent = new Intent(this,ReleasePeopleVoiceActivity.class);
				startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
				overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
			} else {
				startActivityForResult(
						new Intent(this,
								LoginActivity.class),
						SEND_LOGIN_REQUEST);
			}
			
			break;
		default:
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
		// Only pages 0 and 1 restyle the buttons. When page 1 is reached while logged out, the
		// login screen opens and the buttons keep their earlier style until onActivityResult.
		if (position == 0) {
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_select);
			left_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_normal);
			right_shape_bt.setTextColor(getResources().getColor(R.color.white));
		} else if (position == 1) {
			User user = Womedia.getInstance(this).getApp().getLoggedInUser();
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
				left_shape_bt.setTextColor(getResources().getColor(R.color.white));
				right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
				right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
			} else {
				startActivityForResult(
						new Intent(this,
								LoginActivity.class),
						BAOLIAO_LOGIN_REQUEST);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RELEASE_PEOPLE_VOICE == requestCode && resultCode == RESULT_OK) {
			// Refreshes the pages after a successful publish.
			mNewsPagerAdapter.notifyDataSetChanged();
		} else if (SEND_LOGIN_REQUEST == requestCode && resultCode == RESULT_OK) {
			// Started without a result code, so finishing the publish screen here does not trigger
			// the RELEASE_PEOPLE_VOICE refresh.
			startActivity(new Intent(this, ReleasePeopleVoiceActivity.class));
			overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
		} else if (BAOLIAO_LOGIN_REQUEST == requestCode && resultCode == RESULT_OK) {
			subscrib_viewPager.setCurrentItem(1);
			// page 1 loaded while logged out; rebuild it for the user now logged in
			mNewsPagerAdapter.notifyDataSetChanged();
			// setCurrentItem calls onPageSelected only when the page changes, so the buttons are
			// styled here directly for the case where the pager was already on page 1.
			left_shape_bt.setBackgroundResource(R.drawable.left_shape_button_normal);
			left_shape_bt.setTextColor(getResources().getColor(R.color.white));
			right_shape_bt.setBackgroundResource(R.drawable.right_shape_button_select);
			right_shape_bt.setTextColor(getResources().getColor(R.color.them_color));
		}
	}

}
