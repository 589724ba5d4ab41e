/*
 * Registration screen: the right action-bar icon submits after checking, in order, that the
 * nickname, email and password are non-empty once trimmed, and the first empty one stops the
 * submit with its own message. register sends a POST with the nickname and email in the URL
 * parameters and the password in the request body, showing a progress dialog meanwhile. On success
 * the email and password return to the caller as the activity result; otherwise the server's
 * message is shown.
 */
package com.ralnoro.sprb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册
 */
@ContentView(R.layout.activity_registered_layout)
public class RegisteredActivity extends ActionBarBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.nickname_et)
	private EditText nickname_et;
	@ViewInject(R.id.emaill_et)
	private EditText emaill_et;
	@ViewInject(R.id.password_et)
	private EditText password_et;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection sets the layout and the edit fields the submit handler reads, so it runs
		// before settingActionBar.
		ViewUtils.inject(this);
		// 初始化标头
		settingActionBar();

	}

	/**
	 * init标头
	 */
	private void settingActionBar() {
		//左图标(后退)
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		// Both icons share this activity's onClick, which tells them apart by the left_image and
		// right_image ids.
		left.setOnClickListener(this);
		//右图标
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.submit_icon);
		right.setOnClickListener(this);
		//标头标题
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.registered_str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image://后退
			finish();
			overridePendingTransition(R.anim.no_change  , R.anim.out_to_right);
			break;
		case R.id.right_image://提交
			// Trimmed values are both checked and sent, so a field of only spaces counts as empty
			// and surrounding spaces never reach the server.
			String nickname = nickname_et.getText().toString().trim();
			if(TextUtils.isEmpty(nickname)){
				Womedia.getInstance(RegisteredActivity.this).toast(R.string.nickname_null_alert);
				return;
			}
			final String email = emaill_et.getText().toString().trim();
			if(TextUtils.isEmpty(email)){
				Womedia.getInstance(RegisteredActivity.this).toast(R.string.email_null_alert);
				return;
			}
			final String password = password_et.getText().toString().trim();
			if(TextUtils.isEmpty(password)){
				Womedia.getInstance(RegisteredActivity.this).toast(R.string.password_null_alert);
				return;
			}
			register(nickname, email, password);
			break;
		default:
			break;
		}

	}
	/**
	 * 发起注册
	 * @param nickname
	 * @param email
	 * @param password
	 */
	private void register(String nickname, final String email, final String password) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "register");
		params.put("nickname", nickname);
		params.put("user_email", email);
		RequestParams body = new RequestParams();
		// The password travels in the POST body, while the other fields go through getUrl into the
		// address.
		body.addBodyParameter("user_pass", password);
		params.put("db", "lq_sp");
		String url = Womedia.getInstance(RegisteredActivity.this).getApp().getUrl("http://m.newsapp.example/api/a/login.ashx", params);
		
		HttpUtilsClient.getHttpClient(RegisteredActivity.this).send(HttpRequest.HttpMethod.POST, url, body, new RequestCallBack<String>(){
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int error = jsonObject.getInt("error");
					// "data" is read before error is checked because on failure it holds the text
					// shown to the user; a reply missing it goes to the json_error catch even when
					// error is 0.
					String message = jsonObject.getString("data");
					if(error == 0){//正确返回
						//后退前台
						Intent intent = getIntent();
						// The extras are written onto this activity's launching intent and
						// returned with RESULT_OK, so the caller must read the keys "emaill" and
						// "password" exactly as spelled.
						intent.putExtra("emaill", email);
						intent.putExtra("password", password);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.no_change  , R.anim.out_to_right);
					}else{
						Womedia.getInstance(RegisteredActivity.this).toast(message);
					}
				} catch (Exception e) {
					Womedia.getInstance(RegisteredActivity.this).toast(R.string.json_error);
				} finally {
					// finally dismisses the dialog on success, on a server error and on a parse
					// failure alike; onFailure dismisses it itself.
					progressDialog.dismiss();
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(RegisteredActivity.this).toast(R.string.http_error);
				progressDialog.dismiss();
			}

			@Override
			public void onStart() {
				//进度条
				if(progressDialog == null) {
					// The dialog is created on the first request and reused afterwards, with only
					// its message and visibility reset.
					progressDialog = ProgressDialog.show(RegisteredActivity.this, null, "正在注册...");
				} else {
					progressDialog.setMessage("正在注册...");
					progressDialog.show();
				}
			}
		});
	
	}
	
}
