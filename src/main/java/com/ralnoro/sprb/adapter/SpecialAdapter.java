/*
 * Turns a list of Newses rows into ListView rows that use seven layouts. getItemViewType picks a
 * layout from the row's type string, the first News's label, pics, pic and des, the topicid and
 * the position, and getView hands the row to one init method per type. Each init method reuses
 * convertView through a holder kept in the view tag and loads images through the shared
 * mBitmapUtils. A title whose id is a key of readNewsMap is drawn gray. The first ad row bound
 * starts a single AdRunnable, which reschedules itself every 6 seconds through mHandler by sending
 * AD_ROTATION.
 */
package com.ralnoro.sprb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.AtlasActivity;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.animation.Rotate3dAnimation;
import com.ralnoro.sprb.model.Huodong;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.Newses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialAdapter extends BaseAdapter {

	/**
	 * Rows to show; while null, getCount returns 0 and getItem returns null. setList only stores
	 * the reference and does not call notifyDataSetChanged.
	 */
	private List<Newses> list;

	private LayoutInflater mInflater;

	private Context context;

	private BitmapUtils mBitmapUtils;
	
	/**
	 * Only the keys are checked, to gray out titles. The topicid constructor passes an empty map,
	 * so no title turns gray there.
	 */
	private Map<String, String> readNewsMap;
	
	/**
	 * The message code mHandler reacts to by scheduling the next ad flip.
	 */
	private static final int AD_ROTATION = 1;


	/**
	 * Only the value "2117" changes the layout choice. It is null when the map constructor is
	 * used.
	 */
	private String topicid;
	
	/**
	 * A Handler built without a Looper argument is bound to the thread that creates the adapter.
	 * Each AD_ROTATION message posts mRunnable 6000 ms later, and each run of mRunnable sends that
	 * message again, so the two form the rotation loop.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AD_ROTATION:
				this.postDelayed(mRunnable, 6000);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Created on the first ad-row bind. The null check keeps a rebind of an ad row from starting a
	 * second loop.
	 */
	private AdRunnable mRunnable;

	public SpecialAdapter(Context context, BitmapUtils bitmapUtils, Map<String, String> readNewsMap) {
		this.context = context;
		mBitmapUtils = bitmapUtils;
		this.readNewsMap = readNewsMap;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public SpecialAdapter(Context context, BitmapUtils bitmapUtils, String topicid) {
		this.context = context;
		mBitmapUtils = bitmapUtils;
		this.readNewsMap = new HashMap<String, String>();
		this.topicid = topicid;
		mInflater = (LayoutInflater) context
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

	/**
	 * Only the news layouts (1, 4, 5, 6) are enabled list items. Type 3 rows handle taps with
	 * their own listeners, and types 0 and 2 get no list click.
	 */
	@Override
	public boolean isEnabled(int position) {
		int viewType =  getItemViewType(position);
		return viewType == 1 || viewType == 4 || viewType == 5 || viewType == 6;
	}
	
	/**
	 * Must be greater than every value getItemViewType returns (0 to 6). A type at or above this
	 * count breaks ListView view recycling.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}
	
	/**
	 * Example: a "news" row at position 3 in topic "2117" whose first News has a pic, an empty des
	 * and a label other than "1" skips the atlas and banner checks and returns 5.
	 */
	@Override
	public int getItemViewType(int position) {
		Newses newses = (Newses) getItem(position);
		if (newses != null) {
			if ("hd".equals(newses.getType())) {
				return 0;
			} else if ("news".equals(newses.getType())) {
				// Only the first News decides the layout; an empty list here throws
				// IndexOutOfBoundsException.
				News news = newses.getList().get(0);
				// Label "1" with a non-empty pics string is an atlas row whatever the topic or
				// position.
				if ("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())) {
					return 3;// atlas
				}
				
					if ("2117".equals(topicid)) {
						// the first two rows of this topic are shown as banner images
						if (position == 0 || position == 1) {
							return 4;
						} else {
							// With both pic and des empty the row is title-only (6). With a pic
							// but no des it is pic-and-title (5). Any row with a des uses the full
							// layout (1).
							if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
								return 6;
							} else if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
								return 5;
							} else {
								return 1;
							}
						}
					} else {
						if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
							return 6;
						} else if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) {
							return 5;
						} else {
							return 1;
						}
					}
			} else if ("ad".equals(newses.getType())) {
				return 2;
			}
		}
		// BaseAdapter returns 0 here, so null rows and unknown type strings are drawn by
		// initPicConvertView.
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			view = initPicConvertView(position, convertView, parent);
			break;
		case 1:
			view = initNewsConvertView(position, convertView, parent);
			break;
		case 2:
			view = initAdViewHolder(position, convertView, parent);
			break;
		case 3:
			view = initAtlasConvertView(position, convertView, parent);
			break;
		case 4:
			view = initImageViewHolder(position, convertView, parent);
			break;
		case 5:
			view = initNewsOnlyPicTitleConvertView(position, convertView, parent);
			break;
		case 6:
			view = initNewsOnlyTitle(position, convertView, parent);
			break;
		default:
			view = convertView;
			break;
		}
		return view;
		
	}

	public List<Newses> getList() {
		return list;
	}

	/**
	 * Callers must call notifyDataSetChanged themselves after replacing the list.
	 */
	public void setList(List<Newses> list) {
		this.list = list;
	}

	/**
	 * Draws a full-width image with its description underneath. The placeholder images are set on
	 * the shared mBitmapUtils and stay in force for later rows that do not set their own, such as
	 * atlas rows.
	 */
	private View initPicConvertView(int position, View convertView,
			ViewGroup parent) {
		PicViewHolder holder = null;
		if (convertView != null) {
			holder = (PicViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.special_listview_top_item_layout, parent, false);
			holder = new PicViewHolder();
			holder.top_iv = (ImageView) convertView.findViewById(R.id.top_iv);
			// Dividing by 1 leaves the width unchanged, so the image is half as tall as the screen
			// is wide; a 1080 px screen gives 540 px.
			int height = (Womedia.getInstance(context).getApp().getMetric().widthPixels) / 1;
			height = height / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			holder.top_iv.setLayoutParams(params);
			holder.top_tv = (TextView) convertView.findViewById(R.id.top_tv);
			convertView.setTag(holder);
		}
		Newses newses = (Newses) getItem(position);
		// Every News writes the same image view and text, so the last entry in the list is what
		// stays visible.
		for (News news : newses.getList()) {
			mBitmapUtils
					.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils
					.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils.display(holder.top_iv, news.getPic());
			holder.top_tv.setText(news.getDes());
		}
		return convertView;
	}

	/**
	 * Full news row: image, title, shortened description and a type badge.
	 */
	private View initNewsConvertView(int position, View convertView,
			ViewGroup parent) {
		NewsViewHolder holder = null;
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
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
			convertView.setTag(holder);
		}
		Newses newses = (Newses) getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		for (News news : newses.getList()) {
			mBitmapUtils.display(holder.news_item_image, news.getPic());
			holder.news_item_title.setText(news.getTitle());
			// A title found in readNewsMap turns gray. Otherwise it is set back to black, because
			// a recycled view may still carry gray from an earlier row.
			if (readNewsMap.containsKey(news.getId())) {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
			}
			String des = news.getDes();
			// Descriptions up to 33 characters are shown whole. A 40-character description shows
			// its first 30 characters plus "...".
			if (des != null && des.length() > 33) {
				holder.subtitle.setText(des.substring(0, 30) + "...");
			} else {
				holder.subtitle.setText(des);
			}
			// Integer.valueOf throws NumberFormatException when the label is null or not numeric.
			setNewsItemType(holder.news_item_type, holder.subtitle, news.getDat(), Integer.valueOf(news.getLabel()));
		}
		return convertView;
	}

	/**
	 * Lays out the '|'-separated picture URLs side by side in atlas_ly, each three quarters as
	 * tall as it is wide. Tapping the row opens AtlasActivity.
	 */
	private View initAtlasConvertView(int position, View convertView,
			ViewGroup parent) {
		AtlasViewHolder holder = null;
		if (convertView != null) {
			holder = (AtlasViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.news_item_atlas_layout, parent, false);
			holder = new AtlasViewHolder();
			holder.atlas_title = (TextView) convertView
					.findViewById(R.id.atlas_title);
			holder.atlas_ly = (LinearLayout) convertView
					.findViewById(R.id.atlas_ly);
			convertView.setTag(holder);
		}
		final Newses newses = (Newses) getItem(position);
		holder.atlas_title.setText(newses.getList().get(0).getTitle());
		String pics = newses.getList().get(0).getPics();
		if (TextUtils.isEmpty(pics)) {
			pics = newses.getList().get(0).getPic();
		}
		if (TextUtils.isEmpty(pics)) {
			return null;
		}
		// Clears the images a recycled view kept from its previous row.
		holder.atlas_ly.removeAllViews();
		String[] urls = pics.split("\\|");
		int divide = 20;
		int paddinHorizontal = convertView.getPaddingLeft() + convertView.getPaddingRight();
		// Example: a 1080 px screen with 30 px of horizontal padding gives width 1010, itemWidth
		// 336, itemHeight 252 and mod 2. The margins 0, 22 and 20 then make 336 * 3 + 42 = 1050,
		// which fills the padded row exactly.
		int width = Womedia.getInstance(context).getApp().getMetric().widthPixels - paddinHorizontal - 2*divide;
		int mod = width % 3;
		int itemWidth = width / 3;
		int itemHeight = itemWidth * 3 / 4; 
		for (int i = 0; i < urls.length; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			// The remainder of the division by three goes into the middle image's margin. Images
			// after the third get no margin.
			if (i==1) { 
				params.leftMargin = mod + divide;
			} else if (i == 2) {
				params.leftMargin = divide;
			}
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mBitmapUtils.display(imageView, urls[i]);
			holder.atlas_ly.addView(imageView);
		}
		
		// Both the image strip and the whole row open the same screen with the first News's
		// fields. The cast means context must be an Activity.
		holder.atlas_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AtlasActivity.class);
				intent.putExtra("id", newses.getList().get(0).getId());
				intent.putExtra("title", newses.getList().get(0).getTitle());
				intent.putExtra("link", newses.getList().get(0).getLink());
				intent.putExtra("sharelink", newses.getList().get(0).getShare_url());
				intent.putExtra("sharePic", newses.getList().get(0).getPic());
				intent.putExtra("des", newses.getList().get(0).getDes());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AtlasActivity.class);
				intent.putExtra("id", newses.getList().get(0).getId());
				intent.putExtra("title", newses.getList().get(0).getTitle());
				intent.putExtra("link", newses.getList().get(0).getLink());
				intent.putExtra("sharelink", newses.getList().get(0).getShare_url());
				intent.putExtra("sharePic", newses.getList().get(0).getPic());
				intent.putExtra("des", newses.getList().get(0).getDes());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		return convertView;
	}

	/**
	 * Draws the rotating ad row. Only the first bind creates the runnable, which keeps the holder
	 * and item list it was given then.
	 */
	private View initAdViewHolder(int position, View view, ViewGroup parent) {
		AdViewHolder adViewHolder;
		if (view != null) {
			adViewHolder = (AdViewHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.rotate, parent, false);
			adViewHolder = new AdViewHolder();
			adViewHolder.fl_main = (FrameLayout) view.findViewById(R.id.fl_main);
			adViewHolder.image = (ImageView) view.findViewById(R.id.image);
			adViewHolder.image2 = (ImageView) view.findViewById(R.id.image2);
			view.setTag(adViewHolder);
		}
		Newses newses = (Newses) getItem(position);
		if (mRunnable == null) {
			mRunnable = new AdRunnable(adViewHolder, newses.getList());
			mHandler.post(mRunnable);
		}
		
		return view;
	}
	
	/**
	 * Flips the ad images with a 3D rotation and reschedules itself via mHandler.
	 */
	class AdRunnable implements Runnable {
		/**
		 * Holder captured on the first ad-row bind; every flip draws into these views.
		 */
		private AdViewHolder adViewHolder;
		private List<Huodong> newsList;
		/**
		 * Index of the item shown on image before the next flip. It grows by one per run and is
		 * reset to 0 each time it reaches a multiple of the list size.
		 */
		private int current;
		
		public AdRunnable(AdViewHolder adViewHolder, List<Huodong> newsList) {
			this.adViewHolder = adViewHolder;
			this.newsList = newsList;
		}

		/**
		 * With three items: current 0 shows item 0 and flips to item 1, leaving current at 1; it
		 * then shows 1 and flips to 2; then it shows 2, flips to 0, and current becomes 3 and is
		 * reset to 0. An empty list returns before the message is sent, so the loop stops and
		 * cannot restart while mRunnable is set.
		 */
		@Override
		public void run() {
			if (newsList == null || newsList.size() == 0) {
				return;
			}
			// A fresh BitmapUtils each run, so the shared instance's placeholder settings do not
			// apply to ad images.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(adViewHolder.image, newsList.get(current%newsList.size()).getPic());
			adViewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads current when tapped, not when bound. After a flip that index points at
					// the item loaded into image2.
					News news= newsList.get(current%newsList.size());
					Intent intent = new Intent(context, NewsWebviewActivity.class);
					intent.putExtra("id", news.getId());
					intent.putExtra("link", news.getLink());
					intent.putExtra("iscomment", news.isIscomment());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			});
			// A single item is redrawn every 6 seconds with no rotation, and current stays 0.
			if (newsList.size() > 1) {
				bitmapUtils.display(adViewHolder.image2, newsList.get((current+1)%newsList.size()).getPic());
				applyRotation(adViewHolder.image, 0, 90);
				applyRotation(adViewHolder.image2, -90, 0);
				current ++;
			}
			if (current%newsList.size() == 0) {
				current = 0;
			}
			// Handled by mHandler, which posts this runnable again after 6000 ms.
			mHandler.sendEmptyMessage(AD_ROTATION);
		}
		/**
		 * Rotates around the centre of fl_main; before layout its size is 0, so the pivot falls at
		 * the corner. fillAfter keeps the end angle, so image stays turned at 90 degrees until the
		 * next run restarts it.
		 */
		private void applyRotation(ImageView img, float start, float end) {
			// Find the center of the container
			final float centerX = adViewHolder.fl_main.getWidth() / 2.0f;
			final float centerY = adViewHolder.fl_main.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			img.startAnimation(rotation);
		}
	}

	static class PicViewHolder {
		ImageView top_iv;
		TextView top_tv;
	}

	static class NewsViewHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView subtitle;
		TextView news_item_type;
	}

	static class AtlasViewHolder {
		LinearLayout atlas_ly;
		TextView atlas_title;
	}

	static class AdViewHolder {
		FrameLayout fl_main;
		ImageView image;
		ImageView image2;
	}
	
	static class ImageHolder {
		ImageView imageView;
	}
	
	
	/**
	 * Banner row at a quarter of the screen width in height; 1080 px gives 270 px.
	 */
	private View initImageViewHolder(int position, View convertView,
			ViewGroup parent) {
		ImageHolder holder = null;
		if (convertView != null) {
			holder = (ImageHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.image_view_layout, parent, false);
			holder = new ImageHolder();
			int width = Womedia.getInstance(context).getApp().getMetric().widthPixels;
			int height = width / 4;
			android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(width, height);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.imageView.setLayoutParams(params);
			convertView.setTag(holder);
		}
		Newses newses = (Newses) getItem(position);
		// With no pic, nothing is displayed and a recycled view keeps the previous banner image.
		if (newses != null && newses.getList() != null && newses.getList().size() > 0 && !TextUtils.isEmpty(newses.getList().get(0).getPic())) {
			mBitmapUtils
					.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
			mBitmapUtils
					.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
			mBitmapUtils.display(holder.imageView, newses.getList().get(0).getPic());
		}
		
		return convertView;
	}
	
	static class NewsOnlyTitleHolder {
		TextView news_item_title;
		TextView date;
		TextView news_item_type;
	}
	
	/**
	 * Shows only the first News's title, date and type badge; empty or null lists leave the
	 * recycled view's old text.
	 */
	private View initNewsOnlyTitle(int position, View view, ViewGroup parent) {
		NewsOnlyTitleHolder holder;
		if (view != null) {
			holder = (NewsOnlyTitleHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
			holder = new NewsOnlyTitleHolder();
			holder.news_item_title = (TextView) view.findViewById(R.id.news_item_title);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.news_item_type = (TextView) view.findViewById(R.id.news_item_type);
			view.setTag(holder);
		}
		Newses newses = (Newses) getItem(position);
		News news = null;
		if (newses != null && newses.getList() != null && newses.getList().size() > 0) {
			news = newses.getList().get(0);
		}
		if (news != null) {
			holder.news_item_title.setText(news.getTitle());
			holder.date.setText(news.getDat());
			setNewsItemType(holder.news_item_type, holder.date, news.getDat(), Integer.valueOf(news.getLabel()));
		}
		return view;
	}
	
	static class NewsOnlyPicTitleHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView date;
		TextView news_item_type;
	}
	
	/**
	 * Same binding as initNewsConvertView, with a date in place of the description; the last News
	 * in the list wins.
	 */
	private View initNewsOnlyPicTitleConvertView(int position,
			View convertView, ViewGroup parent) {
		NewsOnlyPicTitleHolder holder = null;
		if (convertView != null) {
			holder = (NewsOnlyPicTitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout, parent,
					false);
			holder = new NewsOnlyPicTitleHolder();
			holder.news_item_image = (ImageView) convertView
					.findViewById(R.id.news_item_image);
			holder.news_item_title = (TextView) convertView
					.findViewById(R.id.news_item_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.date);
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
			convertView.setTag(holder);
		}
		Newses newses = (Newses) getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		for (News news : newses.getList()) {
			mBitmapUtils.display(holder.news_item_image, news.getPic());
			holder.news_item_title.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.black));
			}
			holder.date.setText(news.getDat());
			setNewsItemType(holder.news_item_type, holder.date, news.getDat(), Integer.valueOf(news.getLabel()));
		}
		return convertView;
	}
	
	/**
	 * @Description:set news item type
	 * @param type
	 */
	private void setNewsItemType(TextView newsItemType, TextView dateView, String date, int type) {
		Drawable d;
		switch (type) {
		case 1://图集
			d = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			newsItemType.setCompoundDrawables(d, null, null, null);
			newsItemType.setText(R.string.atlas);
			newsItemType.setVisibility(View.VISIBLE);
			break;
		case 2://专题
			d = context.getResources().getDrawable(R.drawable.news_item_special_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			newsItemType.setCompoundDrawables(d, null, null, null);
			newsItemType.setText(R.string.special);
			newsItemType.setVisibility(View.VISIBLE);
			break;
		case 3://直播
			d = context.getResources().getDrawable(R.drawable.news_item_live_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			newsItemType.setCompoundDrawables(d, null, null, null);
			newsItemType.setText(R.string.live);
			newsItemType.setVisibility(View.VISIBLE);
			break;
		case 4://视频
			d = context.getResources().getDrawable(R.drawable.news_item_live_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			newsItemType.setCompoundDrawables(d, null, null, null);
			dateView.setText(date);
			newsItemType.setText(R.string.video);
			newsItemType.setVisibility(View.VISIBLE);
			break;
		case 7://活动
			d = context.getResources().getDrawable(R.drawable.news_item_huodong_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			newsItemType.setCompoundDrawables(d, null, null, null);
			newsItemType.setText(R.string.tab_huodong);
			newsItemType.setVisibility(View.VISIBLE);
			break;
		default:
			newsItemType.setVisibility(View.GONE);
			break;
		}
		
	}
}
