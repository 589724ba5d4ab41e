/*
 * Binds a source's article list to nested rows, each showing a title and a thumbnail loaded
 * through a loader this adapter builds for itself. MySubscribeAdapter creates one per bound row
 * and reads getList to resolve a clicked article.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.model.MySubscribeSub;

import java.util.List;

public class MySubscribeSubAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private List<MySubscribeSub> list;

	public MySubscribeSubAdapter(Context context, List<MySubscribeSub> list) {

		// Each instance gets its own loader with a disk cache in the app's save directory. RGB_565
		// stores two bytes per pixel instead of four, and bitmaps are capped at the screen
		// dimensions divided by three.
		bitmapUtils = new BitmapUtils(context, WomediaConstants.SAVE_DIR);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);

		this.list = list;
		// One loading thread per article, so a five-article source loads five images in parallel;
		// the count is fixed here from the constructor's list and is not changed by setList.
		bitmapUtils.configThreadPoolSize(list == null ? 0 : list.size());

		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<MySubscribeSub> getList() {
		return list;
	}

	public void setList(List<MySubscribeSub> list) {
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mysubscribe_sub_listview_item, parent, false);

			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.woderful_image = (ImageView) convertView.findViewById(R.id.woderful_image);
			convertView.setTag(holder);
		}

		MySubscribeSub mySubscribeSub = list.get(position);

		holder.title_tv.setText(mySubscribeSub.getTitle());
		bitmapUtils.display(holder.woderful_image, mySubscribeSub.getImglink());
		return convertView;
	}

	static class ViewHolder {

		TextView title_tv;

		ImageView woderful_image;
	}
}
