/*
 * Binds a list of Subscribe items to rows showing a title, a source name and an image loaded
 * through the given BitmapUtils. getView reuses convertView with a ViewHolder kept in the view
 * tag. setList only stores the list, so callers must call notifyDataSetChanged afterwards.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.Subscribe;

import java.util.List;

/**
 * @Description:订阅adapter
 */
public class WonderfulSubscribeAdapter extends BaseAdapter {

	/**
	 * Rows to show; while null, getCount is 0.
	 */
	private List<Subscribe> list;

	private BitmapUtils mBitmapUtils;

	private LayoutInflater mInflater;

	/**
	 * Context is used only to get the inflater and is not kept.
	 */
	public WonderfulSubscribeAdapter(Context context, BitmapUtils bitmapUtils) {
		mBitmapUtils = bitmapUtils;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<Subscribe> getList() {
		return list;
	}

	public void setList(List<Subscribe> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.wonderful_subscribe_listview_item, parent, false);
			holder.title_tv = (TextView) convertView
					.findViewById(R.id.title_tv);
			holder.sourcename_tv = (TextView) convertView
					.findViewById(R.id.sourcename_tv);
			holder.woderful_image = (ImageView) convertView.findViewById(R.id.woderful_image);
			convertView.setTag(holder);
		}
		// Reads list directly; ListView only asks for positions below getCount, so the list is
		// non-null here.
		Subscribe subscribe = list.get(position);
		holder.title_tv.setText(subscribe.getTitle());
		holder.sourcename_tv.setText(subscribe.getSourcename());
		// Loads from the item's link every bind, so a recycled view shows the placeholder image
		// until the new one arrives.
		mBitmapUtils.display(holder.woderful_image, subscribe.getImglink());
		return convertView;
	}

	/**
	 * Caches the three child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title_tv;
		TextView sourcename_tv;
		ImageView woderful_image;
	}
}
