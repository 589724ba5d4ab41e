/*
 * Shows a static page from activity_secret under a title bar whose back button closes it with a
 * slide-out animation; the submit button is hidden.
 */
package com.ralnoro.sprb.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.ralnoro.sprb.R;

@ContentView(R.layout.activity_secret)
public class SecretActivity extends ActionBarBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		ViewUtils.inject(SecretActivity.this);
		settingActionBar();
	}

	private void settingActionBar() {	
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	       	 	finish();
	       	 	// The previous screen stays still while this one slides out to the right.
	       	 	overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});	
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);		
		actionBarTitle.setVisibility(View.VISIBLE);	
		actionBarTitle.setText(R.string.secret_str);
	}
}
