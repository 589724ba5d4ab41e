/*
 * Lists subscribable Gzh entries, each row showing a head image, a name, a subscriber count and a
 * toggle icon for subscribing. When a row is bound, the toggle state is read from userList and
 * stored in the icon's tag. A click then switches on that drawable id and saves or deletes the Gzh
 * through the DbUtils instance. On success it sends DATA_CHANGE to the supplied Handler and flips
 * the icon. Head images are loaded by a BitmapUtils set up for disk caching and reduced size.
 */
package com.ralnoro.sprb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.DbException;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.model.Gzh;

import java.util.List;

public class AddSubscribeConnectAdapter extends BaseAdapter {

	private List<Gzh> list;
	private List<Gzh> userList;
	private Context mContext;
	private Handler mHandler;
	private DbUtils db;
	private LayoutInflater inflater;
	private BitmapUtils mBitmapUtils;
	
	/**
	 * This is the message what value sent to mHandler after each successful save or delete; the
	 * receiving handler has to check for it.
	 */
	private static final int DATA_CHANGE = 958;
	
	public AddSubscribeConnectAdapter(DbUtils db, Context mContext, List<Gzh> list, List<Gzh> userList, Handler mHandler) {
		this.db = db;
		this.mContext = mContext;
		this.list = list;
		this.userList = userList;
		this.mHandler = mHandler;
		if(null == inflater){
			inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		mBitmapUtils = new BitmapUtils(mContext);
        // Images are cached under WomediaConstants.SAVE_DIR, and RGB_565 with a max size of the
        // screen scaled down by 3 keeps each decoded head image small.
        mBitmapUtils = new BitmapUtils(mContext, WomediaConstants.SAVE_DIR);
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext).scaleDown(3));
        mBitmapUtils.configDiskCacheEnabled(true);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.mysubscribe_default_headimage);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.mysubscribe_default_headimage);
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
		final ViewHolder viewHolder;
		if(null != convertView){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_subscribe_connect_item_layout, parent, false);
			viewHolder.cart_image = (ImageView) convertView.findViewById(R.id.cart_image);
			viewHolder.subscribe_add = (ImageView) convertView.findViewById(R.id.subscribe_add);
			viewHolder.sourcename_tv = (TextView) convertView.findViewById(R.id.sourcename_tv);
			viewHolder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			convertView.setTag(viewHolder);
		}
		final Gzh gzh = list.get(position);
		
        mBitmapUtils.display(viewHolder.cart_image, gzh.getHeadimage());
		
        // indexOf relies on Gzh.equals, so an entry counts as subscribed only if it compares equal
        // to one in userList.
        if(null != userList && userList.indexOf(gzh) != -1){
        	viewHolder.subscribe_add.setImageResource(R.drawable.subscribe_add_select_icon);
        	// The tag mirrors the drawable shown and is what the click listener switches on; the
        	// image and the tag have to be changed together.
        	viewHolder.subscribe_add.setTag(R.drawable.subscribe_add_select_icon);
        }else{
        	viewHolder.subscribe_add.setImageResource(R.drawable.subscribe_add_icon);
        	viewHolder.subscribe_add.setTag(R.drawable.subscribe_add_icon);
        }
        
		// A new listener is attached on every bind, so a recycled row always acts on the Gzh it
		// currently shows.
		viewHolder.subscribe_add.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				switch ((Integer) v.getTag()) {
				case R.drawable.subscribe_add_icon:
					try {
						// The icon and tag change only after the database call succeeds; a
						// DbException leaves them unchanged and shows a failure toast.
						db.save(gzh);
						mHandler.sendEmptyMessage(DATA_CHANGE);
						viewHolder.subscribe_add.setImageResource(R.drawable.subscribe_add_select_icon);
			        	viewHolder.subscribe_add.setTag(R.drawable.subscribe_add_select_icon);
					} catch (DbException e) {
						Womedia.getInstance(mContext).toast(R.string.add_subscribe_fail);
					}
					break;
				case R.drawable.subscribe_add_select_icon:
					try {
						db.delete(gzh);
						mHandler.sendEmptyMessage(DATA_CHANGE);
						viewHolder.subscribe_add.setImageResource(R.drawable.subscribe_add_icon);
			        	viewHolder.subscribe_add.setTag(R.drawable.subscribe_add_icon);
					} catch (DbException e) {
						Womedia.getInstance(mContext).toast(R.string.cancel_subscribe_fail);
					}
					break;
				default:
					break;
				}
			}
		});
		viewHolder.sourcename_tv.setText(gzh.getSourcename());
		// If the count string cannot be parsed, the empty catch leaves this zero-subscriber text
		// in place.
		String countText = mContext.getString(R.string.subscribe_zero);
		try {
		    int count = Integer.valueOf(gzh.getCount()).intValue();
		    // A count of exactly 10000 stays in the plain branch; only larger counts are shown in
		    // units of ten thousand.
		    if (count > 10000) {
		      // round to one decimal place in units of 10000
		      int tenths = (count + 500) / 1000;
		      countText = tenths / 10 + "." + tenths % 10 + 
		        mContext.getString(R.string.subscribe_unit);
		    } else {
		      countText = count + mContext.getString(R.string.subscribe);
		    }
		  } catch (Exception e) {
		  }
		  viewHolder.count_tv.setText(countText);
		return convertView;
	}
	
	
	static class ViewHolder{
		ImageView cart_image;
		ImageView subscribe_add;
		TextView sourcename_tv;
		TextView count_tv;
	}

}
