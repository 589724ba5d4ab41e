/*
 * Binds column names to cells of a grid navigation strip. Once the caller has passed the strip's
 * width, it works out how many cells fit in a row and an even cell width. The width can be given
 * to the first constructor instead, which skips the calculation. Callers call setParentWidth
 * before the first view is built and read getShowViewNum and getConvertViewWidth afterwards.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.utils.DensityUtil;

import java.util.List;

/**
 * 
 * <p>
 * 栏目导航菜单适配器
 * </p>
 */
public class NavigationAdapter extends BaseAdapter {

	private Context cont;
	private List<NewsClassify> list;

	private int convertViewWidth;// 记录convertView的宽
	private int parentWidth;// 记录parent的宽
	private int showViewNum;// gridview 一行显示的个数

	/**
	 * parentWidth宽度不用来记算宽度
	 * 
	 * @param context
	 * @param list
	 * @param convertViewWidth
	 */
	public NavigationAdapter(Context context, List<NewsClassify> list, int convertViewWidth) {
		this.cont = context;
		this.list = list;
		this.convertViewWidth = convertViewWidth;
	}

	/**
	 * 此方法会自动计算宽度
	 * 
	 * @param context
	 * @param list
	 */
	public NavigationAdapter(Context context, List<NewsClassify> list) {
		this.cont = context;
		this.list = list;
	}

	/**
	 * 此方法会自动计算宽度
	 * 
	 * @param context
	 */
	public NavigationAdapter(Context context) {
		this.cont = context;
	}

	/**
	 * 返回数据集合大小
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * 返回该位置的数据
	 */
	public NewsClassify getItem(int position) {
		return list == null ? null : list.get(position);
	}

	/**
	 * 返回数据集合id
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 返回该位置显示的view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(cont, R.layout.navigation_item, null);
			holder.column_name = (TextView) convertView.findViewById(R.id.column_name);

			// The calculation runs only when a new view is inflated after setParentWidth and while
			// no width is known; once convertViewWidth is non-zero, later views skip it.
			if (parentWidth != 0) {

				if (convertViewWidth == 0) {

					// 计算讲convertView的宽度均分（parentWidth-20dp*显示的个数）

					int m = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					convertView.measure(m, m);
					int measuredWidth = convertView.getMeasuredWidth();

					// at least one, when a single name is wider than the strip
					showViewNum = Math.max(1, parentWidth / (measuredWidth + DensityUtil.dp2px(cont, 20)));
					// Cells per row divide the strip by a name's width plus 20dp, and the slack is
					// spread evenly. Example: strip 720px, name 100px and 20dp = 40px give 720 /
					// 140 = 5 cells, and 100 + (720 − 500) / 5 = 144px each.
					convertViewWidth = measuredWidth + (parentWidth - showViewNum * measuredWidth) / showViewNum;
				}

				// The text view itself wraps its content; the computed width is only exposed
				// through getConvertViewWidth.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				holder.column_name.setLayoutParams(layoutParams);
			}

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.column_name.setText(getItem(position).getCart());
		return convertView;
	}

	public int getConvertViewWidth() {
		return convertViewWidth;
	}

	public void setParentWidth(int parentWidth) {
		this.parentWidth = parentWidth;
	}

	public int getShowViewNum() {
		return showViewNum;
	}

	// gridview holder,用于缓存holder
	static class Holder {
		private TextView column_name;
	}

	public List<NewsClassify> getList() {
		return list;
	}

	public void setList(List<NewsClassify> list) {
		this.list = list;
	}

}
