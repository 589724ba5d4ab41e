/*
 * Collects a contact and a feedback text, checks that both are non-empty after trimming, and sends
 * them as parameters of a GET request. The server's JSON reply decides the outcome: error 0 thanks
 * the user and closes the screen with a slide-out, and any other value shows the reply's data
 * string as a toast. Network or parse failures show generic error toasts and leave the form open.
 */
package com.ralnoro.sprb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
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
import com.ralnoro.sprb.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_feedback_layout)
public class FeedbackActivity extends ActionBarBaseActivity {
	 
	 
	@ViewInject(R.id.contact_information_ed)
	private EditText contact_information_ed;
	@ViewInject(R.id.content_ed)
	private EditText content_ed;

	@Override protected void onCreate(Bundle savedInstanceState) {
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
				FeedbackActivity.this.finish();
				FeedbackActivity.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.feedback);
	}

	/**
	 * Submitting is bound to the submit_tv view in the layout, not to the action bar's right
	 * button.
	 */
	@OnClick({R.id.submit_tv})
	public void onClick(View view) {
		if (view.getId() == R.id.submit_tv) {
			String contact = contact_information_ed.getText().toString().trim();
			String content = content_ed.getText().toString().trim();
			// Contact is checked first, so with both fields empty only the contact alert shows;
			// each alert returns without sending anything.
			if (TextUtils.isEmpty(contact)) {
				Womedia.getInstance(this).toast(R.string.contact_type_alert);
				return;
			} else if (TextUtils.isEmpty(content)) {
				Womedia.getInstance(this).toast(R.string.content_null_alert);
				return;
			} else {
				submit(contact, content);
			}
		}
	}

	private void submit(String contact, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		// The trimmed values are sent under the keys tel and con, with action add.
		params.put("tel", contact);
		params.put("con", content);
		params.put("db", "lq_sp");

		String url = Womedia.getInstance(this).getApp().getUrl("http://m.news-portal.example/api/a/feedback.ashx", params);
		HttpUtils httpUtils = HttpUtilsClient.getHttpClient(this);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// getInt throws when "error" is missing or not numeric, and a non-JSON body
					// throws in the constructor; both land in the catch and show the JSON error
					// toast.
					if (jsonObject.getInt("error") == 0) {
						Womedia.getInstance(FeedbackActivity.this).toast(R.string.feedback_thanks);
						// The screen closes only on success, so after any failure the typed text
						// stays for another attempt.
						FeedbackActivity.this.finish();
						FeedbackActivity.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
					} else {
						// For any nonzero error, the server's "data" field is shown as the
						// message.
						String msg = jsonObject.getString("data");
						Womedia.getInstance(FeedbackActivity.this).toast(msg);
					}

				} catch (Exception e) {
					Womedia.getInstance(FeedbackActivity.this).toast(R.string.json_error);
				}
			}

			@Override public void onFailure(HttpException error, String errorMsg) {
				// A network failure leaves the form open with its text intact.
				Womedia.getInstance(FeedbackActivity.this).toast(R.string.http_error);

			}
		});

	}

}
