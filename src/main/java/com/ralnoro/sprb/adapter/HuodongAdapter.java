/*
 * Displays activity entries in a list, where each list element is a Newses wrapping a list of
 * Huodong records. The data is set through setList after construction, and getCount is zero until
 * then. Each row is inflated once with its image height sized from the screen width, and the
 * holder in its tag is reused for later bindings. Binding walks the wrapped Huodong list and
 * writes into the same set of views each time.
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
import com.ralnoro.sprb.model.Huodong;
import com.ralnoro.sprb.model.Newses;

import java.util.List;

public class HuodongAdapter extends BaseAdapter {
	private Context context;
	private List<Newses> list;
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;

	public HuodongAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = mInflater.inflate(R.layout.huodong_listview_item, parent, false);
			mViewHolder.huodong_image = (ImageView) convertView.findViewById(R.id.huodong_image);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewHolder.huodong_image.getLayoutParams();
			System.out.println(lp.leftMargin);
			System.out.println(lp.rightMargin);
			// The height is two thirds of the width left between the image margins, e.g. a 1080 px
			// screen with 15 px margins on each side gives (1080-30)*2/3 = 700. It is set only at
			// inflation, because recycled rows already carry it.
			lp.height = (Womedia.getInstance(context).getApp().getMetric().widthPixels - lp.leftMargin - lp.rightMargin) * 2 / 3;
			mViewHolder.huodong_title_tv = (TextView) convertView.findViewById(R.id.huodong_title_tv);
			mViewHolder.huodong_states_tv = (TextView) convertView.findViewById(R.id.huodong_states_tv);
			mViewHolder.huodong_date_tv = (TextView) convertView.findViewById(R.id.huodong_date_tv);
			convertView.setTag(mViewHolder);
		}

		Newses n = list.get(position);
		// A null Newses or inner list leaves a recycled row showing whatever it held before.
		if (n != null && n.getList() != null) {
			// Each Huodong overwrites the same image, title, status and date, so the row ends up
			// showing the last one in the list.
			for (Huodong h : n.getList()) {
				mBitmapUtils.display(mViewHolder.huodong_image, h.getPic());
				mViewHolder.huodong_title_tv.setText(h.getTitle());
				// Status 1 shows as in progress; every other value shows as over.
				if (h.getStatus() == 1) {
					mViewHolder.huodong_states_tv.setText(R.string.in_progress);
					mViewHolder.huodong_states_tv.setBackgroundResource(R.drawable.huodong_listview_item_states_ongoing_shape);
					mViewHolder.huodong_states_tv.setTextColor(context.getResources().getColor(R.color.people_voice_processing_color));
				} else {
					mViewHolder.huodong_states_tv.setText(R.string.is_over);
					mViewHolder.huodong_states_tv.setBackgroundResource(R.drawable.huodong_listview_item_states_end_shape);
					mViewHolder.huodong_states_tv.setTextColor(context.getResources().getColor(R.color.darker_gray));
				}
				mViewHolder.huodong_date_tv.setText(h.getDat());
			}
		}

		return convertView;
	}
	
	static class ViewHolder {
		ImageView huodong_image;
		TextView huodong_title_tv;
		TextView huodong_states_tv;
		TextView huodong_date_tv;
	}

	public List<Newses> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; it does not call notifyDataSetChanged.
	 */
	public void setList(List<Newses> list) {
		this.list = list;
	}
}
