/*
 * Binds a list of goods to mall rows, each showing a picture, title, current price, struck-through
 * original price and a type tag. getView reuses or inflates the row layout with a holder, then
 * fills it from the item at that position, loading the picture through the BitmapUtils passed to
 * the constructor.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.Goods;
import com.ralnoro.sprb.view.FrameImageView;

import java.util.List;

public class MallAdapter extends BaseAdapter {

	private List<Goods> list;
	private Context context;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;
	
	public MallAdapter(Context context, BitmapUtils mBitmapUtils) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		// The inflater is fetched once and reused for every new row.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public List<Goods> getList() {
		return list;
	}

	public void setList(List<Goods> list) {
		// Only swaps the reference and does not notify the list view.
		this.list = list;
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
		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_listview_item, parent, false);
			vh.mall_image_iv = (FrameImageView) convertView.findViewById(R.id.mall_image_iv);
			vh.mall_describe_tv = (TextView) convertView.findViewById(R.id.mall_describe_tv);
			vh.present_price_tv = (TextView) convertView.findViewById(R.id.present_price_tv);
			vh.original_price_tv = (TextView) convertView.findViewById(R.id.original_price_tv);
			vh.hot_recommendation_tv = (TextView) convertView.findViewById(R.id.hot_recommendation_tv);
			convertView.setTag(vh);
		}
		// The list must be non-null here; a null entry skips binding, leaving whatever the
		// recycled row last showed.
		Goods item = list.get(position);
		if (item != null) {
			mBitmapUtils.display(vh.mall_image_iv, item.getMedia_path());
			vh.mall_describe_tv.setText(item.getTitle());
			// The current price is shown as the ¥ sign and a full-width colon followed by the
			// market price.
			vh.present_price_tv.setText("¥："+item.getMarketprice());
			vh.original_price_tv.setText(item.getOriginalprice());
			// setFlags replaces all of the paint's flags with strike-through and anti-alias, which
			// draws the original price crossed out; it runs on every bind, so reused rows keep the
			// style.
			vh.original_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			vh.hot_recommendation_tv.setText(item.getType());
		}
		
		return convertView;
	}

	static class ViewHolder {
		FrameImageView mall_image_iv;
		TextView mall_describe_tv;
		TextView present_price_tv;
		TextView original_price_tv;
		TextView hot_recommendation_tv;
	}
}
