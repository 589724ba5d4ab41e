/*
 * Shows a list of live sessions where the first row is a large banner and every later row is a
 * card, both drawn from one layout whose two halves are switched on and off. Each row sets its
 * picture's height to the pixel value given to the constructor and picks a status badge and icon
 * from the session's stop and living flags. Rows are recycled between banner and card positions,
 * so every bind sets the visibility of both halves.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.LiveHead;

import java.util.List;

public class LiveNewAdapter  extends BaseAdapter {

	private List<LiveHead> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Pixel height given to the banner and card pictures; their width stays MATCH_PARENT, so a
	 * picture is square only when the row is that wide.
	 */
	private int width;
	public LiveNewAdapter(Context context, int width) {
		this.context = context;
		this.width = width;
		// One BitmapUtils with default settings loads every session picture for this adapter.
		bitmapUtils = new BitmapUtils(context);
	}

	public List<LiveHead> getList() {
		return list;
	}

	/**
	 * Only swaps the reference and does not notify the list view.
	 */
	public void setList(List<LiveHead> list) {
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflating with a null root means the layout root's own layout_ attributes are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.live_item_layout, null);
			vh.topRl = (RelativeLayout) convertView.findViewById(R.id.top_rl);
			vh.topImg = (ImageView) convertView.findViewById(R.id.top_img);
			vh.living_img_top=(ImageView) convertView.findViewById(R.id.living_img_top);
			vh.living_img_bottom=(ImageView) convertView.findViewById(R.id.living_img_bottom);
			vh.topTitle = (TextView) convertView.findViewById(R.id.top_title);
			vh.topState = (TextView) convertView.findViewById(R.id.top_state);
			vh.bottom = (LinearLayout) convertView.findViewById(R.id.bottom_ly);
			vh.bottomTitle = (TextView) convertView.findViewById(R.id.bottom_title);
			vh.bottomImg = (ImageView) convertView.findViewById(R.id.bottom_img);
			vh.bottomType = (TextView) convertView.findViewById(R.id.bottom_type);
			vh.bottomNum = (TextView) convertView.findViewById(R.id.bottom_num);
			vh.bottomState = (TextView) convertView.findViewById(R.id.bottom_state);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The list must be non-null here, which holds whenever getCount returned more than zero.
		final LiveHead item = list.get(position);
		// Only position 0 uses the banner half; the same holder can come back at any position,
		// which is why both halves are set on every bind.
		if (position == 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, width);
			vh.topRl.setLayoutParams(params);
			vh.topRl.setVisibility(View.VISIBLE);
			vh.bottom.setVisibility(View.GONE);
			vh.topTitle.setText(item.getPost_title());
			bitmapUtils.display(vh.topImg, item.getLimg());
			// Status rule: ifstop "false" with living "1" shows living_str in red, ifstop "false"
			// with any other living shows stop_live_str in grey, and any other ifstop shows
			// end_living_str in grey; both flags must be non-null because equals is called on
			// them.
			if (item.getIfstop().equals("false")) {
				if (item.getLiving().equals("1")) {
					vh.topState.setText(context.getString(R.string.living_str));
					vh.topState.setBackgroundResource(R.drawable.round_red);
					vh.living_img_top.setBackgroundResource(R.drawable.living_red);
				} else {
					vh.topState.setText(context.getString(R.string.stop_live_str));
					vh.topState.setBackgroundResource(R.drawable.round_grey);
					vh.living_img_top.setBackgroundResource(R.drawable.living_grey);
				}
			} else {
				vh.topState.setText(context.getString(R.string.end_living_str));
				vh.topState.setBackgroundResource(R.drawable.round_grey);
				vh.living_img_top.setBackgroundResource(R.drawable.living_grey);;
			}
		} else {
			vh.topRl.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, width);
			vh.bottomImg.setLayoutParams(params);
			vh.bottom.setVisibility(View.VISIBLE);
			vh.bottomTitle.setText(item.getPost_title());
			bitmapUtils.display(vh.bottomImg, item.getLimg());
			// The online count is joined directly to the attend string, with no separator added
			// here.
			vh.bottomNum.setText(item.getOnline() + context.getString(R.string.people_attend_str));
			// Same status rule as the banner, applied to the card badge and icon.
			if (item.getIfstop().equals("false")) {
				if (item.getLiving().equals("1")) {
					vh.bottomState.setText(context.getString(R.string.living_str));
					vh.bottomState.setBackgroundResource(R.drawable.round_red);
					vh.living_img_bottom.setBackgroundResource(R.drawable.living_red);
				} else {
					vh.bottomState.setText(context.getString(R.string.stop_live_str));
					vh.bottomState.setBackgroundResource(R.drawable.round_grey);
					vh.living_img_bottom.setBackgroundResource(R.drawable.living_grey);
				}
			} else {
				vh.bottomState.setText(context.getString(R.string.end_living_str));
				vh.bottomState.setBackgroundResource(R.drawable.round_grey);
				vh.living_img_bottom.setBackgroundResource(R.drawable.living_grey);
			}
		}
		return convertView;
	}

	/**
	 * Holds the views of both halves, since any row may show either.
	 */
	class ViewHolder {
		RelativeLayout topRl;
		LinearLayout bottom;
		TextView topTitle;
		ImageView topImg;
		ImageView living_img_top;
		ImageView living_img_bottom;
		
		TextView topState;

		TextView bottomTitle;
		TextView bottomType;
		TextView bottomNum;
		TextView bottomState;
		ImageView bottomImg;

	}
}
