/*
 * Supplies a grid of service entries, each shown as an icon loaded from a URL by BitmapUtils, with
 * a name under it. The list is given at construction and never replaced, and a null list yields an
 * empty grid. Cells are recycled through a ViewHolder kept in the view's tag, so views are looked
 * up only when a cell is first inflated.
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
import com.ralnoro.sprb.model.Fuwu;

import java.util.List;

public class FuwuAdapter extends BaseAdapter {
	private Context context;
	private List<Fuwu> list;
	private BitmapUtils bitmapUtils;

	public FuwuAdapter(Context context, List<Fuwu> list, BitmapUtils bitmapUtils) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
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
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			// The inflater is fetched for each new cell rather than cached; recycled cells skip
			// this step.
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.fuwu_gridview_item, parent, false);
			mViewHolder.fuwu_icon = (ImageView) convertView.findViewById(R.id.fuwu_icon);
			mViewHolder.fuwu_name = (TextView) convertView.findViewById(R.id.fuwu_name);
			convertView.setTag(mViewHolder);
		}
		Fuwu f = list.get(position);
		// Both icon and name are rebound on every call, so a recycled cell never shows the
		// previous entry.
		bitmapUtils.display(mViewHolder.fuwu_icon, f.getIcon());
		mViewHolder.fuwu_name.setText(f.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView fuwu_icon;
		TextView fuwu_name;
	}
}
