/*
 * Shows the app's version name under the shared title bar, with a back arrow that closes the
 * screen sliding out to the right. The version is read from the package manager's record for this
 * app's own package, and the version line is hidden if that lookup fails.
 */
package com.ralnoro.sprb.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;

/**
 * 关于我们：应用名称和版本
 */
@ContentView(R.layout.activity_about_me_layout)
public class AboutMeActivity extends ActionBarBaseActivity {

	@ViewInject(R.id.version_tv)
	private TextView version_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection sets the annotated layout through setContentView, and the base class binds the
		// title bar views there, so settingActionBar must run after this line or left, right and
		// actionBarTitle would still be null.
		ViewUtils.inject(this);
		settingActionBar();
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version_tv.setText(getString(R.string.version_str, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			version_tv.setVisibility(View.GONE);
		}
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
		right.setVisibility(View.GONE);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.about_me);
	}
}
