/*
 * Drives the slide-out menu: it shows the signed-in user's head image and display name, fetched
 * from the user info endpoint, and routes taps on the menu rows. Each tap reads the logged-in user
 * again, so the order, collection and comment entries open only when a user id is present and
 * otherwise hand off to the login screen through the host activity. The clear-cache row asks for
 * confirmation and then deletes the save directory recursively through three file helpers.
 * loadPersion is public and can be run again to refresh the header.
 */
package com.ralnoro.sprb.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.AboutMeActivity;
import com.ralnoro.sprb.activity.FeedbackActivity;
import com.ralnoro.sprb.activity.FuwuWebviewActivity;
import com.ralnoro.sprb.activity.LoginActivity;
import com.ralnoro.sprb.activity.MyCommentOrCollectionActivity;
import com.ralnoro.sprb.activity.PersionActivity;
import com.ralnoro.sprb.activity.SecretActivity;
import com.ralnoro.sprb.activity.SlidingActivity;
import com.ralnoro.sprb.activity.UserAgreementActivity;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.view.RoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LeftFragment extends Fragment implements View.OnClickListener {

	@ViewInject(R.id.about_me_ry)
	private LinearLayout about_me_ry;
	@ViewInject(R.id.clear_cash_ry)
	private LinearLayout clear_cash_ry;
	@ViewInject(R.id.feedback_ry)
	private LinearLayout feedback_ry;
	@ViewInject(R.id.logout_tv)
	private LinearLayout logout_tv;
	@ViewInject(R.id.my_collection_ry)
	private LinearLayout my_collection_ry;
	@ViewInject(R.id.my_comment_ry)
	private LinearLayout my_comment_ry;
	@ViewInject(R.id.persion_head_iv)
	private RoundImageView persion_head_iv;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.secret__ry)
	private LinearLayout secret__ry;
	@ViewInject(R.id.my_order)
	private LinearLayout my_order;

	@ViewInject(R.id.user_agree_ry)
	private LinearLayout user_agree_ry;

	/**
	 * Shared loader from BitmapUtilsClient, configured in onViewCreated to show the default head
	 * drawable while loading and on failure; the loadPersion callback needs it set.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Set by each loadPersion call; onClick does not use it and reads its own fresh copy of the
	 * user.
	 */
	private User user;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, null);
		// The @ViewInject fields stay null until this inject runs on the inflated view, and
		// onViewCreated dereferences all of them.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The defaults are configured before loadPersion, so the head view shows the placeholder
		// during the request and when the image URL fails to load.
		bitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.persion_head_default);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.persion_head_default);
		loadPersion();
		my_collection_ry.setOnClickListener(this);
		my_comment_ry.setOnClickListener(this);
		clear_cash_ry.setOnClickListener(this);
		feedback_ry.setOnClickListener(this);
		about_me_ry.setOnClickListener(this);
		logout_tv.setOnClickListener(this);
		my_order.setOnClickListener(this);
		secret__ry.setOnClickListener(this);
		user_agree_ry.setOnClickListener(this);
		persion_head_iv.setOnClickListener(this);
		user_name.setOnClickListener(this);
	}

	/**
	 * Reads the current user and, if one is signed in, fetches that user's profile asynchronously
	 * and fills the head image and name from the reply.
	 */
	public void loadPersion() {
		user = Womedia.getInstance(getActivity()).getApp()
				.getLoggedInUser();
		// No signed-in user means no profile request; the head image and name go back to their
		// defaults (a user may just have logged out).
		if (user == null) {
			persion_head_iv.setImageResource(R.drawable.persion_head_default);
			user_name.setText(R.string.not_logged_in);
			return;
		}
		// Query parameters for the info action; getUrl combines them with the endpoint into the
		// GET URL.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "info");
		map.put("user_id", (user == null ? "" : user.getUser_id()));
		map.put("db", "lq_sp");
		String url = Womedia.getInstance(
				getActivity()).getApp()
				.getUrl("http://news-api.example/api/a/user.ashx", map);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// An error value of 0 means success; any other value leaves the header
							// unchanged. A non-JSON body or a missing key throws into the catch,
							// which shows the json_error toast.
							int error = json.getInt("error");
							if (error == 0) {
								JSONObject object = json.getJSONObject("data");
								String imageUrl = object
										.getString("user_head");
								bitmapUtils.display(persion_head_iv, imageUrl);
								String name = object.getString("display_name");
								user_name.setText(name);
							}
						} catch (Exception e) {
							Womedia.getInstance(getActivity())
									.toast(R.string.json_error);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Read on every tap rather than using the cached field, so a login or logout since
		// loadPersion is taken into account.
		User user = Womedia.getInstance(getActivity()).getApp()
				.getLoggedInUser();

		switch (view.getId()) {
		// Both the head image and the name open the profile screen, without a login check.
		case R.id.persion_head_iv:
		case R.id.user_name:
			// 个人中心
			startActivity(new Intent(getActivity(), PersionActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.no_change);
			break;
		case R.id.about_me_ry:
			intent = new Intent(getActivity(), AboutMeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.no_change);
			break;
		case R.id.clear_cash_ry:

			showDialog();

			break;
		case R.id.feedback_ry:
			intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.no_change);
			break;
		case R.id.logout_tv:
			// Logout clears the stored user object under its class name; the next getUser then
			// returns null, so gated entries route to login.
			Womedia.getInstance(getActivity()).getApp()
					.setObject("com.ralnoro.sprb.model.User", null);
			deleteThreeLogin();
			// The cast after this line requires the fragment to be hosted by a SlidingActivity;
			// any other host throws ClassCastException.
			getActivity().overridePendingTransition(R.anim.no_change,
					R.anim.out_to_right);
			((SlidingActivity) (getActivity())).sliding();
			break;
		case R.id.my_order:
			// The gate needs a user whose id is non-empty; a user object with an empty id is
			// treated as logged out.
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				intent = new Intent(getActivity(), FuwuWebviewActivity.class);
				intent.putExtra("name", getString(R.string.my_order));
				// The user id is appended as appuid at the end of the query string; for example,
				// id 42 gives a URL ending in appuid=42.
				intent.putExtra("reurl",
						"http://shop-portal.example/app/index.php?i=5&c=entry&do=myorder&m=wdl_shopping&appuid="
								+ user.getUser_id());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			} else {
				// Started from the activity rather than the fragment, so the LOGIN_REQUEST result
				// is delivered to the host activity's onActivityResult.
				getActivity().startActivityForResult(
						new Intent(getActivity(), LoginActivity.class), SlidingActivity.LOGIN_REQUEST);
			}
			break;
		case R.id.my_collection_ry:
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				intent = new Intent(getActivity(),
						MyCommentOrCollectionActivity.class);
				intent.putExtra("userId", user.getUser_id());
				// The collection and comment rows open the same activity; type 1 here and type 0
				// in the comment branch tell it which list to show.
				intent.putExtra("type", 1);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			} else {
				getActivity().startActivityForResult(
						new Intent(getActivity(), LoginActivity.class), SlidingActivity.LOGIN_REQUEST);
			}
			break;
		case R.id.my_comment_ry:
			if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
				intent = new Intent(getActivity(),
						MyCommentOrCollectionActivity.class);
				intent.putExtra("userId", user.getUser_id());
				intent.putExtra("type", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.no_change);
			} else {
				getActivity().startActivityForResult(
						new Intent(getActivity(), LoginActivity.class), SlidingActivity.LOGIN_REQUEST);
			}
			break;
		case R.id.secret__ry:
			intent = new Intent(getActivity(), SecretActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.no_change);
			break;
		case R.id.user_agree_ry:
			intent = new Intent(getActivity(), UserAgreementActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.no_change);
			break;
		}

	}

	/**
	 * The positive button deletes everything under WomediaConstants.SAVE_DIR and ignores the
	 * boolean result. The negative button does nothing beyond the dialog's default dismissal.
	 */
	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.confirm_clear_cash)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteFolder(WomediaConstants.SAVE_DIR);
							}
						})

				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		dialog.show();
	}

	/**
	 * 删除文件夹和文件夹里面的文件
	 * 
	 * @param path
	 */
	private boolean deleteFolder(String path) {
		// Dispatches on what the path is: a missing path returns false, a plain file goes to
		// deleteSaveFile, and anything else goes to the recursive deleteDirectory.
		boolean flag = false;
		File file = new File(path);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteSaveFile(path);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(path);
			}
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            被删除文件的路径
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	private boolean deleteSaveFile(String filePath) {
		// Returns true when the path named an existing regular file at the time of the check,
		// after calling delete on it.
		boolean flag = false;
		File file = new File(filePath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param pPath 被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	private boolean deleteDirectory(String pPath) {
		// 如果pPath不以文件分隔符结尾，自动添加文件分隔符
		if (!pPath.endsWith(File.separator)) {
			// The trailing separator is added before the File is built. Recursive calls pass
			// absolute paths without one, so each call takes this branch.
			pPath = pPath + File.separator;
		}
		File dirFile = new File(pPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		// Depth-first: each child file or subdirectory is removed before its parent, and the loop
		// stops at the first failure, which leaves the directory in place. Example: for dir
		// holding a.jpg and sub/b.jpg, it deletes a.jpg, recurses to delete b.jpg and then sub,
		// and finally deletes dir.
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteSaveFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		// The directory itself is deleted only after all its children are gone, because
		// File.delete fails on a non-empty directory.
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	private final void deleteThreeLogin() {
	}
}
