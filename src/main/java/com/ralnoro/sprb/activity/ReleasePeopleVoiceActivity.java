/*
 * Collects a reader's report (phone, contact name, text, a category picked from a bottom popup,
 * and photos) and posts it as a multipart form. Photos come back from the photo selector in
 * onActivityResult. For each one, a thumbnail is added to image_ly and the photo is recorded in
 * imageList, which sets upload order, and in imageMap, which maps a view id to its photo so the
 * delete icon can find the photo behind a thumbnail. The action-bar submit button validates the
 * fields before submit builds the request. A zero error code in the JSON reply returns RESULT_OK
 * and closes the screen.
 */
package com.ralnoro.sprb.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.DensityUtil;
import com.ralnoro.sprb.utils.HttpUtilsClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_release_peoplevoice_layout)
public class ReleasePeopleVoiceActivity extends ActionBarBaseActivity {


	@ViewInject(R.id.telephon_et)
	private EditText telephon_et;
	@ViewInject(R.id.states_tv)
	private TextView states_tv;
	@ViewInject(R.id.content_et)
	private EditText content_et;
	@ViewInject(R.id.contact_person_et)
	private EditText contact_person_et;
	@ViewInject(R.id.add_image)
	private ImageView add_image;
	@ViewInject(R.id.image_ly)
	private LinearLayout image_ly;
	// 状态布局
	private PopupWindow statesPopupWindow;

	/**
	 * Request code that ties the photo selector's result to onActivityResult.
	 */
	private static final int SELECT_PHOTO_REQUEST = 1008;

	/**
	 * Selected photos, newest first because each pick is inserted at index 0; this order sets the
	 * fn0, fn1, ... upload fields. It stays null until the first pick, and submit then sends no
	 * photos.
	 */
	private ArrayList<PhotoModel> imageList = null;
	/**
	 * Maps a thumbnail ImageView's id to its photo; keys are shifted together with the view ids
	 * whenever a new batch arrives, so the delete handler still finds the right photo.
	 */
	private Map<Integer, PhotoModel> imageMap = null;

	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	/**
	 * position counts thumbnails ever added and total counts photos ever picked; neither goes down
	 * on delete, and together they give each new thumbnail its id.
	 */
	private int position = 0;
	private int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.submit_icon);
		// Checks phone, contact and content in that order and stops at the first empty one with
		// its own toast.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tel = telephon_et.getText().toString().trim();

				if (TextUtils.isEmpty(tel)) {
					Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.contact_phone_null_alert);
					return;
				}

				String contacter = contact_person_et.getText().toString().trim();
				if (TextUtils.isEmpty(contacter)) {
					Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.contact_null_alert);
					return;
				}

				String content = content_et.getText().toString().trim();

				if (TextUtils.isEmpty(content)) {
					Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.content_people_voice_null_alert);
					return;

				}

				// Trimmed content shorter than 14 characters is rejected, so 13 characters shows
				// the 'less' toast and nothing is sent.
				if (content.length() < 14) {
					Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.content_people_voice_less_alert);
					return;
				}

				// The category is whatever states_tv currently shows, so if no option was picked
				// the layout's initial text is sent.
				String state = states_tv.getText().toString();

				submit(tel, contacter, content, state);

			}
		});

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.tab_lives);
	}

	/**
	 * Tapping the category row opens the popup; the add button starts the photo picker, whose
	 * result returns under SELECT_PHOTO_REQUEST.
	 */
	@OnClick({ R.id.states_rly, R.id.add_image })
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.states_rly:
			showStatesPopupWindow();
			break;
		case R.id.add_image:
			CommonUtils.launchActivityForResult(ReleasePeopleVoiceActivity.this, PhotoSelectorActivity.class, SELECT_PHOTO_REQUEST);
			break;
		default:
			break;
		}
	}

	/**
	 * 状态参数
	 */
	private void showStatesPopupWindow() {
		// Screen width in pixels makes the popup span the full width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Built once and reused; later calls only reapply the style and show it again.
		if (statesPopupWindow == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			}
			View contentView = inflater.inflate(R.layout.release_people_voice_pop_states_layout, null);
			// Each option writes its label into states_tv, which submit later sends as the cart
			// field, then closes the popup; cancel keeps the previous choice.
			contentView.findViewById(R.id.help_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					states_tv.setText(R.string.help);
					statesPopupWindow.dismiss();
				}
			});

			contentView.findViewById(R.id.baoliao_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					states_tv.setText(R.string.tip_off);
					statesPopupWindow.dismiss();
				}
			});
			contentView.findViewById(R.id.xiansuo_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					states_tv.setText(R.string.clue);
					statesPopupWindow.dismiss();
				}
			});
			contentView.findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statesPopupWindow.dismiss();
				}
			});
			// Measuring with unspecified specs gives the content's natural height, used as the
			// popup height, since the view has not been laid out yet.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			contentView.measure(widthSpec, heightSpec);
			int popupMenuHeight = contentView.getMeasuredHeight();
			statesPopupWindow = new PopupWindow(contentView, width, popupMenuHeight);
		}
		statesPopupWindow.setAnimationStyle(R.style.anim_release_peoplevoice_pop);
		statesPopupWindow.setFocusable(true);
		statesPopupWindow.setOutsideTouchable(false);
		// A non-null background is needed for the focusable popup to be dismissed with the back
		// key on older platform releases.
		statesPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		statesPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void submit(String tel, String contacter, String content, String state) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "add");

		// user_id is sent only when someone is logged in; otherwise the report goes without it.
		User u = Womedia.getInstance(this).getApp().getLoggedInUser();
		if (u != null) {
			params.addBodyParameter("user_id", u.getUser_id());
		}

		// Each photo is attached as a file under fn0, fn1, ... in imageList order, so fn0 is the
		// most recently picked photo.
		if (imageList != null) {
			int i = 0;
			for (PhotoModel p : imageList) {
				params.addBodyParameter("fn" + i, new File(p.getOriginalPath()));
				i++;
			}
		}
		params.addBodyParameter("des", content);
		params.addBodyParameter("name", contacter);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("cart", state);
		params.addBodyParameter("check", "1");
		params.addBodyParameter("db", "lq_sp");

		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.POST, "http://api.example/api/a/baoliao.ashx", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					int error = jo.getInt("error");
					// Reading data throws if the key is missing, which lands in the catch and
					// shows the JSON error even when error is 0.
					jo.getString("data");
					// Only error 0 counts as success; setResult runs before finish so the caller
					// receives RESULT_OK.
					if (error == 0) {
						Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.baoliao_suc);
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
					} else {
						Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.upload_failed);
					}
				} catch (Exception e) {
					Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.json_error);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(ReleasePeopleVoiceActivity.this).toast(R.string.http_error);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_PHOTO_REQUEST && resultCode == RESULT_OK) {
			// Only a successful pick with extras is handled; cancelling the selector changes
			// nothing.
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				List<PhotoModel> pickedPhotos = (List<PhotoModel>) extras.getSerializable("photos");
				if (imageList == null) {
					imageList = new ArrayList<PhotoModel>();
				}
				if (imageMap == null) {
					imageMap = new HashMap<Integer, PhotoModel>();
				}
				// total now includes this batch, e.g. 2 earlier photos plus 3 new gives 5.
				total = total + pickedPhotos.size();
				if (pickedPhotos.size() > 0) {
					// Child 0 is skipped because thumbnails are always inserted from index 1. Each
					// existing thumbnail id grows by the batch size, which frees ids 0 to size-1
					// for the new ones; ids 1 and 0 with a batch of 1 become 2 and 1.
					for (int i = 1; i < image_ly.getChildCount(); i++) {
						FrameLayout fl = (FrameLayout) image_ly.getChildAt(i);
						ImageView iv = (ImageView) fl.getChildAt(0);
						iv.setId(iv.getId() + pickedPhotos.size());
					}
					// keep the id -> photo lookup in step with the shifted view ids
					Map<Integer, PhotoModel> shifted = new HashMap<Integer, PhotoModel>();
					for (Map.Entry<Integer, PhotoModel> entry : imageMap.entrySet()) {
						shifted.put(entry.getKey() + pickedPhotos.size(), entry.getValue());
					}
					imageMap = shifted;
				}
				for (PhotoModel p : pickedPhotos) {
					// Inflated without attaching so it can be sized to the add button before
					// insertion.
					View view = inflater.inflate(R.layout.selected_image_layout, image_ly, false);
					view.setLayoutParams(new FrameLayout.LayoutParams(add_image.getWidth(), add_image.getHeight()));
					ImageView image = (ImageView) view.findViewById(R.id.selected_image);
					// The photo goes to the front of imageList and into imageMap under the same id
					// its ImageView gets below.
					imageList.add(0, p);
					// The id is total - position - 1. At the start of a batch, position equals
					// total minus the batch size, so ids run from size-1 down to 0; a batch of 2
					// on an empty list gives 1, then 0.
					imageMap.put(total - position - 1, p);
					image.setPadding(0, DensityUtil.dip2px(this, 10), 0, 0);
					((FrameLayout.LayoutParams) image.getLayoutParams()).setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
					image.setId(total - position - 1);

					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping any thumbnail flips every thumbnail's delete icon, each
							// based on its own current visibility.
							int count = image_ly.getChildCount();
							for (int i = 1; i < count; i++) {
								FrameLayout view = (FrameLayout) image_ly.getChildAt(i);
								ImageView delIcon = (ImageView) view.getChildAt(1);
								if (delIcon.getVisibility() == View.VISIBLE) {
									view.findViewById(R.id.del_iamge).setVisibility(View.GONE);
								} else {
									view.findViewById(R.id.del_iamge).setVisibility(View.VISIBLE);
								}
							}
						}
					});
					// A long press shows the delete icons on all thumbnails; returning true
					// consumes the press so the plain click toggle does not also fire.
					image.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							int count = image_ly.getChildCount();
							for (int i = 1; i < count; i++) {
								image_ly.getChildAt(i).findViewById(R.id.del_iamge).setVisibility(View.VISIBLE);
							}
							return true;
						}
					});
					ImageView del = (ImageView) view.findViewById(R.id.del_iamge);
					del.setVisibility(View.GONE);
					del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The delete icon shares a FrameLayout with the thumbnail at child 0,
							// whose id finds the photo to drop from imageList before the whole
							// frame is removed.
							FrameLayout f = (FrameLayout) v.getParent();
							imageList.remove(imageMap.get(f.getChildAt(0).getId()));
							image_ly.removeView(f);
						}
					});

					// position advances once per photo, so the next id in the batch is one lower.
					position++;
					bitmapUtils = new BitmapUtils(ReleasePeopleVoiceActivity.this, WomediaConstants.SAVE_DIR);
					bitmapUtils.display(image, p.getOriginalPath());

					// Inserting at index 1 puts the newest thumbnail right after child 0, matching
					// imageList's newest-first order.
					image_ly.addView(view, 1);
				}
			}
		}
	}
}
