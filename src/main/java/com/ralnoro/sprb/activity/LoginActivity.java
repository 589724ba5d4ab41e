/*
 * Signs a user in, either with email and password or through third-party authorization with
 * UMShareAPI, and both paths end in login. login POSTs to the login endpoint, stores the parsed
 * User in the app object and returns the user id to the caller with RESULT_OK. The third-party
 * path runs power, then doOauthVerify, then getUserInfo, which builds platform-specific parameters
 * and calls login with no body. Registration is opened for a result, and the email and password it
 * returns are copied into the form.
 */
package com.ralnoro.sprb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.fragment.ProgressDialogFragment;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends ActionBarBaseActivity {
	@ViewInject(R.id.user_email_et)
	private EditText user_email_et;
	@ViewInject(R.id.user_pass_et)
	private EditText user_pass_et;
	private static final int REGISTERED_REQUEST_CODE = 1004;
	private UMShareAPI mShareAPI;
	/**
	 * Progress fragment shown during third-party authorization; it is created once and reused on
	 * later attempts.
	 */
	private ProgressDialogFragment myDialog;
	private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";
	@ViewInject(R.id.login)
	private TextView login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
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
		// The right-hand action button is hidden on this screen, even though it is given an icon.
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.login_str);
	}

	@OnClick({ R.id.left_image, R.id.registered, R.id.login, R.id.login_qq, R.id.login_sinlang, R.id.login_weixin })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_qq:
			// Each third-party button first records its platform in the shared static
			// THIRD_LOGIN_TYPE and then starts authorization.
			WomediaConstants.THIRD_LOGIN_TYPE = SHARE_MEDIA.QQ;
			power(SHARE_MEDIA.QQ);
			break;
		case R.id.login_sinlang:
			WomediaConstants.THIRD_LOGIN_TYPE = SHARE_MEDIA.SINA;
			power(SHARE_MEDIA.SINA);
			break;
		case R.id.login_weixin:
			WomediaConstants.THIRD_LOGIN_TYPE = SHARE_MEDIA.WEIXIN;
			power(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.login:
			// Both fields are trimmed and checked before any request is built, so an empty or
			// blank value only shows a toast.
			if (TextUtils.isEmpty(user_email_et.getText().toString().trim())) {
				Womedia.getInstance(this).toast(R.string.username_null_alert);
				return;
			}
			if (TextUtils.isEmpty(user_pass_et.getText().toString().trim())) {
				Womedia.getInstance(this).toast(R.string.password_null_alert);
				return;
			}
			Map<String, Object> parmMap = new HashMap<String, Object>();
			// action, user_email and db are passed to getUrl to build the request address; the
			// password is added to body instead.
			parmMap.put("action", "login");
			RequestParams body = new RequestParams();
			body.addBodyParameter("user_pass", user_pass_et.getText().toString().trim());
			parmMap.put("user_email", user_email_et.getText().toString().trim());
			parmMap.put("db", "lq_sp");
			String url = Womedia.getInstance(this).getApp().getUrl("http://m.media.example/api/a/login.ashx", parmMap);
			login(url, body);
			break;
		case R.id.registered:
			// Registration returns through onActivityResult with REGISTERED_REQUEST_CODE.
			Intent intent = new Intent(this, RegisteredActivity.class);
			startActivityForResult(intent, REGISTERED_REQUEST_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;
		}
	}

	/**
	 * Shows the progress fragment, gets UMShareAPI once on first use, and authorizes with the
	 * platform. Only a completion with action 0 moves on to getUserInfo; an error shows a toast
	 * and closes the dialog, and a cancel just closes it.
	 */
	private void power(final SHARE_MEDIA PLATFORM) {
		dialogShow();
		if (mShareAPI == null) {
			mShareAPI = UMShareAPI.get(this);
		}
		mShareAPI.doOauthVerify(this, PLATFORM, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				if (action == 0) {
					getUserInfo(platform, data);
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Womedia.getInstance(LoginActivity.this).toast(R.string.licensing_fail);
				if (myDialog != null)
					myDialog.dismiss();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				if (myDialog != null)
					myDialog.dismiss();
			}
		});
	}

	/**
	 * Adds the single myDialog instance under ALERT_LOGING_DIALOG_TAG; commitAllowingStateLoss
	 * lets the commit go through even after the activity state has been saved.
	 */
	private void dialogShow() {
		if (myDialog == null) {
			myDialog = ProgressDialogFragment.newInstance(getString(R.string.logining_str));
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
		ft.commitAllowingStateLoss();
	}

	/**
	 * data is the map from authorization and map is the profile. The QQ token comes from data's
	 * access_token, the WEIXIN token from the profile's unionid, and the SINA token from the
	 * profile's access_token. openid, nickname and user_head always come from the profile, and any
	 * other platform is sent with no action or token.
	 */
	private void getUserInfo(final SHARE_MEDIA PLATFORM, final Map<String, String> data) {
		mShareAPI.getPlatformInfo(this, PLATFORM, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
				Map<String, Object> parmMap = new HashMap<String, Object>();
				switch (platform) {
				case WEIXIN:
					parmMap.put("action", "wxlogin");
					parmMap.put("accesstoken", map.get("unionid"));
					break;
				case QQ:
					parmMap.put("action", "qqlogin");
					parmMap.put("accesstoken", data.get("access_token"));
					break;
				case SINA:
					parmMap.put("action", "wblogin");
					parmMap.put("accesstoken", map.get("access_token"));
					break;
				}
				parmMap.put("openid", map.get("uid"));
				parmMap.put("nickname", map.get("name"));
				parmMap.put("user_head", map.get("iconurl"));
				parmMap.put("db", "lq_sp");
				String url = Womedia.getInstance(LoginActivity.this).getApp().getUrl("http://m.media.example/api/a/login.ashx", parmMap);
				// Third-party login sends no POST body; everything is in the url.
				login(url, null);
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				if (myDialog != null)
					myDialog.dismiss();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
			}
		});
	}

	/** Sends the login; the password, when there is one, goes in the POST body and not in the url. */
	private void login(String url, RequestParams body) {
		// onStart creates the inherited progressDialog the first time and re-shows it on later
		// calls. A response carries "error" and "data": a non-zero error shows data as the
		// message, while zero parses data into a User, stores it, returns its id and closes the
		// screen.
		HttpUtils httpUtils = HttpUtilsClient.getHttpClient(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, body, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(LoginActivity.this, null, getString(R.string.logining), false, true);
				} else if (!progressDialog.isShowing()) {
					progressDialog.setMessage(getString(R.string.logining));
					progressDialog.show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int error = jsonObject.getInt("error");
					String data = jsonObject.getString("data");
					if (error != 0) {
						Womedia.getInstance(LoginActivity.this).toast(data);
					} else {
						User user = JsonParser.parseJsonStrToBean(data, User.class);
						Womedia.getInstance(LoginActivity.this).getApp().setObject(user);
						if (myDialog != null) {
							myDialog.dismiss();
						}
						// The launching intent is reused as the result, so the caller reads
						// "user_id" from it.
						Intent intent = getIntent();
						intent.putExtra("user_id", user.getUser_id());
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
					}
				} catch (Exception e) {
					// Any parse failure, including missing "error" or "data" keys, ends up here as
					// a json_error toast.
					Womedia.getInstance(LoginActivity.this).toast(R.string.json_error);
				} finally {
					// Runs on every outcome of the response, so both dialogs close whether login
					// succeeded, was refused or failed to parse.
					progressDialog.dismiss();
					if (myDialog != null) {
						myDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(LoginActivity.this).toast(R.string.http_error);
				progressDialog.dismiss();
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mShareAPI exists only after a third-party attempt, so results are forwarded only from
		// then on.
		if (mShareAPI != null) {
			mShareAPI.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == REGISTERED_REQUEST_CODE && resultCode == RESULT_OK) {
			// The extra keys "emaill" and "password" must match what the registration screen puts
			// into its result.
			String email = data.getStringExtra("emaill");
			String pass = data.getStringExtra("password");
			user_email_et.setText(email);
			user_pass_et.setText(pass);
			// Moves focus to the login button so that the filled form can be submitted straight
			// away.
			login.setFocusable(true);
			login.requestFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
