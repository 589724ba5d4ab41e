/*
 * Hosts a web view that opens a fixed start page, with buttons to reload, go back in history and
 * return to the start page, and a TextView handed to the view for its title. When the stored
 * greyscale flag is set, the whole window is drawn without colour.
 */
package com.ralnoro.sprb.activity;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.utils.SPCommonUtil;
import com.ralnoro.sprb.x5.X5WebView;

public class RefreshActivity extends Activity {

	X5WebView webView;
	TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A ColorMatrix with saturation 0 maps every colour to grey. Used as the paint of a
		// hardware layer on the decor view, it affects everything the window draws, and it is set
		// before super.onCreate and setContentView.
		if (SPCommonUtil.getDeathGrey(getApplicationContext())) {
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE,
					paint);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_layout);
		
		webView = (X5WebView) findViewById(R.id.web_filechooser);
		title = (TextView) findViewById(R.id.refreshText);
		webView.setTitle(title);
		webView.loadUrl("http://app.html5.qq.com/navi/index");
		
		initBtn();

	}

	private void initBtn() {

		Button flush = (Button) this.findViewById(R.id.bt_filechooser_flush);
		flush.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});

		Button exit = (Button) this.findViewById(R.id.bt_filechooser_back);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goBack();
			}
		});

		Button home = (Button) this.findViewById(R.id.bt_filechooser_home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.loadUrl("http://app.html5.qq.com/navi/index");
			}
		});

	}

	
}
