/*
 * Fills a grid of news cells, each showing the picture and title of the first News in a Newses
 * group. Cells are sized from the screen width, the column count and an aspect ratio. Cells are
 * shifted by one, so cell n shows group n+1. When position 0 is bound, the first group's first
 * item goes to the hosting ElectroicActivity through setContent. This requires the context to be
 * an ElectroicActivity and the first group to hold at least one News.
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
import com.ralnoro.sprb.activity.ElectroicActivity;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.utils.DensityUtil;

import java.util.List;

public class ElectronicAdatper extends BaseAdapter {

	private List<Newses> list;
	private BitmapUtils bitmapUtils;
	private Context context;
	private int numColumns;
	private float proportion;
	
	public ElectronicAdatper(Context context, BitmapUtils bitmapUtils, int numColumns, float proportion) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.proportion = proportion;
	}

	public ElectronicAdatper(Context mContext, List<Newses> list,
			BitmapUtils bitmapUtils, int numColumns, float proportion) {
		this.context = mContext;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.proportion = proportion;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null != convertView) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.zhengwu_gridview_item, parent, false); 
			// Width is the screen width minus numColumns+1 gaps of 10dp, split evenly. For
			// example, with 1080px, 3 columns and 10dp = 30px, that gives (1080 - 4*30)/3 = 320px,
			// and a proportion of 1.5 makes the height 480px.
			int width = (Womedia.getInstance(context).getApp().getMetric().widthPixels - (numColumns+2-1)*DensityUtil.dip2px(context, 10.0f))/numColumns;
			int height = (int)(width*proportion);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			viewHolder.fuwu_icon = ((ImageView) convertView.findViewById(R.id.fuwu_icon));
			// Cells taller than they are wide crop the image to fill the cell.
			if(proportion>1.0f){
				viewHolder.fuwu_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			viewHolder.fuwu_icon.setLayoutParams(layoutParams);
			viewHolder.fuwu_name = ((TextView) convertView.findViewById(R.id.fuwu_name));
			convertView.setTag(viewHolder);
		}
		// Each time row 0 is bound, the first group's lead picture and title are pushed to the
		// activity again.
		if(position==0){
			((ElectroicActivity)context).setContent(list.get(0).getList().get(0).getPic(),list.get(0).getList().get(0).getTitle());
		}
		// Cell n shows entry n+1, so the last cell has nothing to show and is hidden.
		if (position + 1 != list.size()) {
			Newses newses = list.get(position + 1);
			// Null or empty groups skip binding and keep whatever the cell's views last showed.
			if (null != newses && null != newses.getList()
					&& newses.getList().size() > 0) {
				News news = newses.getList().get(0);
				viewHolder.fuwu_icon.setVisibility(View.VISIBLE);
				viewHolder.fuwu_name.setVisibility(View.VISIBLE);
				bitmapUtils.display(viewHolder.fuwu_icon, news.getPic());
				viewHolder.fuwu_name.setText(news.getTitle());
			}
		} else {
			viewHolder.fuwu_icon.setVisibility(View.GONE);
			viewHolder.fuwu_name.setVisibility(View.GONE);
		}
		return convertView;
	}

	public List<Newses> getList() {
		return list;
	}

	/**
	 * The new list is stored without notifying observers, so callers need to call
	 * notifyDataSetChanged.
	 */
	public void setList(List<Newses> list) {
		this.list = list;
	}

	static class ViewHolder {
		ImageView fuwu_icon;
		TextView fuwu_name;
	}

}
