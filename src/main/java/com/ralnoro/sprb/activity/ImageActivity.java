package com.ralnoro.sprb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.utils.BitmapUtilsClient;

/**
 * Shows one picture (extra "url", a live post's) over the whole screen; a tap closes it.
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		ImageView image = (ImageView) findViewById(R.id.image_iv);
		BitmapUtilsClient.getBitmapUtils(this).display(image, getIntent().getStringExtra("url"));
		// A tap anywhere on the picture closes it with the same slide-out as the other screens.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
	}
}
