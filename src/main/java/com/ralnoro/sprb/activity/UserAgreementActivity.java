/*
 * Shows the user agreement screen with a visible back button that closes it with a slide-out
 * animation and a fixed title.
 */
package com.ralnoro.sprb.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.ralnoro.sprb.R;

@ContentView(R.layout.activity_user_agreement)
public class UserAgreementActivity extends ActionBarBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		settingActionBar();
		
	}
	
	/**
	 * 设置TitleBar
	 */
	private void settingActionBar() {
		// 左按钮
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		// Closes only this screen, with the same slide-out animation as the other screens.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserAgreementActivity.this.finish();
				overridePendingTransition(R.anim.no_change,
						R.anim.out_to_right);
			}
		});

		// 右按钮
		right.setVisibility(View.GONE);
		// The icon is set but the button stays hidden.
		right.setImageResource(R.drawable.submit_icon);

		// 标题
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.user_agreement_str);

	}

}
