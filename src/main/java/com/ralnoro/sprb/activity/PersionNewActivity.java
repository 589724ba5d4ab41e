/*
 * Shows a profile menu: it loads the signed-in user's avatar and display name into the header and
 * turns taps on menu rows into navigation. The comment and collection rows open a list screen with
 * a type extra, or the login screen when nobody is signed in. Other rows open the about and
 * feedback screens, ask before wiping the save directory, or sign out. The wipe goes through
 * deleteFolder, which hands a single file to deleteSaveFile and a directory to the recursive,
 * depth-first deleteDirectory.
 */
package com.ralnoro.sprb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.view.RoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 */
@ContentView(R.layout.activity_persion_new_layout)
public class PersionNewActivity extends ActionBarBaseActivity {

	//头像
	@ViewInject(R.id.persion_head_iv)
	private RoundImageView persion_head_iv;
	//用户名
	@ViewInject(R.id.user_name)
	private TextView user_name;
	
	//用户信息
	private User user;
	//图片加载工具
	private BitmapUtils bitmapUtils;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection sets the layout and view fields, and both settingActionBar and loadPersion use
		// view fields, so they must come after it.
		ViewUtils.inject(this);
		// 初始化标头
		settingActionBar();
		
		//获取用户信息
		user = Womedia.getInstance(PersionNewActivity.this).getApp().getLoggedInUser();
		
		bitmapUtils = BitmapUtilsClient.getBitmapUtils(PersionNewActivity.this);
		// Placeholders are set before loadPersion so the avatar shows the default image while
		// loading and when the download fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.persion_head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.persion_head_default);
		//加载用户信息
		loadPersion();
		
	}
	
	/**
	 * 加载用户信息
	 */
	private void loadPersion(){
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "info");
		// A signed-out user still triggers the request, with an empty user_id.
		params.put("user_id", user == null ? "" : user.getUser_id());
		params.put("db", "lq_sp");
		String url = Womedia.getInstance(PersionNewActivity.this).getApp().getUrl("http://m.newsapp.example/api/a/user.ashx", params);
		
		HttpUtilsClient.getHttpClient(PersionNewActivity.this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int error = jsonObject.getInt("error");
					// A non-zero error leaves the default avatar and empty name and shows no
					// message.
					if(error == 0){//正确返回
						JSONObject dataObject = jsonObject.getJSONObject("data");
						//头像地址
						String user_head = dataObject.getString("user_head");
						//加载用户头像
						bitmapUtils.display(persion_head_iv, user_head);
						//用户名称 
						String display_name = dataObject.getString("display_name");
						user_name.setText(display_name);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing error, data, user_head or display_name key shows
					// json_error.
					Womedia.getInstance(PersionNewActivity.this).toast(R.string.json_error);
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network or HTTP failures show http_error, and the header keeps its defaults.
				Womedia.getInstance(PersionNewActivity.this).toast(R.string.http_error);
			}
		});
	}
	
	/**
	 * init标头
	 */
	private void settingActionBar() {
		//左图标(后退)
		left.setVisibility(View.VISIBLE);
		// left, right and actionBarTitle are inherited views. The left icon acts as back and
		// closes with the slide-out animation.
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change  , R.anim.out_to_right);
			}
		});
		//右图标
		right.setVisibility(View.GONE);
		// The right icon is hidden on this screen, so only the back icon and the title show.
		right.setImageResource(R.drawable.submit_icon);
		//标头标题
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.personal_center);
	}
	
	/**
	 * 处理点击
	 * @param v
	 */
	@OnClick({R.id.about_me_ry, R.id.my_comment_ry, R.id.my_collection_ry, R.id.feedback_ry, R.id.clear_cash_ry, R.id.logout_tv})
	public void onClick(View v){
		//登录后回到本页也能取到用户
		user = Womedia.getInstance(PersionNewActivity.this).getApp().getLoggedInUser();
		// An enter-from-right animation runs only when a feature screen opens; the login redirects
		// below start without one.
		switch (v.getId()) {
		case R.id.about_me_ry://关于
			Intent intentAbout = new Intent(PersionNewActivity.this, AboutMeActivity.class);
			startActivity(intentAbout);
			overridePendingTransition(R.anim.in_from_right  , R.anim.no_change);
			break;
		case R.id.my_comment_ry://我的评论
			// Signed out: open login and break before user.getUser_id(), which would otherwise be
			// called on null.
			if(user == null){//未登录先登录
				startActivity(new Intent(PersionNewActivity.this, LoginActivity.class));
				break;
			}
			Intent intentMyComment = new Intent(PersionNewActivity.this, MyCommentOrCollectionActivity.class);
			intentMyComment.putExtra("userId",  user.getUser_id());
			// Type 0 here and type 1 in the collection branch are the only difference between the
			// two launches of the same list screen.
			intentMyComment.putExtra("type", 0);
			startActivity(intentMyComment);
			overridePendingTransition(R.anim.in_from_right  , R.anim.no_change);
			break;
		case R.id.my_collection_ry://我的收藏
			if(user == null){//未登录先登录
				startActivity(new Intent(PersionNewActivity.this, LoginActivity.class));
				break;
			}
			Intent intentMyCollection = new Intent(PersionNewActivity.this, MyCommentOrCollectionActivity.class);
			intentMyCollection.putExtra("userId",  user.getUser_id());
			intentMyCollection.putExtra("type", 1);
			startActivity(intentMyCollection);
			overridePendingTransition(R.anim.in_from_right  , R.anim.no_change);
			break;
		case R.id.feedback_ry://意见反馈
			Intent intentFeedback = new Intent(PersionNewActivity.this, FeedbackActivity.class);
			startActivity(intentFeedback);
			overridePendingTransition(R.anim.in_from_right  , R.anim.no_change);
			break;
		case R.id.clear_cash_ry://清理缓存
			showDialog();
			break;
		case R.id.logout_tv://退出登录
			// Sign-out replaces the object stored under the User class's full name with null, then
			// leaves this screen.
			Womedia.getInstance(PersionNewActivity.this).getApp().setObject("com.ralnoro.sprb.model.User", null);
			deleteThreeLogin();
			finish();
			overridePendingTransition(R.anim.no_change  , R.anim.out_to_right);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialog(){
		// Only the positive button deletes anything; the negative listener is empty, so cancelling
		// just closes the dialog.
		new AlertDialog.Builder(PersionNewActivity.this)
		.setTitle(R.string.confirm_clear_cash)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//删除缓存目录
				deleteFolder(WomediaConstants.SAVE_DIR);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
		
	}
	
	/** 
	 * 删除文件夹或文件及文件夹下边所有文件的方法
	 * @param path 路径
	 * @return true:删除成功 false:删除失败
	 */
	private boolean deleteFolder(String path) {
		// Dispatch: a missing path returns false, a regular file goes to deleteSaveFile, and
		// anything else to deleteDirectory.
		File file = new File(path);
		//不存在
		if(!file.exists()){
			return false;
		}
		//文件
		if(file.isFile()){
			//删除文件
			return deleteSaveFile(path);
		}
		//文件夹
		return deleteDirectory(path);
	}
	
	/** 
	 * 删除单个文件
	 * @param path 文件的绝对路径
	 * @return true:删除成功 false：删除失败
	 */
	private boolean deleteSaveFile(String path) {
		boolean result = false;
		File file = new File(path);
		//路径为文件且存在则进行删除
		if(file.isFile() && file.exists()){
			file.delete();
			result = true;
		}
		return result;
	}
	
	/**
	 * 删除目录(文件夹)
	 * @param path 文件夹的路径
	 * @return true:删除成功 false:删除失败
	 */
	private boolean deleteDirectory(String path) {
		//如果路径不以文件分隔符结尾，自动添加文件分隔符
		if(!path.endsWith(File.separator)){
			path = path + File.separator;
		}
		File file = new File(path);
		//如果不存在，返回false
		if(!file.exists() || !file.isDirectory()){
			// A path that is missing or is a regular file returns false here.
			return false;
		}
		//删除文件夹下的所有文件（包括子目录）
		boolean flag = true;
		File[] files = file.listFiles();
		// Depth-first in listFiles order: a directory holding a.txt and sub/b.txt deletes a.txt,
		// then recurses to delete b.txt and sub, and only then itself.
		for(int i = 0; i < files.length; i++){
			//删除单个文件
			if(files[i].isFile()){
				flag = deleteSaveFile(files[i].getAbsolutePath());
				// The first failed child stops the loop, leaving the remaining entries and this
				// directory in place, and the false passes up through each recursive caller.
				if(!flag)
					break;
			}else{
				//递归删除
				flag = deleteDirectory(files[i].getAbsolutePath());
				if(!flag)
					break;
			}
		}
		//如果失败
		if(!flag){
			return false;
		}
		//删除当前目录（空文件夹）
		if(file.delete()){
			// A directory can be removed only once it is empty, so this delete runs last and its
			// outcome is the method's result.
			return true;
		}else{
			return false;
		}
	}
	
	private final void deleteThreeLogin(){
	}
}
