/*
 * Feeds PeopleVoice entries to an Android list view and builds each row from the news-clue layout:
 * a cart label, a status badge, the date, the description and an optional strip of thumbnails. The
 * data arrives later through setList, and getCount reports zero until then. getView always hands
 * off to initNewsClueConvertView, which reuses a recycled row through the holder stored in its tag
 * and then rebinds every field. Tapping the thumbnail strip opens either a details screen, with
 * the entry serialized to JSON, or a live screen, and the Context passed in must be an Activity
 * for the transition call.
 */
package com.ralnoro.sprb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.sprb.model.PeopleVoice;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.List;

public class EveryoneVoiceAdapter extends BaseAdapter {
	private Context context;
	private List<PeopleVoice> list;
	private LayoutInflater mInflater;
	/**
	 * Loads image URLs into views; supplied by the caller rather than created here.
	 */
	private BitmapUtils mBitmapUtils;

	public EveryoneVoiceAdapter(Context context, BitmapUtils bitmapUtils) {
		this.context = context;
		this.mBitmapUtils = bitmapUtils;
		// The inflater is looked up once here and reused for every new row.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<PeopleVoice> getList() {
		return list;
	}

	public void setList(List<PeopleVoice> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be attached before any data is set.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int positon) {
		// The row position doubles as the item id.
		return positon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return initNewsClueConvertView(position, convertView, parent);
	}

	/**
	 * Builds a row from the seek-help layout, which has no image strip; it uses the same recycling
	 * and status mapping as the news-clue row.
	 */
	private View initSeekHelpConvertView(final int position, View convertView, ViewGroup parent) {
		SeekHelpViewHolder mSeekHelpViewHolder = null;
		if (convertView != null) {
			mSeekHelpViewHolder = (SeekHelpViewHolder) convertView.getTag();
		} else {
			mSeekHelpViewHolder = new SeekHelpViewHolder();
			convertView = mInflater.inflate(R.layout.people_voice_seek_help_listview_item, parent, false);
			mSeekHelpViewHolder.cart_tv = (TextView) convertView.findViewById(R.id.cart_tv);
			mSeekHelpViewHolder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			mSeekHelpViewHolder.des_tv = (TextView) convertView.findViewById(R.id.des_tv);
			mSeekHelpViewHolder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			convertView.setTag(mSeekHelpViewHolder);
		}

		PeopleVoice pv = list.get(position);
		mSeekHelpViewHolder.cart_tv.setText(pv.getCart());
		// Status 0 maps to not accepted, 1 to processing, and any other value to reply, each with
		// its own text, background and color.
		if (pv.getStatus() == 0) {
			mSeekHelpViewHolder.status_tv.setText(R.string.not_accepted);
			mSeekHelpViewHolder.status_tv.setBackgroundResource(R.drawable.people_voice_not_accepted_status_textview_shape);
			mSeekHelpViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.darker_gray));
		} else if (pv.getStatus() == 1) {
			mSeekHelpViewHolder.status_tv.setText(R.string.processing);
			mSeekHelpViewHolder.status_tv.setBackgroundResource(R.drawable.people_voice_processing_status_textview_shape);
			mSeekHelpViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.people_voice_processing_color));
		} else {
			mSeekHelpViewHolder.status_tv.setText(R.string.reply);
			mSeekHelpViewHolder.status_tv.setBackgroundResource(R.drawable.people_voice_reply_status_textview_shape);
			mSeekHelpViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.people_voice_reply));
		}
		mSeekHelpViewHolder.des_tv.setText(pv.getDes());
		mSeekHelpViewHolder.date_tv.setText(pv.getDat());

		return convertView;
	}

	private View initNewsClueConvertView(final int position, View convertView, ViewGroup parent) {
		NewsClueViewHolder mNewsClueViewHolder = null;
		// The tag must be the NewsClueViewHolder set when this row was first inflated below.
		if (convertView != null) {
			mNewsClueViewHolder = (NewsClueViewHolder) convertView.getTag();
		} else {
			mNewsClueViewHolder = new NewsClueViewHolder();
			convertView = mInflater.inflate(R.layout.people_voice_news_clue_listview_item, parent, false);
			mNewsClueViewHolder.cart_tv = (TextView) convertView.findViewById(R.id.cart_tv);
			mNewsClueViewHolder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			mNewsClueViewHolder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			mNewsClueViewHolder.des_tv = (TextView) convertView.findViewById(R.id.des_tv);
			mNewsClueViewHolder.atlas_ly = (LinearLayout) convertView.findViewById(R.id.atlas_ly);
			convertView.setTag(mNewsClueViewHolder);
		}

		final PeopleVoice pv = (PeopleVoice) getItem(position);
		mNewsClueViewHolder.cart_tv.setText(pv.getCart());
		// Every branch sets text, background and color, so a recycled row keeps nothing from its
		// previous entry's status.
		if (pv.getStatus() == 0) {
			mNewsClueViewHolder.status_tv.setText(R.string.not_accepted);
			mNewsClueViewHolder.status_tv.setBackgroundResource(R.drawable.people_voice_not_accepted_status_textview_shape);
			mNewsClueViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.darker_gray));
		} else if (pv.getStatus() == 1) {
			mNewsClueViewHolder.status_tv.setText(R.string.processing);
			mNewsClueViewHolder.status_tv.setBackgroundResource(R.drawable.people_voice_processing_status_textview_shape);
			mNewsClueViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.people_voice_processing_color));
		} else {
			mNewsClueViewHolder.status_tv.setText(R.string.reply);
			mNewsClueViewHolder.status_tv.setBackgroundResource(R.drawable.people_voice_reply_status_textview_shape);
			mNewsClueViewHolder.status_tv.setTextColor(context.getResources().getColor(R.color.people_voice_reply));
		}
		mNewsClueViewHolder.date_tv.setText(pv.getDat());
		mNewsClueViewHolder.des_tv.setText(pv.getDes());
		// filename holds image URLs joined by '|'; a null or empty value hides the strip entirely.
		String pic = pv.getFilename();
		if (TextUtils.isEmpty(pic)) {
			mNewsClueViewHolder.atlas_ly.setVisibility(View.GONE);
		} else {
			mNewsClueViewHolder.atlas_ly.setVisibility(View.VISIBLE);
			// Clears thumbnails left over from the entry this recycled row showed before.
			mNewsClueViewHolder.atlas_ly.removeAllViews();
			String[] pics = pic.split("\\|");
			// The usable width is the screen width minus the row's horizontal padding and two 20
			// px gaps between three columns. Example: a 1080 px screen with 30 px padding on each
			// side gives 980, so plus is 2 and each image is 326 x 244, and 326+22+326+20+326
			// fills the 1020 px exactly.
			int mWidth = Womedia.getInstance(context).getApp().getMetric().widthPixels - (convertView.getPaddingLeft() + convertView.getPaddingRight()) - 20 * 2;
			int plus = mWidth % 3;
			int imageWidth = mWidth / 3;
			int imageHeight = imageWidth * 3 / 4;
			for (int i = 0; i < pics.length; i++) {
				ImageView mImageView = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
				// The leftover pixels from the division go into the first gap so three images span
				// the full width; images after the third get no margin.
				if (i == 1) {
					lp.leftMargin = 20 + plus;
				} else if (i == 2) {
					lp.leftMargin = 20;
				}
				mImageView.setLayoutParams(lp);
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mBitmapUtils.display(mImageView, pics[i]);
				mNewsClueViewHolder.atlas_ly.addView(mImageView);
			}

			// The listener captures this row's pv and is replaced each time the row is rebound
			// with images.
			mNewsClueViewHolder.atlas_ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					// A zhibo_id of "0" opens the details screen with the whole entry as JSON; any
					// other value opens LiveActivity with that id as the category, plus the
					// ali_url.
					if ("0".equals(pv.getZhibo_id())) {
						intent = new Intent(context, PeopleVoiceDetailsActivity.class);
						intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(pv));
					} else {
						intent = new Intent(context, LiveActivity.class);
						intent.putExtra("category", pv.getZhibo_id());
						intent.putExtra("ali_url", pv.getAli_url());
					}
					// The cast below requires the adapter's Context to be an Activity; the
					// slide-in animation is applied right after the start.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			});

		}
		return convertView;
	}

	/**
	 * Caches the seek-help row's views so findViewById runs only when a row is inflated.
	 */
	static class SeekHelpViewHolder {
		TextView cart_tv;
		TextView status_tv;
		TextView des_tv;
		TextView date_tv;
	}

	/**
	 * Same role for news-clue rows, with atlas_ly holding the thumbnail strip.
	 */
	static class NewsClueViewHolder {
		TextView cart_tv;
		TextView status_tv;
		TextView date_tv;
		TextView des_tv;
		LinearLayout atlas_ly;
	}
}
