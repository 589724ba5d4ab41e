/*
 * Shows the paged comments of one post, whose id arrives as the "id" intent extra, and lets a
 * logged-in user add a comment. loadComments fetches one page of 20 using the shared pageno. A
 * pull-down resets pageno to 1 and replaces the adapter list, while reaching the last item
 * increments pageno and appends the next page. pagecount starts unbounded and drops to the current
 * page once a short page arrives, which stops further appending. Sending needs a logged-in user;
 * otherwise LoginActivity is started for a result, and onActivityResult sends with the returned
 * user_id. A successful send inserts the new comment at the top of the list.
 */
package com.ralnoro.sprb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.CommentAdapter;
import com.ralnoro.sprb.model.Comment;
import com.ralnoro.sprb.model.Comments;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 评论列表
 * 
 */
@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_news_comment_list_layout)
public class CommentListActivity extends ActionBarBaseActivity implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener {

	/**
	 * Holds the text that sendComment trims and sends; it is cleared after a successful send.
	 */
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;

	/**
	 * Shows the empty-list message when the adapter holds no comments after a load, and is hidden
	 * otherwise.
	 */
	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;

	@ViewInject(R.id.comments_pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Owns the comment list: page 1 replaces it through setList, while later pages and newly sent
	 * comments are added to getList() directly.
	 */
	private CommentAdapter adapter;

	private LayoutInflater inflater;

	/**
	 * Inflated once in onCreate, but set as the list's empty view only after a failed HTTP load.
	 */
	private ImageView load_failure_image;

	private BitmapUtils mBitmapUtils;

	/**
	 * Post id sent as post_id in both the list request and the add request.
	 */
	private String id;

	/**
	 * 1-based page number sent as "page"; reset to 1 on pull-down and incremented in
	 * onLastItemVisible.
	 */
	private int pageno = 1;
	
	/**
	 * Highest page known to exist. For example, if page 3 returns 7 comments, this becomes 3, and
	 * onLastItemVisible then only shows the last-page toast.
	 */
	private int pagecount = Integer.MAX_VALUE;

	/**
	 * Lets onActivityResult recognise the return from LoginActivity.
	 */
	private static final int LOGIN_REQUEST = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields; init reads mPullRefreshListView, so this must run before
		// it.
		ViewUtils.inject(this);
		settingActionBar();
		// Read before init, because init starts loadComments, which sends this id.
		id = getIntent().getStringExtra("id");
		if (inflater == null) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		init();
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.GONE);
		actionBarTitle.setVisibility(View.GONE);
	}

	private void init() {
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.comment_list_item_head_icon);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.comment_list_item_head_icon);
		mBitmapUtils.configThreadPoolSize(20);
		// Only pull-down is enabled, so further pages come from onLastItemVisible rather than a
		// pull-up gesture.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new CommentAdapter(this, mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		// Pauses avatar loading during flings but not during ordinary scrolling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		// First request, sent with pageno still 1.
		loadComments();
	}

	/**
	 * 加载评论列表
	 */
	private void loadComments() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");
		map.put("per", 20);
		map.put("page", pageno);
		map.put("post_id", id);
		map.put("db", "lq_sp");
		String url = Womedia.getInstance(this).getApp().getUrl("http://m.news.example/api/a/comments.ashx", map);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Comments comments = JsonParser.parseJsonStrToBean(
									responseInfo.result, Comments.class);
							// A non-zero error leaves the list unchanged; the finally block still
							// ends the refresh indicator.
							if (comments.getError() == 0) {
								List<Comment> commentsList = comments.getData();
								// A null list or fewer than the 20 requested comments marks this
								// page as the last one.
								if (commentsList==null || commentsList.size()<20) {
									pagecount = pageno;
								}
								// Page 1 replaces the list, so a pull-down refresh discards pages
								// that were appended earlier.
								if (pageno == 1) {
									adapter.setList(commentsList);
								} else {
									if (commentsList != null
											&& commentsList.size() > 0) {
										for (Comment comment : commentsList) {
											adapter.getList().add(comment);
										}
									}
								}
								adapter.notifyDataSetChanged();
								// Checked after merging, so the message reflects the whole list
								// rather than just this page.
								if (adapter.getList().size() == 0) {
									alert_tv.setVisibility(View.VISIBLE);
									alert_tv.setText(R.string.comment_list_null);
								} else {
									alert_tv.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							// A parse or processing exception shows a toast and keeps the current
							// list.
							Womedia.getInstance(CommentListActivity.this).toast(R.string.json_error);
						} finally {
							// Runs for success, for a non-zero error code and for an exception, so
							// the refresh indicator always stops.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure image only appears when the list has no rows, because it is
						// the list's empty view.
						mPullRefreshListView.setEmptyView(load_failure_image);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(CommentListActivity.this).toast(R.string.http_error);
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Reset before loading so the response takes the replace branch.
		pageno = 1;
		loadComments();
	}

	@OnClick(R.id.send_comment_tv)
	public void onClick(View v) {
		if (v.getId() == R.id.send_comment_tv) {

			User user = Womedia.getInstance(this).getApp()
					.getLoggedInUser();
			// A missing user or an empty user_id is treated as logged out.
			if (user==null || TextUtils.isEmpty(user.getUser_id())) {
				Intent intent = new Intent(this, LoginActivity.class);
				// The outcome comes back through onActivityResult with LOGIN_REQUEST.
				startActivityForResult(intent, LOGIN_REQUEST);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			} else {
				// Whitespace-only input is rejected, since the text is trimmed before the check.
				if (TextUtils.isEmpty(comment_content_et.getText().toString()
						.trim())) {
					Womedia.getInstance(CommentListActivity.this).toast(R.string.comment_null_alert);
				} else {
					sendComment(user.getUser_id());
				}
			}

		}
	}

	/**
	 * 发送评论
	 * 
	 * @param user_id
	 */
	private void sendComment(String user_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "add");
		// Trimmed in the same way as the emptiness check in onClick.
		map.put("comment_content", comment_content_et.getText().toString()
				.trim());
		map.put("post_id", id);
		map.put("user_id", user_id);
		map.put("db", "lq_sp");
		String url = Womedia.getInstance(this).getApp().getUrl("http://m.news.example/api/a/comments.ashx", map);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// progressDialog is created on the first send and reused for later sends.
						if (progressDialog == null) {
							progressDialog = ProgressDialog
									.show(CommentListActivity.this,
											null,
											getString(R.string.sending));
						} else {
							progressDialog.setMessage(getString(R.string.sending));
							progressDialog.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// A missing "error" key throws, which leads to the json_error toast.
							int error = jsonObject.getInt("error");
							if (error == 0) {
								User user = Womedia.getInstance(CommentListActivity.this)
										.getApp().getLoggedInUser();
								// The first element of the response's "data" array describes the
								// stored comment; each field is copied with getString, and a
								// missing key throws into the catch block.
								JSONObject dataJsonObject = jsonObject
										.getJSONArray("data").getJSONObject(0);
								Comment comment = new Comment();
								comment.setComment_ID(dataJsonObject
										.getString("comment_ID"));
								comment.setComment_post_ID(dataJsonObject
										.getString("comment_post_ID"));
								comment.setComment_author(dataJsonObject
										.getString("comment_author"));
								comment.setComment_date(dataJsonObject
										.getString("comment_date"));
								comment.setComment_content(dataJsonObject
										.getString("comment_content"));
								comment.setUser_id(dataJsonObject
										.getString("user_id"));
								comment.setComment_approved(dataJsonObject
										.getString("comment_approved"));
								comment.setComment_author_email(dataJsonObject
										.getString("comment_author_email"));
								comment.setComment_parent(dataJsonObject
										.getString("comment_parent"));
								// The avatar is not read from the response; it is taken from the
								// logged-in user.
								comment.setUser_head(user.getUser_head());
								// Index 0 puts the new comment at the top of the list.
								adapter.getList().add(0, comment);
								adapter.notifyDataSetInvalidated();
								comment_content_et.setText("");
								Womedia.getInstance(CommentListActivity.this).toast(R.string.comment_suc);
							} else {
								Womedia.getInstance(CommentListActivity.this).toast(R.string.comment_fail);
							}
						} catch (Exception e) {
							Womedia.getInstance(CommentListActivity.this).toast(R.string.json_error);
						} finally {
							// Dismissed in finally, so the dialog closes whether the send
							// succeeds, fails or the parse throws.
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Womedia.getInstance(CommentListActivity.this).toast(R.string.http_error);
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onLastItemVisible() {
		// Loads another page only while the last loaded page was full.
		if (pageno<pagecount) {
			pageno++;
			loadComments();
		}
		else{
			Womedia.getInstance(this).toast(R.string.is_last_page);
			// Ends any running indicator even though no request is sent.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				// Sends straight away with the user_id returned by LoginActivity, using the text
				// still in comment_content_et.
				sendComment(data.getStringExtra("user_id"));
			}
		}
	}
}
