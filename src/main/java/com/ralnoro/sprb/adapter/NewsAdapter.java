/*
 * Feeds a ListView with Newses groups, choosing one of seven row layouts per group in
 * getItemViewType and building that row in the init method getView dispatches to. Rows are
 * recycled through view holders kept in each view's tag. Carousel ("hd"), ad and atlas rows start
 * activities from click listeners on their own views, while the other rows are left to the list's
 * item click through isEnabled. Ad rows run a rotation loop in which AdRunnable and MyHandler
 * re-post each other every 6000 ms. Until setList is called, the adapter reports no rows.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.AtlasActivity;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.activity.SpecialActivity;
import com.ralnoro.sprb.activity.XfiveActivity;
import com.ralnoro.sprb.animation.Rotate3dAnimation;
import com.ralnoro.sprb.model.Huodong;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.view.autoscrollview.AutoScrollViewPager;
import com.ralnoro.sprb.view.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {
	
	/**
	 * Used for inflation, for resources and for starting activities; the click handlers cast it to
	 * Activity for overridePendingTransition, so it must be an Activity whenever a row is tapped.
	 */
	private Context context;
	private List<Newses> list;
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	/**
	 * Ids of news already read; only containsKey is consulted and the values are ignored. The
	 * four-argument constructor keeps the caller's map itself, so ids the caller adds show as read
	 * on the next bind.
	 */
	private Map<String,String> readNewsMap;
	/**
	 * Only its id is read, in getItemViewType; when it is null, as with the two-argument
	 * constructor, the "2117" branch is skipped.
	 */
	private NewsClassify newsClassify;
	
	
	public NewsAdapter(Context context, BitmapUtils bitmapUtils, Map<String,String> readNewsMap, NewsClassify newsClassify) {
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		this.readNewsMap = readNewsMap;
		this.newsClassify = newsClassify;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Without a classify the special branch never applies, and the empty read map makes every
	 * title use the unread color.
	 */
	public NewsAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		readNewsMap = new HashMap<String, String>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 through 6; ListView requires each type
		// to be below this count.
		return 7;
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
	public boolean isEnabled(int position) {
		int viewType = getItemViewType(position);
		// Types 0, 2 and 3 return false so the list's item click skips them; those rows react only
		// through listeners set on their own views.
		if (viewType == 1 || viewType == 4 || viewType == 5 || viewType == 6) return true;
		return false;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps a group to a layout type: "hd" gives 0, "ad" gives 2, and "news" is decided by its
		// first News. For example, label "1" with non-empty pics gives 3, a pic with an empty des
		// gives 5, neither pic nor des gives 6, and any non-empty des gives 1.
		Newses newses = (Newses) getItem(position);
		if (newses != null) {
			if ("hd".equals(newses.getType())) return 0;
			
			if ("news".equals(newses.getType())) {
				// A "news" group must hold at least one News; only the first one decides the type.
				News news = newses.getList().get(0);
				if ("1".equals(news.getLabel()) && !TextUtils.isEmpty(news.getPics())) return 3;
				
				// Under this classify the first two list positions become banner rows (type 4)
				// whatever their content; the atlas check above still takes precedence for them.
				if (newsClassify != null && "2117".equals(newsClassify.getId())) {
					if (position == 0 || position == 1) return 4;
					if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) return 6;
					if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) return 5;
					return 1;
				}
				
				
				if (TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) return 6;
				if (!TextUtils.isEmpty(news.getPic()) && TextUtils.isEmpty(news.getDes())) return 5;
				return 1;
			}
			
			if ("ad".equals(newses.getType())) return 2;
		}
		// Null groups and unknown types get BaseAdapter's default of 0, so getView routes them to
		// the carousel layout.
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0: return initHdConvertView(position, convertView, parent);
		case 1: return initNewsConvertView(position, convertView, parent);
		case 2: return initAdViewHolder(position, convertView, parent);
		case 3: return initAtlasConvertView(position, convertView, parent);
		case 4: return initImageViewHolder(position, convertView, parent);
		case 5: return initNewsOnlyPicTitleConvertView(position, convertView, parent);
		case 6: return initNewsOnlyTitle(position, convertView, parent);
		default: return convertView;
		}
	}
	
	

	 /**
	  * Carousel row views, cached in the row's tag so a recycled row skips findViewById.
	  */
	 static class HdViewHolder {
		AutoScrollViewPager autoscrollviewpager;
		TextView autoscrollview_title;
		CirclePageIndicator indicator;
		RelativeLayout title_rl;
		RelativeLayout autoscroll_rl;
	}
	 
	/**
	 * Holds the runnable weakly; the adapter's mRunnable field is the strong reference that keeps
	 * it reachable.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<AdRunnable> mRunnable;
		
		public MyHandler(AdRunnable runnable) {
			mRunnable= new WeakReference<AdRunnable>(runnable);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Each AD_ROTATION message, sent at the end of AdRunnable.run, re-posts the runnable
			// 6000 ms later, which keeps the rotation going; nothing in this class stops it.
			if (msg.what == AD_ROTATION) 
				postDelayed(mRunnable.get(), 6000);
		}
		
	}
	 
	/**
	 * Created together with mRunnable on the first ad bind and null before that; AdRunnable.run
	 * sends its messages through it.
	 */
	private Handler mHandler;

	public List<Newses> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged afterwards for the list to
	 * redraw.
	 */
	public void setList(List<Newses> list) {
		this.list = list;
	}

	private View initHdConvertView(int position, View convertView, ViewGroup parent) {
		HdViewHolder holder;
		if (convertView != null)
			holder = (HdViewHolder) convertView.getTag();
		else {
			// The header height is set once, at inflation, to 2/3 of the screen width, so 1080 px
			// wide gives 720 px; recycled views keep that height.
			convertView = mInflater.inflate(R.layout.auto_scroll_view_layout, parent, false);
			holder = new HdViewHolder();
			holder.autoscrollviewpager = (AutoScrollViewPager) convertView.findViewById(R.id.autoscrollviewpager);
			holder.title_rl = (RelativeLayout) convertView.findViewById(R.id.title_rl);
			holder.autoscroll_rl = (RelativeLayout) convertView.findViewById(R.id.autoscroll_rl);
			int scrollWidth = Womedia.getInstance(context).getApp().getMetric().widthPixels;
			int scrollheight = scrollWidth * 2 /3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollheight);
			holder.autoscroll_rl.setLayoutParams(params);
			holder.autoscrollview_title = (TextView)convertView.findViewById(R.id.autoscrollview_title);
			holder.indicator = (CirclePageIndicator)convertView.findViewById(R.id.indicator);
			convertView.setTag(holder);
		}
		
		// Pages are rebuilt on every bind, one ImageView per News in the group, and a new pager
		// adapter replaces the old one further down.
		ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
		final List list = ((Newses)getItem(position)).getList();
		for (final News news : (List<News>) list) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// These set defaults on the shared BitmapUtils, so they also apply to later display
			// calls from other rows until those rows set their own.
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
			mBitmapUtils.display(imageView, news.getPic());
			imageViews.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The label picks the target activity and its specific extras; an unrecognized
					// label leaves intent null and the tap does nothing.
					Intent intent = null;
					String label = news.getLabel();
					if ("0".equals(label)) { //普通新闻
						intent = new Intent(context, NewsWebviewActivity.class);
						intent.putExtra("id", news.getId());
						intent.putExtra("iscomment", news.isIscomment());
						
					} else if ("1".equals(label)) { //图集
						intent = new Intent(context, AtlasActivity.class);
						intent.putExtra("title", news.getTitle());
						intent.putExtra("id", news.getId());
						
					} else if ("2".equals(label)) { //专题
						intent = new Intent(context, SpecialActivity.class);
						intent.putExtra("topicid", news.getKeys());
						
					} else if ("3".equals(label)) { //直播
						intent = new Intent(context, LiveActivity.class);
						intent.putExtra("category", news.getKeys());
						intent.putExtra("ali_url", news.getAli_url());
						
					} else if ("4".equals(label)) { //x频道
						intent = new Intent(context, XfiveActivity.class);
						intent.putExtra("category", news.getKeys());
						intent.putExtra("id", news.getId());
						intent.putExtra("link", news.getLink());
						intent.putExtra("iscomment", news.isIscomment());
					}
					if (intent != null) {
						// Common extras are added after the label-specific ones, so for label "4"
						// this "link" overwrites the same key with the same value.
						intent.putExtra("link", news.getLink());
						intent.putExtra("sharelink", news.getShare_url());
						intent.putExtra("title", news.getTitle());
						intent.putExtra("sharePic", news.getPic());
						intent.putExtra("des", news.getDes());
						// The Activity cast on the next line throws ClassCastException if context
						// is not an Activity.
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					}
				}
			});
		}
		
		// The title and badge come from the first item; titles over 18 chars are cut, so a 25-char
		// title shows its first 18 chars followed by "...".
		if (imageViews.size() > 0) {
			String title = ((Huodong) list.get(0)).getTitle();
			if (title.length() > 18)title = title.substring(0, 18) + "...";
			
			String label = ((Huodong) list.get(0)).getLabel();
			// Label "0" and labels outside 1 to 3 leave the title's current compound drawable in
			// place, including one set on a recycled view.
			if (!"0".equals(label)) {
				Drawable drawable = null;
				if ("1".equals(label)) //图集
					drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
				else if ("2".equals(label)) //专题
					drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
				else if ("3".equals(label)) //直播
					drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
				if (drawable != null) {  
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
					holder.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
				}
			}
			holder.autoscrollview_title.setText(title);
			holder.title_rl.setBackgroundResource(R.color.black_transprent);
			// The pager gets the freshly built views and startAutoScroll is called with 6000; the
			// indicator is attached to the pager only after its adapter is set.
			ImagePagerAdapter adapter = new ImagePagerAdapter(imageViews);
			holder.autoscrollviewpager.setAdapter(adapter);
			holder.autoscrollviewpager.startAutoScroll(6000);
			holder.indicator.setViewPager(holder.autoscrollviewpager);
			// Final copy so the page listener can reach the holder.
			final HdViewHolder h = holder;
			// Set on the indicator, not the pager; for each selected page it repeats the 18-char
			// truncation and badge choice for list.get(position), where position is the page
			// index.
			holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					String title = ((Huodong) list.get(position)).getTitle();
					if (title.length() > 18)
						title =title.substring(0, 18) + "...";
					String label = ((Huodong) list.get(position)).getLabel();
					if (!"0".equals(label)) {
						Drawable drawable = null;
						if ("1".equals(label)) //图集
							drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
						else if ("2".equals(label)) //专题
							drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
						else if ("3".equals(label)) //直播
							drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
						if (drawable != null) {  
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
							h.autoscrollview_title.setCompoundDrawables(drawable, null, null, null);
						}
					}
					
		
					h.autoscrollview_title.setText(title);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}
		
		return convertView;
	}
	
	static class NewsViewHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView subtitle;
		TextView news_item_type;
	}
	
	private View initNewsConvertView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder;
		if (convertView != null)
			holder = (NewsViewHolder) convertView.getTag();
		else {
			convertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
			holder = new NewsViewHolder();
			holder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
			holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
			convertView.setTag(holder);
		}
		
		Newses newes = (Newses) getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// Loops over every News in the group, but each pass writes the same views, so the row ends
		// up showing the last item.
		for (News news : newes.getList()) {
			mBitmapUtils.display(holder.news_item_image, news.getPic());
			holder.news_item_title.setText(news.getTitle());
			
			// Read state is looked up by id on each bind and one of two colors is always set, so a
			// recycled view never keeps a stale color.
			if (readNewsMap.containsKey(news.getId())) { //当前新闻已读 ，将字体颜色设置为灰色
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.news_title));
			}
			
			String subtitle = news.getDes();
			// Descriptions longer than 33 chars are cut to 30 plus "...": a 40-char des shows 30
			// chars and the ellipsis, while 31 to 33 chars show unchanged.
			if (subtitle != null && subtitle.length() > 33)
				holder.subtitle.setText(subtitle.substring(0, 30) + "...");
			else
				holder.subtitle.setText(subtitle);
			// Passing subtitle as the date view means label 4 replaces the description with
			// getDat(); the label must parse as an integer, or Integer.valueOf throws
			// NumberFormatException.
			setNewsItemType(holder.news_item_type, holder.subtitle, news.getDat(), Integer.valueOf(news.getLabel()));
		}
		
		return convertView;
	}
	
	static class AtlasViewHolder {
		TextView atlas_title;
		LinearLayout atlas_ly;
	}
	
	private View initAtlasConvertView(int position, View convertView, ViewGroup parent) {
		AtlasViewHolder holder;
		if (convertView != null)
			holder = (AtlasViewHolder) convertView.getTag();
		else {
			convertView = mInflater.inflate(R.layout.news_item_atlas_layout, parent, false);
			holder = new AtlasViewHolder();
			holder.atlas_title = (TextView) convertView.findViewById(R.id.atlas_title);
			holder.atlas_ly = (LinearLayout)convertView.findViewById(R.id.atlas_ly);
			convertView.setTag(holder);
		}
		
		final Newses newses = (Newses) getItem(position);
		// Only the group's first News is used.
		holder.atlas_title.setText(newses.getList().get(0).getTitle());
		// pics holds several URLs separated by "|"; pic is a single-URL fallback, and with neither
		// the method returns null instead of a view.
		String pic = newses.getList().get(0).getPics();
		if (TextUtils.isEmpty(pic))
			pic = newses.getList().get(0).getPic();
		if (TextUtils.isEmpty(pic))return null;
		// A recycled row still holds its old thumbnails in atlas_ly, so they are cleared before
		// new ones are added.
		holder.atlas_ly.removeAllViews();
		String[] pics = pic.split("\\|");
		// Thumbnail width is the screen width minus the row padding and the 40 px of two 20 px
		// gaps, split in three. For example, 1080 px with 20+20 padding gives picW 1000, avPicW
		// 333, avPicH 249 (4:3) and subPicW 1. The remainder goes to the second image's margin, so
		// 333·3 + 21 + 20 fills 1040.
		int picW = Womedia.getInstance(context).getApp().getMetric().widthPixels - (convertView.getPaddingLeft() + convertView.getPaddingRight());
		picW -= 40;
		int subPicW = picW % 3, avPicW = (picW / 3), avPicH = (avPicW * 3 / 4);
		for (int i = 0; i < pics.length; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avPicW , avPicH);
			// Only the second and third images get margins; any further images get none.
			if (i == 1) {
				params.leftMargin = 20 + subPicW;
			} else if (i == 2) {
				params.leftMargin = 20;
			}
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = pics[i];
			// Atlas thumbnails use whatever default placeholders the last config call on
			// mBitmapUtils set.
			mBitmapUtils.display(imageView, url);
			holder.atlas_ly.addView(imageView); 
		}
		// The image strip and the whole row open AtlasActivity with the same extras; the row is
		// not enabled for list item clicks, so the second listener is what handles taps outside
		// the strip.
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
	  * The only message MyHandler reacts to.
	  */
	 private static final int AD_ROTATION = 1;
	 /**
	  * Created once per adapter, on the first ad row bound; later ad binds reuse it, so it keeps
	  * the holder and list from that first call.
	  */
	 private AdRunnable mRunnable;
	 
	 /**
	  * One step of the ad rotation: shows the item at current, loads the next into image2,
	  * advances current and schedules the next step through mHandler.
	  */
	 class AdRunnable implements Runnable {

		private int current;
		private AdViewHolder adViewHolder;
		private Rotate3dAnimation rotation, rotation2;
		private List<Huodong> newsList;
		
		public AdRunnable(AdViewHolder adViewHolder, List<Huodong> newsList) {
			this.adViewHolder = adViewHolder;
			this.newsList = newsList;
		}
		
		@Override
		public void run() {
			// With no ads it returns before sending AD_ROTATION, which ends the loop.
			if (newsList == null || newsList.size() == 0) return ;
			
			// A fresh BitmapUtils is made on each step instead of using mBitmapUtils.
			BitmapUtils bu = new BitmapUtils(context);
			bu.display(adViewHolder.image, newsList.get(current % newsList.size()).getPic());
			
			// The click handler reads current when tapped, not when set, and opens
			// NewsWebviewActivity whatever the item's label.
			adViewHolder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final News news = newsList.get(current % newsList.size());
					Intent intent = new Intent(context, NewsWebviewActivity.class);
					intent.putExtra("id", news.getId());
					intent.putExtra("link", news.getLink());
					intent.putExtra("iscomment", news.isIscomment());
					intent.putExtra("title", news.getTitle());
					intent.putExtra("sharelink", news.getShare_url());
					intent.putExtra("sharePic", news.getPic());
					intent.putExtra("des", news.getDes());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			});
			
			// With one ad, current stays 0 and the same image is redisplayed on every cycle.
			if (newsList.size() > 1) { //多于一个广告
				bu.display(adViewHolder.image2, newsList.get((current + 1) % newsList.size()).getPic());
				
				// The center comes from fl_main's size at run time; the rotation objects are built
				// only on the first multi-ad step and keep the center measured then.
				final float centerX = adViewHolder.fl_main.getWidth() / 2.0f;
				final float centerY = adViewHolder.fl_main.getHeight() / 2.0f;
				
				if (rotation == null) {
					rotation = new Rotate3dAnimation(0, 90, centerX, centerY);
					rotation.setDuration(500);
					rotation.setFillAfter(true);
				}
				
				if (rotation2 == null) {
					rotation2 = new Rotate3dAnimation(-90, 0, centerX, centerY);
					rotation2.setDuration(500);
					rotation2.setFillAfter(true);
				}
				
				++current;
			}

			// Wraps the index: with three ads current goes 0, 1, 2, 3, and at 3 it is reset to 0,
			// so it never grows past the list size.
			if (current%newsList.size() == 0) 
				current = 0;
			// Hands control to MyHandler, which re-posts this runnable 6000 ms later.
			mHandler.sendEmptyMessage(AD_ROTATION);
		}
		 
	}
	
	/**
	 * image shows the current ad and image2 the next; fl_main supplies the rotation center.
	 */
	static class AdViewHolder {
		ImageView image, image2;
		FrameLayout fl_main;
	}
	
	private View initAdViewHolder(int position, View convertView, ViewGroup parent) { 
		AdViewHolder holder;
		if (convertView != null) 
			holder = (AdViewHolder) convertView.getTag();
		else {
			convertView = mInflater.inflate(R.layout.rotate, parent, false);
			holder = new AdViewHolder();
			holder.fl_main = (FrameLayout) convertView.findViewById(R.id.fl_main);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			convertView.setTag(holder);
		}
		
		Newses newses = (Newses) getItem(position);
		// Only the first ad row starts the loop; the first step runs on the thread whose looper
		// the new handler was created on.
		if (mRunnable == null) {
			mRunnable = new AdRunnable(holder, newses.getList());
			mHandler = new MyHandler(mRunnable);
			mHandler.post(mRunnable);
		}
		
		return convertView;
    }
	
	/**
	 * Builds the type 4 banner row, which only the "2117" classify produces.
	 */
	private View initImageViewHolder(int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		if (convertView != null)
			holder = (ImageHolder) convertView.getTag();
		else {
			convertView = mInflater.inflate(R.layout.image_view_layout, parent, false);
			holder = new ImageHolder();
			// Sized once at inflation to the full screen width by a quarter of it, so 1080 px
			// gives 1080×270.
			int width = Womedia.getInstance(context).getApp().getMetric().widthPixels;
			int height = width / 4;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.imageView.setLayoutParams(params);
			convertView.setTag(holder);
		}
		
		Newses newes = (Newses) getItem(position);
		// For an empty group or an empty pic the recycled view is returned untouched, still
		// showing any earlier image.
		if (newes == null || newes.getList() == null || newes.getList().size() <= 0) return convertView;
		if (TextUtils.isEmpty(newes.getList().get(0).getPic())) return convertView;
		
		mBitmapUtils.configDefaultLoadingImage(R.drawable.yaowen_deafult_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.yaowen_deafult_image);
		mBitmapUtils.display(holder.imageView, newes.getList().get(0).getPic());
		
		return convertView;
	}
	
	
	static class ImageHolder {
		ImageView imageView;
	}
	
	static class NewsOnlyTitleHolder {
		TextView news_item_title;
		TextView news_item_type;
		TextView date;
	}
	
	private View initNewsOnlyTitle(int position, View convertView, ViewGroup parent) {
		NewsOnlyTitleHolder holder;
		if (convertView != null)
			holder = (NewsOnlyTitleHolder) convertView.getTag();
		else {
			convertView = mInflater.inflate(R.layout.news_item_only_title_layout, parent, false);
			holder = new NewsOnlyTitleHolder();
			holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
				
			convertView.setTag(holder);
		}
		
		
		Newses item = (Newses) getItem(position);
		News news = null;
		if (item != null && item.getList() != null && item.getList().size() > 0)
			news = item.getList().get(0);
		if (news == null) return convertView;
		
		holder.news_item_title.setText(news.getTitle());
		holder.date.setText(news.getDat());
		
		// For label 4, setNewsItemType writes the same getDat() value into date again.
		setNewsItemType(holder.news_item_type, holder.date, news.getDat(), Integer.valueOf(news.getLabel()));
		
		
		return convertView;
	}
	
	static class NewsOnlyPicTitleHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView news_item_type;
		TextView date;
	}
	
	private View initNewsOnlyPicTitleConvertView(int position, View convertView, ViewGroup parent) {
		NewsOnlyPicTitleHolder holder;
		if (convertView != null)
			holder = (NewsOnlyPicTitleHolder) convertView.getTag();
		else {
			convertView = mInflater.inflate(R.layout.news_item_only_pic_title_layout, parent, false);
			holder = new NewsOnlyPicTitleHolder();
			holder.news_item_image = (ImageView) convertView.findViewById(R.id.news_item_image);
			holder.news_item_title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.news_item_type = (TextView) convertView.findViewById(R.id.news_item_type);
				
			convertView.setTag(holder);
		}
		
		Newses newes = (Newses) getItem(position);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// As in initNewsConvertView, each News overwrites the same views, so the last one is what
		// shows.
		for (News news : newes.getList()) {
			mBitmapUtils.display(holder.news_item_image, news.getPic());
			holder.news_item_title.setText(news.getTitle());
			if (readNewsMap.containsKey(news.getId())) { //当前新闻已读 ，将字体颜色设置为灰色
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.darker_gray));
			} else {
				holder.news_item_title.setTextColor(context.getResources().getColor(R.color.news_title));
			}
			
			holder.date.setText(news.getDat());
			
			setNewsItemType(holder.news_item_type, holder.date, news.getDat(), Integer.valueOf(news.getLabel()));
		}
		
		return convertView;
	}
	
	
	
	/**
	 * Shows a badge icon and text for types 1, 2, 3, 4 and 7 and hides the badge for any other
	 * value; case 4 also writes dat into the given date view. Every branch sets visibility, so a
	 * recycled row's badge is reset either way.
	 */
	private void setNewsItemType(TextView news_item_type, TextView date, String dat, int type) {
		Drawable drawable = null;
		switch (type) {
			case 1: //图集
				drawable = context.getResources().getDrawable(R.drawable.news_item_atlas_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				news_item_type.setCompoundDrawables(drawable, null, null, null);
				news_item_type.setText(R.string.atlas);
				news_item_type.setVisibility(View.VISIBLE);
				break;
			case 2: //专题
				drawable = context.getResources().getDrawable(R.drawable.news_item_special_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				news_item_type.setCompoundDrawables(drawable, null, null, null);
				news_item_type.setText(R.string.special);
				news_item_type.setVisibility(View.VISIBLE);
				break;
			case 3: //直播
				drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				news_item_type.setCompoundDrawables(drawable, null, null, null);
				news_item_type.setText(R.string.live);
				news_item_type.setVisibility(View.VISIBLE);
				break;
			case 4: //视频
				drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				news_item_type.setCompoundDrawables(drawable, null, null, null);
				date.setText(dat);
				news_item_type.setText(R.string.video);
				news_item_type.setVisibility(View.VISIBLE);
				break;
				
			case 7: //活动
				drawable = context.getResources().getDrawable(R.drawable.news_item_huodong_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				news_item_type.setCompoundDrawables(drawable, null, null, null);
				news_item_type.setText(R.string.tab_huodong);
				news_item_type.setVisibility(View.VISIBLE);
				break;
				
			default:
				news_item_type.setVisibility(View.GONE);
				break;
		}
	}
	
}
