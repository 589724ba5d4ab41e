/*
 * Shows the comments of one post in a pull-to-refresh list, fetched with GET requests 20 per page,
 * and lets a logged-in user add a comment. Pulling down resets pageno to 1 and replaces the list;
 * reaching the last item requests pageno+1 and appends until pagecount is reached. Sending first
 * checks for a logged-in user and non-blank text, then inserts the server's returned comment at
 * the top. Both requests share the same endpoint and adapter, and each path ends the refresh
 * indicator or dismisses the progress dialog.
 */
package com.ralnoro.sprb.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.LoginActivity;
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

/*
 * 评论Fragment的界面
 */
public class CommentFragment extends Fragment implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener {
	/**
	 * The login screen is started from the host activity, so the result comes back to the activity
	 * under this code.
	 */
	private static final int LOGIN_REQUEST = 1003;
	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;
	@ViewInject(R.id.comments_pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	/**
	 * 加载失败的imageview
	 */
	private ImageView load_failure_image;
	/**
	 * 评论所属文章的id
	 */
	private String id;
	/**
	 * Shared with the adapter to load avatars; its scroll listener pauses loading during fling.
	 */
	private BitmapUtils mBitmapUtils;
	private CommentAdapter adapter;
	/**
	 * 当前服务器数据的总页数，放在最后一页的位置
	 */
	private int pagecount = Integer.MAX_VALUE;
	/** 当前页码 */
	private int pageno = 1;
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_news_comment_list_layout, null);
		ViewUtils.inject(this,rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fragment must be created with arguments holding the post id under "id".
		id = getArguments().getString("id");
		// The inflater field is never set from onCreateView, whose parameter only shadows it, so
		// it is fetched here.
		if(inflater == null){
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		// Inflated without a parent; it is only shown as the list's empty view after a failed
		// load.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		init();
	}

	private void init() {
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.comment_list_item_head_icon);// 设置默认图片
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.comment_list_item_head_icon);// 设置图片加载失败的时候显示的图片
		mBitmapUtils.configThreadPoolSize(20);

		// 设置下拉刷新
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new CommentAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		// First load uses pageno 1, which replaces the adapter's list.
		loadComments();
	}

	/**
	 * 下载网络数据
	 */
	private void loadComments() {
		// The "per" value of 20 must match the "< 20" last-page test in onSuccess.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("post_id", id);
		params.put("db", "lq_sp");
		String url = Womedia.getInstance(getActivity()).getApp()
				.getUrl("http://news.example/api/a/comments.ashx", params);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpMethod.GET,
				url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Comments comments = JsonParser.parseJsonStrToBean(
									responseInfo.result, Comments.class);
							// A nonzero error code leaves the list untouched and shows nothing;
							// the finally block still ends the refresh.
							if (comments.getError() == 0) {
								List<Comment> list = comments.getData();
								// 如果list为空或者list的大小小于每页条数,则表示这是已经是最后一页数据
								if (list == null || list.size() < 20)
									pagecount = pageno;
								// Page 1 replaces the whole list, while later pages append.
								if (pageno == 1) {
									// 重新设置List
									adapter.setList(list);
								} else {
									// A null list on a later page appends nothing.
									if(list!=null){
										for (Comment d : list) {
											adapter.getList().add(d);
										}
									}
								}
								// 通知数据已改变
								adapter.notifyDataSetChanged();
								// 如果评论列表为空，则设置alert_tv为可见
								if (adapter.getList().size() == 0) {
									alert_tv.setVisibility(View.VISIBLE);
									alert_tv.setText(R.string.comment_list_null);
								}else{
									alert_tv.setVisibility(View.GONE);
								}
							}

						} catch (Exception e) {
							// Catches parse errors and missing fields, including a null parse
							// result.
							Womedia.getInstance(getActivity()).toast(
									R.string.json_error);
						} finally {
							// 结束刷新
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// The failure image only appears when the adapter holds no rows.
						mPullRefreshListView.setEmptyView(load_failure_image);
						// 结束刷新
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(
								R.string.http_error);
					}
				});
	}

	@Override
	public void onLastItemVisible() {

		// 判断是否是全部数据
		if (pageno < pagecount) {
			// The counter moves before the request, so onSuccess sees the new page number.
			pageno++;
			loadComments();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 设置当前刷新的时间
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// 下载最新数据
		pageno = 1;
		// With pageno back at 1, the response replaces the list instead of appending.
		loadComments();
	}

	@OnClick(R.id.send_comment_tv)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_comment_tv:
			User user = Womedia.getInstance(getActivity()).getApp().getLoggedInUser();
			// A missing user or an empty user id counts as logged out.
			if (user == null || TextUtils.isEmpty(user.getUser_id())) {
				// 未登录，直接进行登录操作
				Intent i = new Intent(getActivity(), LoginActivity.class);
				// 跳转到登陆界面
				getActivity().startActivityForResult(i, LOGIN_REQUEST);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			} else {
				// Blank text, after trimming, sends nothing.
				if (TextUtils.isEmpty(comment_content_et.getText().toString()
						.trim())) {
					Womedia.getInstance(getActivity()).toast(
							R.string.comment_null_alert);
				} else {
					// 发表评论
					sendComment(user.getUser_id());
				}
			}
			break;
		}
	}

	/**
	 * 发表网络评论
	 * 
	 * @param userid
	 *            用户的id
	 */
	public void sendComment(String userid) {
		// The text goes as a query parameter of a GET request, trimmed the same way as the blank
		// check.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		params.put("comment_content", comment_content_et.getText().toString()
				.trim());
		params.put("post_id", id);
		params.put("user_id", userid);
		params.put("db", "lq_sp");
		String url = Womedia.getInstance(getActivity()).getApp()
				.getUrl("http://news.example/api/a/comments.ashx", params);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpMethod.GET,
				url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// On success the first element of the "data" array holds the saved
							// comment.
							if (jsonObject.getInt("error") == 0) {
								User user = Womedia.getInstance(getActivity())
										.getApp().getLoggedInUser();
								JSONObject object = jsonObject
										.getJSONArray("data").getJSONObject(0);
								Comment comment = new Comment();
								comment.setComment_ID(object
										.getString("comment_ID"));
								comment.setComment_post_ID(object
										.getString("comment_post_ID"));
								comment.setComment_author(object
										.getString("comment_author"));
								comment.setComment_date(object
										.getString("comment_date"));
								comment.setComment_content(object
										.getString("comment_content"));
								comment.setUser_id(object.getString("user_id"));
								comment.setComment_approved(object
										.getString("comment_approved"));
								comment.setComment_author_email(object
										.getString("comment_author_email"));
								comment.setComment_parent(object
										.getString("comment_parent"));
								// The avatar comes from the current logged-in user, not from the
								// response.
								comment.setUser_head(user.getUser_head());
								// Inserted at index 0 so the new comment is shown first without
								// reloading the page.
								adapter.getList().add(0, comment);
								// 刷新列表
								adapter.notifyDataSetInvalidated();
								// 清空输入
								comment_content_et.setText("");
								Womedia.getInstance(getActivity()).toast(
										R.string.comment_suc);
							} else {
								Womedia.getInstance(getActivity()).toast(
										R.string.comment_fail);
							}
						} catch (Exception e) {
							// Any missing key or bad JSON lands here; the dialog is still
							// dismissed in finally.
							Womedia.getInstance(getActivity()).toast(
									R.string.json_error);
						} finally {
							// 取消发送等待框
							progressDialog.dismiss();
						}
					}

					@Override
					public void onStart() {
						// 初始化发表评论正在等待框
						if (progressDialog == null) {
							// The dialog is created on the first send and reused afterwards.
							progressDialog = ProgressDialog.show(getActivity(),
									null, getString(R.string.sending));
						} else {
							progressDialog
									.setMessage(getString(R.string.sending));
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// On failure the text stays in the box so the user can resend.
						Womedia.getInstance(getActivity()).toast(
								R.string.http_error);
						// 取消发送等待框
						progressDialog.dismiss();
					}
				});
	}

}
