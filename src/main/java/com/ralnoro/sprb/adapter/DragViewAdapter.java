/*
 * Shows channel categories in a draggable grid and implements the reorder and hide callbacks. When
 * special is true, position 0 gets its own view type and is drawn with a transparent background
 * and theme-coloured text, and disabled. In that case reorderItems also refuses any move that
 * touches positions 0 or 1. The dragged item stays in the list but is drawn invisible via
 * mHidePosition.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.NewsClassify;

import java.util.Collections;
import java.util.List;

public class DragViewAdapter extends BaseAdapter implements DragGridBaseAdapter {

	/**
	 * 频道数据
	 * */
	public List<NewsClassify> channelList;
	private boolean special;
	private LayoutInflater inflater;

	/** 拖动中隐藏的item位置 */
	private int mHidePosition = -1;

	private Context context;

	public DragViewAdapter(Context mContext, List<NewsClassify> channelList, boolean special) {
		super();
		this.context = mContext;
		this.channelList = channelList;
		this.special = special;
	}

	@Override
	public int getCount() {
		return null == channelList ? 0 : channelList.size();
	}

	@Override
	public NewsClassify getItem(int position) {
		if(channelList == null || channelList.size() == 0)
			return null;
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (special && position == 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		if (special) {
			return 2;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == inflater) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// A fresh view is inflated on every call and convertView is ignored, so per-cell state
		// such as the disabled first cell or invisibility never carries over to another position.
		convertView = inflater.inflate(R.layout.channel_item, null);
		TextView tv = (TextView) convertView.findViewById(R.id.text_item);
		tv.setText(getItem(position).getCart());
		if (getItemViewType(position) == 1) {
			tv.getBackground().setAlpha(0);
			tv.setTextColor(context.getResources().getColor(R.color.them_color));
			tv.setEnabled(false);
		}
		// 隐藏被拖动的item
		if (position == mHidePosition) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/** 添加频道列表 */
	public void addItem(NewsClassify channel) {
		channelList.add(channel);
		notifyDataSetChanged();
	}

	/** 删除频道 */
	public void removeItem(int position) {
		channelList.remove(position);
		notifyDataSetChanged();
	}

	/** 获取频道列表 */
	public List<NewsClassify> getChannelLst() {
		return channelList;
	}

	/** 设置频道列表 */
	public void setListDate(List<NewsClassify> list) {
		// The new list is stored without notifying observers.
		channelList = list;
	}

	/** 拖动变更频道排序 */
	public void reorderItems(int oldPosition, int newPosition) {
		if (!special
				|| (newPosition != 0 && newPosition != 1 && oldPosition != 0 && oldPosition != 1)) {
			// The adjacent swaps shift the run between the two positions by one, and temp is then
			// written at the target. For example, moving 2 to 4 turns [a,b,c,d,e] into
			// [a,b,d,e,c].
			NewsClassify temp = channelList.get(oldPosition);
			if (oldPosition < newPosition) {
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(channelList, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(channelList, i, i - 1);
				}
			}
			channelList.set(newPosition, temp);
		}
	}

	/** 设置隐藏的position */
	public void setHideItem(int hidePosition) {
		// Passing -1 shows every item again, because no position matches it.
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

}
