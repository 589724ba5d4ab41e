/*
 * Binds a list of live-feed posts to list rows, choosing a plain layout or an audio layout for
 * each item and filling both through one shared binder. getView asks getItemViewType for the row
 * kind, reuses or inflates the matching layout with its holder, then calls setData. setData fills
 * the avatar, role label, text, picture and video cover, and for audio rows also the voice clip
 * control. Pictures and video covers arrive asynchronously, so their callbacks resize the views
 * once sizes are known. Every row's video plays through the one MediaPlayer passed in, so starting
 * a video resets whatever that player held.
 */
package com.ralnoro.sprb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.ImageActivity;
import com.ralnoro.sprb.model.LiveItem;
import com.ralnoro.sprb.utils.AudioPlayer;
import com.ralnoro.sprb.utils.DensityUtil;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.view.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LiveAdapter extends BaseAdapter {
	/**
	 * Tells the list how many separate recycling pools to keep; getItemViewType only returns 1 or
	 * 2, so the pools for 0 and 3 stay empty.
	 */
	private static final int VIEW_TYPE_COUNT = 4;
	private List<LiveItem> list;
	private Context context;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater inflater;
	/**
	 * Text given to the title row layout.
	 */
	private String title;
	/**
	 * Shared by every video row; each press of a play button resets it and replaces its prepared
	 * and completion listeners, so only the most recently started row receives them.
	 */
	private MediaPlayer mediaPlayer;
	public LiveAdapter(Context context, BitmapUtils mBitmapUtils,String title,MediaPlayer mediaPlayer) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.title=title;
		// The field is always null in a fresh instance, so the system inflater is fetched once per
		// adapter here.
		if (inflater == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.mediaPlayer=mediaPlayer;
	}

	public List<LiveItem> getList() {
		return list;
	}

	/**
	 * Only swaps the reference and does not notify the list view of the change.
	 */
	public void setList(List<LiveItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list behaves as empty until setList supplies one.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this throws for an out-of-range position once a list is set.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is replaced or reordered.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Items whose audio URL is null or empty use the plain layout and all others the audio
		// layout; this needs a non-null list, which holds whenever getCount is above zero.
		if (TextUtils.isEmpty(list.get(position).getRaudio())) {
			return 1;	
		}else{
			return 2;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int type = getItemViewType(position);
		// Type 0 would build the title row, but getItemViewType never returns it; any unlisted
		// type hands back the recycled view unchanged, which may be null.
		switch (type) {
		case 0:
			view = initTitleConvertView(convertView, parent);
			break;
		case 1:
			view = initConvertView(position, convertView, parent);
			break;
		case 2:
			view = initAudioConvertView(position, convertView, parent);
			break;
		default:
			view = convertView;
			break;
		}
		return view;
	}

	/**
	 * Inflates or reuses a row holding a single top image and sets no image content itself.
	 */
	private View initTopImgConvertView(View convertView, ViewGroup parent) {
		ImgViewHolder vh;
		if (convertView != null) {
			vh = (ImgViewHolder) convertView.getTag();
		} else {
			vh = new ImgViewHolder();
			convertView = inflater.inflate(R.layout.live_item_top_img, parent, false);
			vh.img = (ImageView) convertView.findViewById(R.id.top_img);
			convertView.setTag(vh);
		}
		
		return convertView;
	}
	
	/**
	 * Inflates or reuses the title row, then hides its text view and gives it the adapter title.
	 */
	private View initTitleConvertView(View convertView, ViewGroup parent) {
		TextViewHolder vh;
		if (convertView != null) {
			vh = (TextViewHolder) convertView.getTag();
		} else {
			vh = new TextViewHolder();
			convertView = inflater.inflate(R.layout.live_item_title_layout, parent, false);
			vh.title = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(vh);
		}
		vh.title.setVisibility(View.GONE);
		vh.title.setText(title);
		return convertView;
	}
	/**
	 * A non-null convertView here carries an AudioViewHolder, because the list only hands back
	 * views from the same view-type pool.
	 */
	private View initAudioConvertView(int position, View convertView, ViewGroup parent) {
		AudioViewHolder vh;
		if (convertView != null) {
			vh = (AudioViewHolder) convertView.getTag();
		} else {
			vh = new AudioViewHolder();
			convertView = inflater.inflate(R.layout.live_item_have_audio_layout, parent, false);
			vh.live_head_iv = (RoundImageView) convertView.findViewById(R.id.live_head_iv);
			vh.live_head_tv = (TextView) convertView.findViewById(R.id.live_head_tv);
			vh.creattime_tv = (TextView) convertView.findViewById(R.id.creattime_tv);
			vh.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
			vh.cont_tv = (TextView) convertView.findViewById(R.id.cont_tv);
			vh.image_iv = (ImageView) convertView.findViewById(R.id.image_iv);
			vh.audio_iv = (ImageView) convertView.findViewById(R.id.audio_iv);
			vh.duration_tv = (TextView) convertView.findViewById(R.id.duration_tv);
			vh.video_fl=(FrameLayout) convertView.findViewById(R.id.video_fl);
			vh.video_iv=(ImageView) convertView.findViewById(R.id.video_iv);
			vh.video_play=(ImageView) convertView.findViewById(R.id.video_play);
			vh.video_surfaceView=(SurfaceView) convertView.findViewById(R.id.video_surfaceView);
			convertView.setTag(vh);
		}
		setData(list.get(position), vh);
		return convertView;
	}

	/**
	 * Same reuse pattern as the audio row, with the plain layout and the base holder.
	 */
	private View initConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.live_item_no_audio_layout, parent, false);
			vh.live_head_iv = (RoundImageView) convertView.findViewById(R.id.live_head_iv);
			vh.live_head_tv = (TextView) convertView.findViewById(R.id.live_head_tv);
			vh.creattime_tv = (TextView) convertView.findViewById(R.id.creattime_tv);
			vh.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
			vh.cont_tv = (TextView) convertView.findViewById(R.id.cont_tv);
			vh.image_iv = (ImageView) convertView.findViewById(R.id.image_iv);
			vh.video_fl=(FrameLayout) convertView.findViewById(R.id.video_fl);
			vh.video_iv=(ImageView) convertView.findViewById(R.id.video_iv);
			vh.video_play=(ImageView) convertView.findViewById(R.id.video_play);
			vh.video_surfaceView=(SurfaceView) convertView.findViewById(R.id.video_surfaceView);
			convertView.setTag(vh);
		}
		setData(list.get(position), vh);
		return convertView;
	}

	/**
	 * Fills every shared field of a row and, when the holder is the audio subclass, also its clip
	 * control; a null item returns early and leaves the row as it was.
	 */
	private void setData(final LiveItem item, final ViewHolder vh) {
		if (item == null) {
			return;
		}
		mBitmapUtils.display(vh.live_head_iv, item.getHimgurl());
		// Hint "1" marks the host; any other value, null included, shows the guest label.
		if ("1".equals(item.getHint())) {
			vh.live_head_tv.setText(context.getString(R.string.compere));
		} else {
			vh.live_head_tv.setText(context.getString(R.string.guest_str));
		}
		vh.creattime_tv.setText(item.getCreatetime());
		vh.username_tv.setText(item.getUserName());
		// Each optional part is hidden when empty and shown otherwise, because a recycled row may
		// still be set up for the previous item.
		if (TextUtils.isEmpty(item.getRcont())) {
			vh.cont_tv.setVisibility(View.GONE);
		} else {
			vh.cont_tv.setVisibility(View.VISIBLE);
			vh.cont_tv.setText(item.getRcont());
			
		}
		
		if (TextUtils.isEmpty(item.getRurl())) {
			vh.image_iv.setVisibility(View.GONE);
		} else {
			vh.image_iv.setVisibility(View.VISIBLE);
			// CENTER_INSIDE keeps the placeholder unstretched until the real picture arrives and
			// CENTER_CROP takes over.
			vh.image_iv.setScaleType(ScaleType.CENTER_INSIDE);
			// A new BitmapUtils is built on every bind of a picture row: RGB_565 pixels, decode
			// size capped at the screen size scaled down by 3, disk cache in SAVE_DIR, and the
			// same placeholder for loading and for failure.
			BitmapUtils bu = new BitmapUtils(context, WomediaConstants.SAVE_DIR);
			bu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bu.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
			bu.configDiskCacheEnabled(true);
			bu.configDefaultLoadingImage(R.drawable.default_live_image);
			bu.configDefaultLoadFailedImage(R.drawable.default_live_image);
			bu.display(vh.image_iv, item.getRurl(), new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {

				}

				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// The picture gets the app's stored screen width minus 104 dp, and its height
					// follows the bitmap's aspect ratio: if that width works out to 768 px and the
					// bitmap is 384 by 256, rate is 2.0 and height is 512.
					float rate = ((float) (Womedia.getInstance(context).getApp().getMetric().widthPixels - DensityUtil.dp2px(context, 104))) / bitmap.getWidth();
					int height = (int) (bitmap.getHeight() * rate);
					// Width fills the parent and height is the computed value; the params are
					// LinearLayout ones, so they suit a LinearLayout parent.
					container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
					((ImageView) container).setImageBitmap(bitmap);
					vh.image_iv.setScaleType(ScaleType.CENTER_CROP);
				}
			});
			// The listener is replaced on each bind, so it opens the current item's picture; the
			// cast below requires the adapter's context to be an Activity.
			vh.image_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImageActivity.class);
					intent.putExtra("url", item.getRurl());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			});
		}
		//视频处理
		if (TextUtils.isEmpty(item.getUp_video())) {
			// A video post shows a cover picture with a play button; posts without a video hide
			// the whole frame.
			vh.video_fl.setVisibility(View.GONE);
		} else {
			vh.video_fl.setVisibility(View.VISIBLE);
			// A recycled row starts from a bare cover, without the last item's picture, play
			// button action or surface; the tag names the video the row now shows.
			vh.video_fl.setTag(item.getUp_video());
			vh.video_iv.setImageBitmap(null);
			vh.video_iv.setVisibility(View.VISIBLE);
			vh.video_play.setVisibility(View.VISIBLE);
			vh.video_play.setOnClickListener(null);
			vh.video_surfaceView.setVisibility(View.GONE);
			// The cover name runs from the last slash on, slash included, so a cover path ending
			// in a/cover.jpg gives /cover.jpg; that name under SAVE_DIR is both the cache lookup
			// and the download target, and a cover with no slash gets neither a picture nor a play
			// action.
			if(item.getUp_img()!=null && item.getUp_img().lastIndexOf("/")!=-1){
				final String name=item.getUp_img().substring(item.getUp_img().lastIndexOf("/"));
				// A cover already on disk is bound at once, skipping the network.
				if(new File(WomediaConstants.SAVE_DIR+File.separatorChar+name).exists()){
					setVideo(vh,name,item.getUp_video());
				}else{
					// The download writes to the same path the exists check used, so later binds
					// of this item find it on disk; on failure nothing is bound and the row keeps
					// its bare cover with a play button that does nothing.
					HttpUtilsClient.getHttpClient(context).download(item.getUp_img(), WomediaConstants.SAVE_DIR+File.separatorChar+name, true, true, new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> info) {
							// This callback may fire after the row has been recycled for another item,
							// which keeps its own cover.
							if (item.getUp_video().equals(vh.video_fl.getTag())) {
								setVideo(vh,name,item.getUp_video());
							}
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							
						}

						@Override
						public void onStart() {
							
						}
					
				
					});
				}
			}
		}
		
		// Only audio rows carry the clip icon and duration; AudioViewHolder extends ViewHolder, so
		// everything above applies to both kinds.
		if (vh instanceof AudioViewHolder) {
			final AudioViewHolder avh = (AudioViewHolder) vh;
			// The icon's background must be an AnimationDrawable, and whether it is running
			// decides between pausing and playing.
			final AnimationDrawable audioAnimationDrawable = (AnimationDrawable) avh.audio_iv.getBackground();
			avh.audio_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click gets a player from AudioPlayer.newInstance and hands it this
					// row's animation; a running animation means this clip is playing, so the
					// click pauses, otherwise it plays the item's audio URL.
					AudioPlayer player = AudioPlayer.newInstance();
					player.setmAnimationDrawable(audioAnimationDrawable);
					if (audioAnimationDrawable.isRunning()) {
						player.pase();
					} else {
						player.playUrl(item.getRaudio());
					}
				}
			});
			// The duration is shown with a trailing double quote mark, so 12 becomes 12"; an empty
			// duration leaves the text view as it was.
			if (!TextUtils.isEmpty(item.getAudio_time())) {
				avh.duration_tv.setText(item.getAudio_time() + "\"");
			}
			
		}
	}

	
	
	/**
	 * Sizes and fills the cover from the file on disk, then arms the play button to swap the cover
	 * for a SurfaceView that plays videoUrl through the shared MediaPlayer.
	 */
	private void setVideo(final ViewHolder vh,final String name,final String videoUrl) {
		BitmapFactory.Options op=new BitmapFactory.Options();
		// Decoding only the bounds reads outWidth and outHeight without allocating pixels, so the
		// height can be set before the full decode below.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(WomediaConstants.SAVE_DIR+File.separatorChar+name, op);
		// Same width rule as pictures: the available width divided by the cover width gives the
		// scale, and the scale gives the height.
		float rate = ((float) (Womedia.getInstance(context).getApp().getMetric().widthPixels - DensityUtil.dp2px(context, 104))) / op.outWidth;
		int height = (int) (op.outHeight * rate);
		LayoutParams params=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		vh.video_iv.setLayoutParams(params);
		vh.video_iv.setImageBitmap(BitmapFactory.decodeFile(WomediaConstants.SAVE_DIR+File.separatorChar+name));
		
		vh.video_play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vh.video_iv.setVisibility(View.GONE);
				vh.video_play.setVisibility(View.GONE);
				vh.video_surfaceView.setVisibility(View.VISIBLE);
				// The cover still reports the size it was last laid out with, so the surface takes
				// over the same box.
				vh.video_surfaceView.setLayoutParams(new FrameLayout.LayoutParams(vh.video_iv.getWidth(), vh.video_iv.getHeight())); 
		        final SurfaceHolder surfaceHolder=vh.video_surfaceView.getHolder();
		        // Playback is set up only once the surface exists, because the player needs a live
		        // display; making the surface visible is what leads to its creation.
		        surfaceHolder.addCallback(new Callback(){

					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// reset returns the shared player to its idle state, dropping any video
						// another row was playing, and setDataSource needs that state.
						mediaPlayer.reset(); 
				        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
				        mediaPlayer.setDisplay(surfaceHolder);
				        try {
				            mediaPlayer.setDataSource(videoUrl); 
				            // the stream buffers off the UI thread; onPrepared starts it
				            mediaPlayer.prepareAsync(); 
				        } catch (IllegalArgumentException e) { 
				        	// Any of these failures only prints a stack trace; the row keeps
				        	// showing the empty surface and nothing plays.
				        	e.printStackTrace();
				        } catch (IllegalStateException e) { 
				        	e.printStackTrace();
				        } catch (IOException e) { 
				        	e.printStackTrace();
				        } 
				        
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
						System.out.println("surfaceDestroyed");
					}

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						System.out.println("surfaceDestroyed");
					}
		        	
		        });
		        
		        // Both listeners are set on the shared player during the click, ahead of
		        // prepareAsync in surfaceCreated, and they replace those from any earlier row.
		        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer player) {
						mediaPlayer.start();
					}
				});
		        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer player) {
						// When playback ends, this row returns to its cover and play button.
						vh.video_iv.setVisibility(View.VISIBLE);
						vh.video_play.setVisibility(View.VISIBLE);
						vh.video_surfaceView.setVisibility(View.GONE);
					}
				});
			}
		});
		
	}
	
	
	/**
	 * Views common to both post layouts; the plain layout fills only these.
	 */
	static class ViewHolder {
	  	RoundImageView live_head_iv;
	  	TextView live_head_tv;
	  	TextView creattime_tv;
	  	TextView username_tv;
	  	TextView cont_tv;
	  	ImageView image_iv;
	  	FrameLayout video_fl;
	  	ImageView video_iv;
	  	ImageView video_play;
	  	SurfaceView video_surfaceView;
	}

	/**
	 * Adds the audio layout's clip icon and duration text.
	 */
	static class AudioViewHolder extends ViewHolder {
		ImageView audio_iv;
		TextView duration_tv;
	}
	
	static class ImgViewHolder  {
		ImageView img;
	}
	
	static class TextViewHolder  {
		TextView title;
	}
	
}
