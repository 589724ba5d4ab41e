/*
 * Loads the source categories from the subscribe API into the left list and, on success, selects
 * the first one. Each selection replaces the right-hand fragment with that category's sources and
 * hands it mHandler. The fragment side posts DATA_CHANGE through that handler when a subscription
 * changes, which sets change. A SUBSCRIBE_LIST_REQUEST result with "dataChange" true makes the
 * current fragment refresh. Both the back arrow and the back key go through myfinish, so the
 * caller gets RESULT_OK with the change flag either way.
 */
package com.ralnoro.sprb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.AddSubscribeTitleListAdapter;
import com.ralnoro.sprb.fragment.AddSubscribeConnectFragment;
import com.ralnoro.sprb.model.GzhCart;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加订阅: the source categories on the left, the chosen category's sources on the right.
 * Returns "dataChange" when a subscription was added or removed.
 */
@ContentView(R.layout.activity_add_subscribe_layout)
public class AddSubscribeActivity extends ActionBarBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * onActivityResult only looks at results that come back with this request code.
	 */
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	/**
	 * The message value that marks an added or removed subscription; the handler ignores any other
	 * value.
	 */
	private static final int DATA_CHANGE = 958;

	@ViewInject(R.id.add_subscribe_title_listview)
	private ListView add_subscribe_title_listview;

	private AddSubscribeTitleListAdapter adapter;
	private AddSubscribeConnectFragment connectFragment;
	/**
	 * Once set it stays true for the life of the screen and is returned to the caller by myfinish;
	 * it stays false if nothing changed.
	 */
	private boolean change;

	// 订阅或取消订阅后由AddSubscribeConnectAdapter/Fragment通知
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DATA_CHANGE) {
				change = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
		// Starts with a null list; loadGzhCart fills it when its request succeeds.
		adapter = new AddSubscribeTitleListAdapter(this, null);
		add_subscribe_title_listview.setAdapter(adapter);
		add_subscribe_title_listview.setOnItemClickListener(this);
		loadGzhCart();
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		right.setVisibility(View.GONE);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.add_subscribe);
	}

	// 加载公众号分类及各分类下的公众号
	private void loadGzhCart() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("db", "lq_sp");
		String url = Womedia.getInstance(this).getApp().getUrl("http://sy.subscribeapi.example/api/dy/gzh_cart.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Only error 0 is handled, and any other value leaves the list empty with no
					// message. A parse failure anywhere, even in one element, drops the whole
					// response and shows the json_error toast instead.
					if (object.getInt("error") == 0) {
						JSONArray data = object.getJSONArray("data");
						List<GzhCart> list = new ArrayList<GzhCart>();
						for (int i = 0; i < data.length(); i++) {
							list.add(JsonParser.parseJsonStrToBean(data.getString(i), GzhCart.class));
						}
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						// With no categories showCart is never called, so the right side stays
						// empty and connectFragment stays null.
						if (!list.isEmpty()) {
							showCart(0);
						}
					}
				} catch (Exception e) {
					Womedia.getInstance(AddSubscribeActivity.this).toast(R.string.json_error);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(AddSubscribeActivity.this).toast(R.string.http_error);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showCart(position);
	}

	// 右侧显示该分类下的公众号
	private void showCart(int position) {
		// Checking the row highlights the shown category. A new fragment is built on every
		// selection, and commitAllowingStateLoss lets the replace go through even after the
		// activity's state has been saved.
		add_subscribe_title_listview.setItemChecked(position, true);
		connectFragment = new AddSubscribeConnectFragment(adapter.getList().get(position).getList(), mHandler);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.add_subscribe_connect_frame, connectFragment).commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 公众号文章列表里订阅状态变了，刷新右侧列表
		if (requestCode == SUBSCRIBE_LIST_REQUEST && data != null
				&& data.getBooleanExtra("dataChange", false) && connectFragment != null) {
			connectFragment.dataChange();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing the back key through myfinish makes sure the result is set; a plain finish would
		// return without the change flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myfinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void myfinish() {
		// The flag is added to the intent that started this screen, and that same intent is
		// returned as the result.
		setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
	}
}
