package com.ralnoro.sprb.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralnoro.sprb.R;

/**
 * A screen under the app's own title bar. The subclass's layout goes below the bar, and the bar's
 * views are bound as soon as the layout is set, so settingActionBar can use them.
 */
public class ActionBarBaseActivity extends FragmentActivity {

	protected View titlebar;
	protected ImageView left;
	protected ImageView right;
	protected TextView actionBarTitle;
	protected ProgressDialog progressDialog;

	@Override
	public void setContentView(int layoutResID) {
		// The shared bar layout is set first, then the subclass layout goes into its
		// actionbar_content. Only this layout-id overload adds the bar.
		super.setContentView(R.layout.activity_actionbar_base_layout);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.actionbar_content));
		// Looked up only after both layouts are in place, so the bar's views exist when they are
		// bound.
		titlebar = findViewById(R.id.actionbar);
		left = (ImageView) findViewById(R.id.left_image);
		right = (ImageView) findViewById(R.id.right_image);
		actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
	}
}
