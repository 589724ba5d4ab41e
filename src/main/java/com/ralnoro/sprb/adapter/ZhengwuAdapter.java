/*
 * Feeds a grid with groups, each cell showing the picture and title of its group's first News. The
 * cell width is worked out once per inflated view from the screen width, the column count and 10dp
 * gaps, and the image height is that width times proportion. setList stores the given list itself,
 * so the caller must notify the adapter after setting or changing it.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.utils.DensityUtil;

import java.util.List;

/**
 * Grid of groups: each cell shows the picture and title of its group's first item.
 */
public class ZhengwuAdapter extends BaseAdapter {

	private List<Newses> list;
	private BitmapUtils bitmapUtils;
	private Context context;
	private int numColumns;
	private float proportion;

	public ZhengwuAdapter(Context context, BitmapUtils bitmapUtils, int numColumns, float proportion) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.proportion = proportion;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid can be attached before any data arrives.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null != convertView) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zhengwu_gridview_item, parent, false);
			// numColumns+1 gaps of 10dp across the screen
			int width = (Womedia.getInstance(context).getApp().getMetric().widthPixels - (numColumns + 1) * DensityUtil.dip2px(context, 10.0f)) / numColumns;
			viewHolder.fuwu_icon = (ImageView) convertView.findViewById(R.id.fuwu_icon);
			// Only pictures taller than they are wide (proportion above 1) are cropped to fill;
			// otherwise the layout's own scale type is kept.
			if (proportion > 1.0f) {
				viewHolder.fuwu_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			viewHolder.fuwu_icon.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * proportion)));
			viewHolder.fuwu_name = (TextView) convertView.findViewById(R.id.fuwu_name);
			convertView.setTag(viewHolder);
		}
		// Every group needs at least one item, because an empty group list throws here.
		News news = list.get(position).getList().get(0);
		bitmapUtils.display(viewHolder.fuwu_icon, news.getPic());
		viewHolder.fuwu_name.setText(news.getTitle());
		return convertView;
	}

	public List<Newses> getList() {
		return list;
	}

	public void setList(List<Newses> list) {
		this.list = list;
	}

	static class ViewHolder {
		ImageView fuwu_icon;
		TextView fuwu_name;
	}
}
