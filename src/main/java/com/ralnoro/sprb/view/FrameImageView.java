/*
 * A plain ImageView subclass with no behavior of its own; each constructor only passes its
 * arguments to ImageView.
 */
package com.ralnoro.sprb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 商品列表的商品图片
 */
public class FrameImageView extends ImageView {

	public FrameImageView(Context context) {
		super(context);
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
