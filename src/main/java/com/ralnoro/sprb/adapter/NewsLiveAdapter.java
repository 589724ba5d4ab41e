/*
 * Binds groups of news items to rows marked as live: each row takes its image, title, shortened
 * description and a live icon label from the news items in its group. Titles of items whose id is
 * a key of readNewsMap are greyed. The two-argument constructor starts with an empty map, so every
 * title is black until the caller fills it. setList supplies the groups before any row shows.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.Newses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsLiveAdapter extends BaseAdapter {

	private Context context;
	private BitmapUtils mBitmapUtils;
	private List<Newses> list;
	/**
	 * Ids of news already read; only the keys are looked at.
	 */
	private Map<String, String> readNewsMap;
	private LayoutInflater mInflater;

	public NewsLiveAdapter(Context context, BitmapUtils mBitmapUtils,
			Map<String, String> readNewsMap) {
		super();
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.readNewsMap = readNewsMap;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public NewsLiveAdapter(Context context, BitmapUtils mBitmapUtils) {
		super();
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.readNewsMap = new HashMap<String, String>();
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		NewsViewHolder holder;
		if (convertView != null) {
			holder = (NewsViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_layout, parent,
					false);
			holder = new NewsViewHolder();
			holder.news_item_image = (ImageView) convertView
					.findViewById(R.id.news_item_image);
			holder.news_item_title = (TextView) convertView
					.findViewById(R.id.news_item_title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			holder.news_item_type = (TextView) convertView
					.findViewById(R.id.news_item_type);
			convertView.setTag(holder);
		}

		Newses newses = (Newses) getItem(position);

		// Sets the placeholder images on the loader passed in, so the defaults change for every
		// other user of that instance as well.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		
		// Each item of the group writes the same row's views in turn, so the row ends up showing
		// the group's last item.
		for (News news : newses.getList()) {
			mBitmapUtils.display(holder.news_item_image, news.getPic());
			holder.news_item_title.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				holder.news_item_title.setTextColor(context.getResources()
						.getColor(R.color.darker_gray));
			} else {
				holder.news_item_title.setTextColor(context.getResources()
						.getColor(R.color.black));
			}
			String subtitle = news.getDes();
			// Descriptions over 33 characters are cut to their first 30 plus an ellipsis, 33 in
			// all; for example, a 40-character one becomes 30 + "...". Ones of 31 to 33 characters
			// stay whole.
			if (subtitle != null && subtitle.length() > 33) {
				holder.subtitle.setText(subtitle.substring(0, 30) + "...");
			} else {
				holder.subtitle.setText(subtitle);
			}

			Drawable liveIcon = context.getResources().getDrawable(
					R.drawable.news_item_live_icon);
			// setCompoundDrawables uses the drawable's own bounds, so they must be set first or
			// the icon does not show.
			liveIcon.setBounds(0, 0, liveIcon.getMinimumWidth(),
					liveIcon.getMinimumHeight());
			holder.news_item_type
					.setCompoundDrawables(liveIcon, null, null, null);

			holder.news_item_type.setText(R.string.live);
			holder.news_item_type.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	static class NewsViewHolder {

		ImageView news_item_image;

		TextView news_item_title;

		TextView subtitle;

		TextView news_item_type;
	}

	public List<Newses> getList() {
		return list;
	}

	public void setList(List<Newses> list) {
		this.list = list;
	}

}
