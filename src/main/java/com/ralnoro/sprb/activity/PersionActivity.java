/*
 * Shows the signed-in user's profile: it fetches the user's avatar and display name from the user
 * endpoint to fill the header, and hosts three pages (comments, collection, settings) in a
 * ViewPager. The three tab labels and the pager stay in sync in both directions. A tab click calls
 * setCurrentItem with that tab's index, and each page change reaches onPageSelected, which marks
 * exactly that tab as selected. Back navigation, from either the on-screen arrow or the hardware
 * key, finishes with the same slide-out animation.
 */
package com.ralnoro.sprb.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.NewsPagerAdapter;
import com.ralnoro.sprb.fragment.MyCommentOrCollectionFragment;
import com.ralnoro.sprb.fragment.MySettingFragment;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 */
@ContentView(R.layout.activity_persion_layout)
public class PersionActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	//头部
	@ViewInject(R.id.title_ly)
	private LinearLayout title_ly;
	//后退
	@ViewInject(R.id.back)
	private ImageView back;
	//我的评论
	@ViewInject(R.id.my_comment_tv)
	private TextView my_comment_tv;
	//我的收藏
	@ViewInject(R.id.my_collection_tv)
	private TextView my_collection_tv;
	//我的设置
	@ViewInject(R.id.my_setting_tv)
	private TextView my_setting_tv;
	//viewPager
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	
	//fragment集合
	private ArrayList<Fragment> fragmentNewsFList;
	//适配器
	private NewsPagerAdapter mNewsPagerAdapter;
	//头像
	@ViewInject(R.id.persion_head_iv)
	private RoundImageView persion_head_iv;
	//用户名
	@ViewInject(R.id.persion_name_tv)
	private TextView persion_name_tv;
	//图片加载工具
	private BitmapUtils bitmapUtils;
	
	//用户信息
	private User user;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils injection sets the @ContentView layout and fills every @ViewInject field, so it
		// must run before title_ly or any other view field is read, since they are still null
		// until then.
		ViewUtils.inject(this);
		//头部透明
		Drawable drawable =  title_ly.getBackground() ;
		if(drawable != null){
			// Integer math gives 60*255/100 = 15300/100 = 153 out of 255, about 60% opacity. The
			// null check skips this when the layout gives the header no background.
			drawable.setAlpha(60*255/100);
		}
		
		//获取用户信息
		user = Womedia.getInstance(PersionActivity.this).getApp().getLoggedInUser();
		
		// Both placeholders are set before loadPersion because the avatar display in its callback
		// uses them while loading and when the image fails.
		bitmapUtils = BitmapUtilsClient.getBitmapUtils(PersionActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.persion_head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.persion_head_default);
		//加载用户信息
		loadPersion();
		
		//Fragment
		fragmentNewsFList = new ArrayList<Fragment>();
		// Page order is fixed: index 0 is comments (type 0), 1 is collection (type 1), 2 is
		// settings, and onClick and onPageSelected rely on these same indexes. A signed-out user
		// passes a null id.
		fragmentNewsFList.add(new MyCommentOrCollectionFragment(user == null ? null : user.getUser_id(), 0));
		fragmentNewsFList.add(new MyCommentOrCollectionFragment(user == null ? null : user.getUser_id(), 1));
		fragmentNewsFList.add(new MySettingFragment());
		mNewsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), fragmentNewsFList);
		viewPager.setAdapter(mNewsPagerAdapter);
		// The listener fires only on later page changes, so the first tab is marked selected by
		// hand just below for the initial page 0.
		viewPager.setOnPageChangeListener(this);
		//设置默认选中
		my_comment_tv.setSelected(true);
		
	}
	
	/**
	 * 加载用户信息
	 */
	private void loadPersion(){
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "info");
		// A missing user sends an empty user_id instead of leaving the key out, so the request
		// still goes out and its reply decides what is shown.
		params.put("user_id", user == null ? "" : user.getUser_id());
		params.put("db", "lq_sp");
		// getUrl combines the endpoint with the params map into the GET address.
		String url = Womedia.getInstance(PersionActivity.this).getApp().getUrl("http://m.newsapp.example/api/a/user.ashx", params);
		
		HttpUtilsClient.getHttpClient(PersionActivity.this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only error 0 updates the views; any other code leaves the default avatar and
					// name in place and shows no message.
					int error = jsonObject.getInt("error");
					if(error == 0){//正确返回
						JSONObject dataObject = jsonObject.getJSONObject("data");
						//头像地址
						String user_head = dataObject.getString("user_head");
						//加载用户头像
						bitmapUtils.display(persion_head_iv, user_head);
						//用户名称 
						String display_name = dataObject.getString("display_name");
						persion_name_tv.setText(display_name);
					}
				} catch (Exception e) {
					// Any parse problem, such as malformed JSON or a missing error, data,
					// user_head or display_name key, lands here and shows the json_error string.
					Womedia.getInstance(PersionActivity.this).toast(R.string.json_error);
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network or HTTP failures show http_error, and the header keeps its defaults.
				Womedia.getInstance(PersionActivity.this).toast(R.string.http_error);
			}
		});
	}
	/**
	 * 处理点击
	 * @param v
	 */
	@OnClick({R.id.back, R.id.my_comment_tv, R.id.my_collection_tv, R.id.my_setting_tv})
	public void onClick(View v){
		// Tab clicks only move the pager; highlighting is left to onPageSelected, which the pager
		// calls when the page actually changes.
		switch (v.getId()) {
		case R.id.back://后退
			finish();
			overridePendingTransition(R.anim.no_change  , R.anim.out_to_right);
			break;
		case R.id.my_comment_tv://我的评论
			viewPager.setCurrentItem(0);
			break;
		case R.id.my_collection_tv://我的收藏
			viewPager.setCurrentItem(1);
			break;
		case R.id.my_setting_tv://我的设置
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int currentIndex) {
		switch (currentIndex) {
		case 0:
			my_comment_tv.setSelected(true);
			my_collection_tv.setSelected(false);
			my_setting_tv.setSelected(false);
			break;
		case 1:
			my_comment_tv.setSelected(false);
			my_collection_tv.setSelected(true);
			my_setting_tv.setSelected(false);
			break;
		case 2:
			my_comment_tv.setSelected(false);
			my_collection_tv.setSelected(false);
			my_setting_tv.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	//实体键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) after finishing with the same animation as the back
		// arrow, so the default handling does not run for it; other keys go to the default
		// handling.
		switch (keyCode) {
		//当点击返回键
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.no_change  , R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each call resets the returned resources to a default Configuration (setToDefaults, e.g.
	 * fontScale 1) before handing them out, so layouts and text here do not follow the device's
	 * font scale setting.
	 */
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
}
