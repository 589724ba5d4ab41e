/*
 * Shows a list of Gzh items next to every Gzh row stored in the app's local database, handing both
 * lists, the database and the caller's Handler to AddSubscribeConnectAdapter. Tapping a row opens
 * SubscribeListActivity with that item as Subscribe JSON. dataChange re-reads the database set,
 * posts DATA_CHANGE to the Handler and redraws the list.
 */
package com.ralnoro.sprb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.SubscribeListActivity;
import com.ralnoro.sprb.adapter.AddSubscribeConnectAdapter;
import com.ralnoro.sprb.model.Gzh;
import com.ralnoro.sprb.model.Subscribe;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 可订阅公众号列表的fragment界面
 *
 */
public class AddSubscribeConnectFragment extends Fragment implements OnItemClickListener{
	/**
	 * The host activity starts the request, so the result arrives with this code in the activity,
	 * not in this fragment.
	 */
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	/**
	 * Message "what" value posted to mHandler each time dataChange runs.
	 */
	private static final int DATA_CHANGE = 958;
	@ViewInject(R.id.add_subscribe_connect_listview)
	private ListView add_subscribe_connect_listview;
	private List<Gzh> list;
	private Handler mHandler;
	private AddSubscribeConnectAdapter adapter;
	private DbUtils db;
	/**
	 * Created on first reset and then cleared and refilled in place, so the object handed to the
	 * adapter stays the same one.
	 */
	private List<Gzh> userList;
	public AddSubscribeConnectFragment() {
		
	}
	public AddSubscribeConnectFragment(List<Gzh> list, Handler mHandler) {
		super();
		this.list = list;
		this.mHandler = mHandler;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_add_subscribe_connect_layout, null);
		ViewUtils.inject(this,rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Must run before the adapter is built, since it also sets db, which would otherwise still
		// be null here.
		resetUserList();
		adapter = new AddSubscribeConnectAdapter(db, getActivity(), list, userList, mHandler);
		add_subscribe_connect_listview.setAdapter(adapter);
		add_subscribe_connect_listview.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	      // The click position is used directly as the index into list.
	      Gzh gzh = list.get(position);
	      Subscribe subscribe = new Subscribe();
	      subscribe.setGzhid(gzh.getGzhid());
	      subscribe.setSourcename(gzh.getSourcename());
	      Intent i = new Intent(getActivity(), SubscribeListActivity.class);
	      i.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
	  	  getActivity().startActivityForResult(i, SUBSCRIBE_LIST_REQUEST);
		  getActivity().overridePendingTransition(R.anim.in_from_right,   
			        R.anim.no_change); 
	}
	/**
	 * The database is reloaded first so the Handler's receiver and the adapter both see the new
	 * set.
	 */
	public void dataChange(){
		resetUserList();
		// 通知数据已改变
		mHandler.sendEmptyMessage(DATA_CHANGE);
		// 刷新Adapter
		adapter.notifyDataSetChanged();
	}
	/**
	 * Fills userList with every Gzh row from the app database; on a DbException the list is left
	 * empty.
	 */
	private final void resetUserList() {
		// 重设userList
		if (userList != null) {
			userList.clear();
		} else {
			userList = new ArrayList<Gzh>();
		}
		// 从数据库获取已订阅的公众号集合
		db = Womedia.getInstance(getActivity()).getApp().getDb();
		List<Gzh> dbList = null;
		try {
			dbList = db.findAll(Gzh.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (dbList != null&&dbList.size()!=0)
			userList.addAll(dbList);

	}
}
