/*
 * Shows a gif on the splash screen, downloading it at most once into a file named from the URL's
 * hash. displayImage shows a cached file at once; otherwise it downloads through the shared
 * HttpUtils client, reports progress to the wheel and the text, and on success hands the file to
 * show. show hides both progress views, sizes the view to the screen width while keeping the gif's
 * aspect ratio, and sets the drawable. A failed download or a file that won't decode is deleted,
 * so the next call starts over.
 */
package com.ralnoro.sprb.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ralnoro.sprb.WomediaConstants;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shows the splash gif: downloads it once under SAVE_DIR/gif with its progress on the wheel and
 * the text, then plays it across the screen's width.
 */
public class AlxGifHelper {

	private AlxGifHelper() {
	}

	public static void displayImage(String url, final GifImageView gifView, final ProgressWheel progressWheel,
			final TextView tvProgress, final int screenWidth) {
		// For any one URL the name is always the same, for example a hash of 255 gives "ff.gif",
		// which lets a later call find the cached copy.
		final File file = new File(WomediaConstants.SAVE_DIR + "/gif", Integer.toHexString(url.hashCode()) + ".gif");
		// A file already there is shown with no request, which is what makes the download happen
		// only once per URL.
		if (file.isFile()) {
			show(file, gifView, progressWheel, tvProgress, screenWidth);
			return;
		}
		HttpUtilsClient.getHttpClient(gifView.getContext()).download(url, file.getPath(), false, false,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// The total can be unknown (0 or less); skipping then avoids a divide by
						// zero. For example 300 of 1200 bytes sets the wheel to 0.25 and the text
						// to "25%".
						if (total > 0) {
							progressWheel.setProgress((float) current / total);
							tvProgress.setText(current * 100 / total + "%");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						show(responseInfo.result, gifView, progressWheel, tvProgress, screenWidth);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// Drops any partial file so the next call downloads again instead of
						// trying to show it.
						file.delete();
						progressWheel.setVisibility(View.GONE);
						tvProgress.setVisibility(View.GONE);
					}
				});
	}

	private static void show(File file, GifImageView gifView, ProgressWheel progressWheel, TextView tvProgress,
			int screenWidth) {
		// Hidden before decoding, so they go away even when the file turns out not to be a gif.
		progressWheel.setVisibility(View.GONE);
		tvProgress.setVisibility(View.GONE);
		try {
			GifDrawable drawable = new GifDrawable(file);
			ViewGroup.LayoutParams lp = gifView.getLayoutParams();
			lp.width = screenWidth;
			// Keeps the aspect ratio: a 400x300 gif on a 1080 px wide screen gets a height of
			// 1080*300/400 = 810.
			lp.height = screenWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			gifView.setLayoutParams(lp);
			gifView.setImageDrawable(drawable);
		} catch (IOException e) {
			// not a gif: leave the splash picture as it is
			file.delete();
		}
	}
}
