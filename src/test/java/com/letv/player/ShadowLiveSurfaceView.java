package com.letv.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose surface exists, as it does on a device once the view is shown (Robolectric's
 * own holder has none).
 */
@Implements(SurfaceView.class)
public class ShadowLiveSurfaceView extends ShadowSurfaceView {

	/**
	 * One holder per view, so getHolder and getFakeSurfaceHolder answer the same object.
	 */
	private final LiveHolder holder = new LiveHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	static class LiveHolder extends FakeSurfaceHolder {
		/**
		 * Backed by a SurfaceTexture, so getSurface is never null; it is made once per holder.
		 */
		private final Surface surface = new Surface(new SurfaceTexture(0));

		@Override
		public Surface getSurface() {
			return surface;
		}
	}
}
