/*
 * Runs the app's main screen: a bottom tab bar of seven fragment tabs inside a sliding-menu
 * activity whose left pane holds LeftFragment. onCreate can grey the whole window, then sets up
 * the menu and tabs, restores the selected tab, asks for device permissions, and forwards a
 * notification launch to the matching detail screen. After the permission step, getPushId
 * reconciles two stored copies of a device id on a background thread. It then returns to the UI
 * thread to register that id over HTTP, and a successful reply starts OnlineService. Results from
 * login and subscription screens come back through onActivityResult, which reopens the menu or
 * refreshes the read tab.
 */
package com.ralnoro.sprb.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.fragment.HuodongFragment;
import com.ralnoro.sprb.fragment.LeftFragment;
import com.ralnoro.sprb.fragment.LiveFragment;
import com.ralnoro.sprb.fragment.MallFragment;
import com.ralnoro.sprb.fragment.MinshengFragment;
import com.ralnoro.sprb.fragment.PageNewsFragment;
import com.ralnoro.sprb.fragment.ReadFragment;
import com.ralnoro.sprb.fragment.ZhongChouFragment;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.service.OnlineService;
import com.ralnoro.sprb.utils.DeviceIdUtil;
import com.ralnoro.sprb.utils.SPCommonUtil;
import com.ralnoro.sprb.utils.Util;
import com.ralnoro.sprb.view.MyFragmentTabHost;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.fragment_tabs)
public class SlidingActivity extends SlidingFragmentActivity implements  TabHost.OnTabChangeListener {

	// 定义FragmentTabHost对象控件
	@ViewInject(R.id.my_tabhost)
	private MyFragmentTabHost my_tabhost;
	@ViewInject(R.id.index_bottom)
	private LinearLayout index_bottom;
    /**
     * The activity itself, used by the permission checks and read from the background thread in
     * getPushId.
     */
    private Context mContext = SlidingActivity.this;

	/**
	 * Assigned in onCreate before initSlidingMenu configures it; openLeft also uses it.
	 */
	private SlidingMenu sm;

	private LeftFragment leftFragment;

	@ViewInject(R.id.v_filter)
	private View v_filter;

    /**
     * Request codes matched in onActivityResult: a RESULT_OK login result opens the left menu, and
     * the subscribe and wonderful codes can refresh ReadFragment.
     */
    public static final int LOGIN_REQUEST = 1010;
    private static final int RELEASE_PEOPLE_VOICE = 1011;
    private static final int ADD_SUBSCRIBE_QEQUEST = 1012;
    private static final int SUBSCRIBE_LIST_REQUEST = 1013;
    private static final int SUBSCRIBE_DETAILS_REQUEST = 1014;
    private static final int REQUEST_CODE_FOR_WONDERFUL = 1015;
    private static final int REQUEST_CODE_FOR_ZHONG_CHOU = 1016;

	// 定义一个布局
	private LayoutInflater mInflater;
	/**
	 * This array, mImgAry and mTxtAry are parallel: index i gives tab i its fragment, icon and
	 * label. The tab loop counts mTxtAry, so the other two arrays must be at least as long and
	 * keep the same order.
	 */
	private Class<?> mFragmentAry[] = { PageNewsFragment.class,
			LiveFragment.class, HuodongFragment.class,
			MallFragment.class, MinshengFragment.class, ReadFragment.class,
			ZhongChouFragment.class };
	private int mImgAry[] = { R.drawable.tab_rbtn_news,
			R.drawable.tab_rbtn_live, R.drawable.tab_rbtn_activity,
			R.drawable.tab_rbtn_service, R.drawable.tab_rbtn_peopel_voice, R.drawable.tab_rbtn_subscribe,
			R.drawable.tab_rbtn_zhongchou };

	private int mTxtAry[] = { R.string.tab_news, R.string.tab_live,
			R.string.tab_huodong, R.string.tab_electronic_business,
			R.string.tab_lives, R.string.tab_read, R.string.tab_zhongchou };
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always gives a difference above 2000 ms.
	 */
	private long mExitTime;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A saturation of 0 maps every color to grey. Used as the paint of a hardware layer on the
		// decor view, it greys everything the window draws.
		if (SPCommonUtil.getDeathGrey(getApplicationContext())) {
			// 获取整个页面颜色转为灰色
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE,
					paint);
		}
		super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Util.setStatusBar(this, R.color.them_color);
		// Must run before anything touches my_tabhost or v_filter; the scroll listener set in
		// initSlidingMenu writes to v_filter.
		ViewUtils.inject(this);
		sm = getSlidingMenu();
		initSlidingMenu(savedInstanceState);

		// 获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Shares the screen metrics through the application object.
		Womedia.getInstance(SlidingActivity.this).getApp().setMetric(metric);

		// setup has to come before addTab; each selected tab's fragment is shown in
		// realtabcontent.
		my_tabhost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		int count = mTxtAry.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标文字和内容
			TabHost.TabSpec tabSpec = my_tabhost
					.newTabSpec(getString(mTxtAry[i]))
					.setIndicator(getTabItemView(i));
			// The label string doubles as the tab tag, so index 5 gets the tag
			// getString(R.string.tab_read), which onActivityResult uses to find ReadFragment.
			my_tabhost.addTab(tabSpec, mFragmentAry[i], null);
		}

		// The listener is attached after this restore, so switching back to the saved tab never
		// reaches onTabChanged.
		if (savedInstanceState != null) {
			String tab = savedInstanceState.getString("tab");
			my_tabhost.setCurrentTabByTag(tab);
		}
		my_tabhost.setOnTabChangedListener(this);

        runtimePermissionsDevices();

        //判断是否是通知调到界面; a screen made again (on rotation) has opened it already
        Bundle bundleExtra = getIntent().getBundleExtra("extra_bundle");
        if(bundleExtra != null && savedInstanceState == null){
            String id = bundleExtra.getString("id");
            String tag = bundleExtra.getString("tag");
            String title = bundleExtra.getString("title");
            // Integer.valueOf throws NumberFormatException when "tag" is missing or not numeric.
            Intent intent = setPendingIntent(id,Integer.valueOf(tag),title);
            startActivity(intent);
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {// 匹配request code判断返回的返回结果
            // grantResults is not inspected, so registration goes ahead whether or not the user
            // granted the permissions.
            case REQUEST_PERMISSION_DEVICES:// 基本设备信息权限
                getPushId();
                break;
            default:
                break;
        }
    }

	/**
	 * Builds a new indicator view on each call, while the inflater is created once and reused. The
	 * view is inflated with no parent because the tab widget attaches it.
	 */
	private View getTabItemView(int index) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(this);
		}

		View view = mInflater.inflate(R.layout.activity_tabhost_layout_indicator, null);
		TextView text = (TextView) view.findViewById(R.id.activity_tabhost_layout_indicator_title);
		text.setText(mTxtAry[index]);
		// A fixed 10sp size; getResources resets the font scale, so user font settings do not
		// enlarge it.
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		ImageView imageView = (ImageView) view.findViewById(R.id.activity_tabhost_layout_indicator_icon);
		imageView.setImageResource(mImgAry[index]);
		return view;
	}


	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			// Double-press exit: a press more than 2000 ms after the last toast shows the toast
			// again and records the time. A press at 10000 ms sets mExitTime; a press at 11500
			// (gap 1500) finishes, while one at 12500 shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Womedia.getInstance(SlidingActivity.this).toast(
						R.string.press_an_exit);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
			// Consuming the key keeps the default back handling from finishing the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}

	/**
	 * 初始化侧滑
	 * 
	 * @param savedInstanceState
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		// 设置左侧内容布局
		leftFragment = new LeftFragment();
		// 设置sliding内容
		this.setBehindContentView(R.layout.menu_frame_left);
		// setBehindContentView must run first, so that the menu_frame container exists for this
		// replace.
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftFragment).commit();

		// 设置slding属性
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Only a logged-in user with a non-empty id can swipe the menu open from the edge;
		// otherwise touch cannot open it, until openLeft enables it after login.
		User user = Womedia.getInstance(this).getApp().getLoggedInUser();
		if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 可进行滑动的位置（触摸位置）
		} else {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 可进行滑动的位置（触摸位置）
		}
		sm.setBehindScrollScale(0f);
        // The scroll distance drives the dimming overlay over the main content.
        sm.setOnScrollDistanceListener(new SlidingMenu.OnScrollDistanceListener() {
            @Override
            public void onPageScrolled(float percentOpen, int pixelsOffset) {
                setActivityFilter(percentOpen);
            }
        });
	}

	/**
	 * 设置activity滤镜
	 *
	 * @param percentOpen
	 */
	private void setActivityFilter(float percentOpen) {

		// Alpha runs from 0 to 0.7: half open (0.5) gives 0.35, and fully open gives 0.7.
		float alpha = percentOpen * 0.7F;
		this.v_filter.setAlpha(alpha);

		// At alpha 0 the overlay is set GONE so it no longer draws over the content. The isShown
		// checks skip redundant visibility changes on every scroll frame.
		if (alpha <= 0.0F) {
			if (this.v_filter.isShown())
				this.v_filter.setVisibility(View.GONE);
		} else {
			if (!this.v_filter.isShown()) {
				this.v_filter.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 启动service
	 */
	private void startService() {
		// Called only after a successful device registration, and it passes CMD=RESET to
		// OnlineService. The startService(service) call below takes an Intent, so it goes to the
		// framework method, not back into this one.
		Intent service = new Intent(SlidingActivity.this, OnlineService.class);
		service.putExtra("CMD", "RESET");
		startService(service);// 启动service
	}


    /**
     * Tab changes need no handling here; the method exists because the activity is registered as
     * the tab host's listener.
     */
    @Override
    public void onTabChanged(String tabId) {
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call lets the framework pass results on to fragments that started their own
		// requests.
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
            case LOGIN_REQUEST:// 登录注册
                if (resultCode == RESULT_OK) {
                    this.openLeft();
                }
                break;
			// These four codes share one path: ReadFragment is refreshed only when the result is
			// RESULT_OK and the returned intent carries dataChange set to true.
			case ADD_SUBSCRIBE_QEQUEST:
            case SUBSCRIBE_LIST_REQUEST:
            case SUBSCRIBE_DETAILS_REQUEST:
			case REQUEST_CODE_FOR_WONDERFUL:
				if(data!=null){
					boolean dataChanged = data.getBooleanExtra("dataChange",false);
					if(resultCode==RESULT_OK&&dataChanged){
						String tag = getString(R.string.tab_read);
						ReadFragment fragment = (ReadFragment) getSupportFragmentManager().findFragmentByTag(tag);
						fragment.dataChange();
					}
				}
				break;
		}
	}

    /**
     * Reloads the user data in the left menu and enables edge swiping, now that the user is logged
     * in. It then toggles the menu, which opens it when closed.
     */
    public void openLeft(){
        if(leftFragment != null){
            leftFragment.loadPersion();
            this.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            this.toggle();
        }
    }

	//去掉系统字体影响
	@Override
	public Resources getResources() {
		// Resets the configuration on every call, setting the font scale to 1 so that sp text
		// ignores the system font size.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Maps a notification's type code to a target screen. Every branch sets iscomment to "false"
	 * and a title, and builds its links by appending id; for example, tag 2 with id "15" opens
	 * SpecialActivity with topicid "15".
	 */
	private Intent setPendingIntent(String id, int tag,String title){
		Intent intent = null;
		// Codes 0, 4, 6 and the default open the same article page; 1 is an atlas, 2 a topic keyed
		// by "topicid", 3 a live category, 7 a vote page.
		// Code 5 falls to the default.
		switch (tag){
			case 0:
				intent = new Intent(SlidingActivity.this,NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://m.news.example/api/detail.aspx?id=" + id + "&db=lq_sp");
				intent.putExtra("sharelink","http://m.news.example/m/detail.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("title",title);
				break;
			case 1:
				intent = new Intent(SlidingActivity.this, AtlasActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("sharelink", "http://m.news.example/m/detail.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("title",title);
				break;
			case 2:
				intent = new Intent(SlidingActivity.this, SpecialActivity.class);
				intent.putExtra("topicid", id);
				intent.putExtra("sharelink", "http://m.news.example//m/detail_zt.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("iscomment", "false");
				intent.putExtra("title",title);
				break;
			case 3:
				intent = new Intent(SlidingActivity.this, LiveActivity.class);
				intent.putExtra("category", id);
				intent.putExtra("sharelink", "http://m.news.example//m/zhibo.aspx?category="+id+"&db=lq_sp");
				intent.putExtra("iscomment", "false");
				intent.putExtra("title",title);
				break;
			case 4:
				intent = new Intent(SlidingActivity.this, NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://m.news.example/api/detail.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("sharelink","http://m.news.example/m/detail.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("title",title);
				break;
			case 6:
				intent = new Intent(SlidingActivity.this, NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://m.news.example/api/detail.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("sharelink","http://m.news.example/m/detail.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("title",title);

				break;
			case 7:
				intent = new Intent(SlidingActivity.this, NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://m.news.example/cms/news/vote/v.aspx?i="+id+"&db=lq_sp");
				intent.putExtra("sharelink","http://m.news.example/cms/news/vote/v.aspx?i="+id+"&db=lq_sp");
				intent.putExtra("title",title);
				break;
			default:
				intent = new Intent(SlidingActivity.this, NewsWebviewActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("iscomment", "false");
				intent.putExtra("link", "http://m.news.example/api/detail.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("sharelink","http://m.news.example/m/detail.aspx?id="+id+"&db=lq_sp");
				intent.putExtra("title",title);
				break;
		}
		return intent;
	}

    /**
     * Opens the menu if it is closed and closes it if it is open.
     */
    public void sliding() {
        this.toggle();
    }

    /**
     * Matched in onRequestPermissionsResult to continue with getPushId.
     */
    private static final int REQUEST_PERMISSION_DEVICES = 1;

    private static final int REQUEST_READ_PHONE_STATE = 128;

    /**
     * runtimePermissionsDevices checks the entries by index 0 to 2, so their order matters.
     */
    private static String[] PERMISSIONS_DEVICES = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 手机设备权限
     */
    private void runtimePermissionsDevices() {
        // Below API 23, permissions are granted at install time, so push registration starts at
        // once. From API 23 on, one missing permission is enough to request all three, and the
        // answer comes back in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionDevices = ActivityCompat.checkSelfPermission(mContext, PERMISSIONS_DEVICES[0]);
            int permissionRead = ActivityCompat.checkSelfPermission(mContext, PERMISSIONS_DEVICES[1]);
            int permissionWrite = ActivityCompat.checkSelfPermission(mContext, PERMISSIONS_DEVICES[2]);
            if (permissionDevices != PackageManager.PERMISSION_GRANTED ||
                    permissionRead != PackageManager.PERMISSION_GRANTED ||
                    permissionWrite != PackageManager.PERMISSION_GRANTED) {// 没有设备信息权限
                ActivityCompat.requestPermissions(SlidingActivity.this, PERMISSIONS_DEVICES, REQUEST_PERMISSION_DEVICES);
            } else {
                getPushId();
            }
        } else {
            getPushId();
        }
    }


    /**
     * 获取push id
     */
    private void getPushId() {
        // Runs the device id reads and writes off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String saveDeviceId = SPCommonUtil.getDeviceId(mContext);
                String readDeviceId = DeviceIdUtil.readDeviceId(mContext);
                // The id kept in preferences wins. If it is empty, it is filled from the
                // DeviceIdUtil copy, or from a newly obtained id when that copy is also empty. If
                // preferences hold "A" and the other copy is empty or holds "B", that copy is
                // rewritten to "A".
                if (TextUtils.isEmpty(saveDeviceId)) {
                    String deviceId;
                    if (!TextUtils.isEmpty(readDeviceId))
                        deviceId = readDeviceId;
                    else
                        deviceId = DeviceIdUtil.getDeviceId(mContext);
                    SPCommonUtil.saveDeviceId(mContext, deviceId);
                } else if (TextUtils.isEmpty(readDeviceId) || !readDeviceId.equals(saveDeviceId)) {
                    DeviceIdUtil.saveDeviceId(mContext, saveDeviceId);
                }
                // Registration is posted back to the UI thread after the preference id has been
                // settled above, and registerDevice reads that id.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registerDevice();
                    }
                });
            }
        }).start();
    }

    /**
     * 注册设备到推送平台
     */
    private final void registerDevice() {
        String deviceId = SPCommonUtil.getDeviceId(mContext);

        RequestParams params = new RequestParams();
        // 注册设备
        params.addBodyParameter("action", "regdevice");
        String push_id = "YOUR_PUSH_APP_ID";// 推送APPID
        params.addBodyParameter("appid", push_id);
        // The token sent is the preference copy of the id that getPushId settled.
        params.addBodyParameter("token", deviceId);
        HttpUtils httpUtils = new HttpUtils();
        // Sends action, appid and token as a POST form body.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://push.bz/1/b.ashx", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            // A true HasError shows the server's ErrorMessage, while false starts
                            // OnlineService. If a key is missing or the body is not JSON,
                            // JSONException is caught and only logged, and the service is not
                            // started.
                            boolean hasError = json.getBoolean("HasError");
                            if (hasError) {
                                Toast.makeText(SlidingActivity.this, json.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
                            } else {
                                startService();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On a network failure nothing is shown or retried here, and OnlineService is
                    // not started.
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }
}
