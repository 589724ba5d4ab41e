/*
 * Adapts a list of GzhCart categories to single-text rows that show each cart name, reusing
 * recycled rows through a ViewHolder kept in the view tag.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.GzhCart;

import java.util.ArrayList;
import java.util.List;

public class AddSubscribeTitleListAdapter extends BaseAdapter {

	private List<GzhCart> list;
	private LayoutInflater inflater;
	
	
	public AddSubscribeTitleListAdapter(Context mContext, List<GzhCart> list) {
		// A null list is replaced by an empty one so that getView can index it. setList stores its
		// argument as is, so a later null is handled only by getCount and getItem.
		if(null == list){
			this.list = new ArrayList<GzhCart>();
		}else{
			this.list = list;
		}
		if(null == inflater){
			inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<GzhCart> getList() {
		return list;
	}

	/**
	 * Replacing the list does not notify observers; callers need to call notifyDataSetChanged
	 * afterwards for the rows to refresh.
	 */
	public void setList(List<GzhCart> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(null != convertView){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_subscribe_title_list_item, parent, false);
			viewHolder.add_subscribe_title_tv = (TextView) convertView.findViewById(R.id.add_subscribe_title_tv);
			convertView.setTag(viewHolder);
		}
		viewHolder.add_subscribe_title_tv.setText(list.get(position).getCartname());
		return convertView;
	}
	
	static class ViewHolder{
		TextView add_subscribe_title_tv;
	}

}
