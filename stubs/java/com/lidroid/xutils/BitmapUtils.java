/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: new BitmapUtils(ctx[, diskCachePath]), the config* setters they call, and
 * display(view, uri[, config][, callback]).
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Image loader. display(view, uri) shows the loading image, then looks for the picture in this
 * instance's memory cache, then in the disk cache folder (one file per uri, named by its MD5),
 * then fetches it (http(s) through HttpURLConnection, so the JVM proxy settings apply; an absolute
 * path or file:// uri from the file system; "assets/..." from the app's assets). It is decoded
 * within the size cap (unless showOriginal) in the configured Bitmap.Config and set on the view
 * (an ImageView's image, another view's background), or handed to the callback with where it
 * came from. A failure shows the load-failed image, or calls the callback's onLoadFailed.
 * <p>
 * display must be called on the main thread; loads run on a shared pool of ordinary threads
 * (configThreadPoolSize) and report on the main thread. A newer display on the same view
 * supersedes the older one. pauseTasks holds this instance's loads that have not started yet
 * until resumeTasks.
 */
public class BitmapUtils {

	private static final int DEFAULT_POOL_SIZE = 5;
	private static final int TIMEOUT_MS = 15 * 1000;

	private static final ThreadPoolExecutor EXECUTOR = newExecutor();

	/** The load last asked for on each view (main thread only). */
	private static final Map<View, LoadTask<?>> TASKS = new WeakHashMap<View, LoadTask<?>>();

	private final Context context;
	private final File diskCacheDir;
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private final LruCache<String, Bitmap> memoryCache;
	private volatile boolean diskCacheEnabled = true;

	private final Object pauseLock = new Object();
	private boolean paused;
	private final List<LoadTask<?>> parked = new ArrayList<LoadTask<?>>();

	/** Disk cache in the app's cache folder, under xBitmapCache. */
	public BitmapUtils(Context context) {
		this(context, null);
	}

	/** Disk cache in {@code diskCachePath} (made when needed). */
	public BitmapUtils(Context context, String diskCachePath) {
		if (context == null) {
			throw new IllegalArgumentException("context may not be null");
		}
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		// Always the app's internal cache folder; xUtils uses the external cache folder when
		// external storage is mounted.
		this.diskCacheDir = TextUtils.isEmpty(diskCachePath)
				? new File(this.context.getCacheDir(), "xBitmapCache")
				: new File(diskCachePath);
		this.defaultDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this.context));
		int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
		this.memoryCache = new LruCache<String, Bitmap>(Math.max(1024, maxKb)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	// ---------------------------------------------------------------------------------------
	// configuration

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId, null));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId, null));
		return this;
	}

	/** Threads of the load pool shared by all instances; values below 1 are ignored. */
	public BitmapUtils configThreadPoolSize(int threadPoolSize) {
		if (threadPoolSize > 0) {
			synchronized (EXECUTOR) {
				if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
					EXECUTOR.setMaximumPoolSize(threadPoolSize);
					EXECUTOR.setCorePoolSize(threadPoolSize);
				} else {
					EXECUTOR.setCorePoolSize(threadPoolSize);
					EXECUTOR.setMaximumPoolSize(threadPoolSize);
				}
			}
		}
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultDisplayConfig.setBitmapConfig(config);
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
		defaultDisplayConfig.setBitmapMaxSize(maxSize);
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
		defaultDisplayConfig.setShowOriginal(showOriginal);
		return this;
	}

	// ---------------------------------------------------------------------------------------
	// pause (PauseOnScrollListener)

	/** Loads of this instance that have not started wait until resumeTasks. */
	public void pauseTasks() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resumeTasks() {
		List<LoadTask<?>> waiting;
		synchronized (pauseLock) {
			paused = false;
			waiting = new ArrayList<LoadTask<?>>(parked);
			parked.clear();
		}
		for (LoadTask<?> t : waiting) {
			if (!t.cancelled) {
				EXECUTOR.execute(t);
			}
		}
	}

	/** False (and the task is kept for resumeTasks) while paused. */
	private boolean admit(LoadTask<?> task) {
		synchronized (pauseLock) {
			if (paused) {
				parked.add(task);
				return false;
			}
			return true;
		}
	}

	// ---------------------------------------------------------------------------------------
	// display

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
		display(container, uri, displayConfig, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	/**
	 * Only setDrawable, onLoadCompleted and onLoadFailed are called here; xUtils also calls
	 * onPreLoad, onLoadStarted and onLoading around a load.
	 */
	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig,
			BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		if (callBack == null) {
			callBack = new DefaultCallBack<T>();
		}
		BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;
		LoadTask<?> old = TASKS.get(container);

		if (TextUtils.isEmpty(uri)) {
			forget(container, old);
			callBack.onLoadFailed(container, uri, copy(config.getLoadFailedDrawable()));
			return;
		}
		String key = memoryKey(uri, config);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			forget(container, old);
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (old != null && old.owner == this && old.uri.equals(uri) && old.key.equals(key) && !old.cancelled) {
			return; // the same picture is already on its way to this view
		}
		forget(container, old);
		LoadTask<T> task = new LoadTask<T>(this, container, uri, key, config, callBack);
		TASKS.put(container, task);
		Drawable loading = copy(config.getLoadingDrawable());
		if (loading != null || container instanceof ImageView) {
			callBack.setDrawable(container, loading);
		}
		EXECUTOR.execute(task);
	}

	private static void forget(View container, LoadTask<?> old) {
		if (old != null) {
			old.cancel();
			TASKS.remove(container);
		}
	}

	private Drawable copy(Drawable d) {
		if (d == null) {
			return null;
		}
		Drawable.ConstantState state = d.getConstantState();
		return state != null ? state.newDrawable(context.getResources()) : d;
	}

	private static String memoryKey(String uri, BitmapDisplayConfig config) {
		BitmapSize max = config.getBitmapMaxSize();
		return uri + "|" + (config.isShowOriginal() || max == null ? "original" : max.toString()) + "|"
				+ config.getBitmapConfig();
	}

	private static final class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
		@Override
		public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			setBitmap(container, bitmap);
		}

		@Override
		public void onLoadFailed(T container, String uri, Drawable drawable) {
			if (drawable != null || container instanceof ImageView) {
				setDrawable(container, drawable);
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// loading

	private static final class LoadTask<T extends View> implements Runnable {
		final BitmapUtils owner;
		final WeakReference<T> container;
		final String uri;
		final String key;
		final BitmapDisplayConfig config;
		final BitmapLoadCallBack<T> callBack;
		volatile boolean cancelled;

		LoadTask(BitmapUtils owner, T container, String uri, String key, BitmapDisplayConfig config,
				BitmapLoadCallBack<T> callBack) {
			this.owner = owner;
			this.container = new WeakReference<T>(container);
			this.uri = uri;
			this.key = key;
			this.config = config;
			this.callBack = callBack;
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			if (cancelled || container.get() == null || !owner.admit(this)) {
				return;
			}
			Bitmap bitmap = null;
			BitmapLoadFrom from = null;
			try {
				// Plain files with no size limit or journal; xUtils keeps a size-limited LRU disk
				// cache.
				File cacheFile = owner.diskCacheEnabled ? new File(owner.diskCacheDir, md5(uri)) : null;
				File local = localFile(uri);
				if (local != null) {
					bitmap = decodeFile(local, config);
					from = BitmapLoadFrom.URI;
				} else if (uri.startsWith("assets/")) {
					try (InputStream in = owner.context.getAssets().open(uri.substring("assets/".length()))) {
						bitmap = decodeBytes(readAll(in), config);
					}
					from = BitmapLoadFrom.URI;
				} else {
					if (cacheFile != null && cacheFile.isFile()) {
						bitmap = decodeFile(cacheFile, config);
						from = BitmapLoadFrom.DISK_CACHE;
					}
					if (bitmap == null && !cancelled) {
						bitmap = fetch(uri, cacheFile, config);
						from = BitmapLoadFrom.URI;
					}
				}
			} catch (IOException | RuntimeException | OutOfMemoryError e) {
				LogUtils.e("cannot load " + uri, e);
				bitmap = null;
			}
			if (bitmap != null) {
				owner.memoryCache.put(key, bitmap);
			}
			final Bitmap result = bitmap;
			final BitmapLoadFrom source = from;
			new Handler(Looper.getMainLooper()).post(() -> deliver(result, source));
		}

		/** On the main thread: to the view, unless a newer display took it over. */
		private void deliver(Bitmap bitmap, BitmapLoadFrom from) {
			T view = container.get();
			if (cancelled || view == null || TASKS.get(view) != this) {
				return;
			}
			TASKS.remove(view);
			if (bitmap != null) {
				callBack.onLoadCompleted(view, uri, bitmap, config, from);
			} else {
				callBack.onLoadFailed(view, uri, owner.copy(config.getLoadFailedDrawable()));
			}
		}
	}

	private static File localFile(String uri) {
		if (uri.startsWith("/")) {
			return new File(uri);
		}
		if (uri.startsWith("file://")) {
			return new File(uri.substring("file://".length()));
		}
		return null;
	}

	/**
	 * Downloads the picture. With a disk cache file, the body is written next to it and moved into
	 * place when complete, then decoded from there.
	 */
	private static Bitmap fetch(String uri, File cacheFile, BitmapDisplayConfig config) throws IOException {
		URLConnection c = new URL(HttpUtils.escapeIllegal(uri.trim())).openConnection();
		if (!(c instanceof HttpURLConnection)) {
			throw new IOException("unsupported uri " + uri);
		}
		HttpURLConnection conn = (HttpURLConnection) c;
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			File dir = cacheFile == null ? null : cacheFile.getParentFile();
			if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
				File tmp = new File(dir, cacheFile.getName() + "." + Thread.currentThread().getId() + ".tmp");
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
					copy(in, out);
				}
				if (!tmp.renameTo(cacheFile)) {
					cacheFile.delete();
					if (!tmp.renameTo(cacheFile)) {
						tmp.delete();
						throw new IOException("cannot write " + cacheFile);
					}
				}
				Bitmap bitmap = decodeFile(cacheFile, config);
				if (bitmap == null) {
					cacheFile.delete(); // not a picture: do not keep it
				}
				return bitmap;
			}
			try (InputStream in = conn.getInputStream()) {
				return decodeBytes(readAll(in), config);
			}
		} finally {
			conn.disconnect();
		}
	}

	// ---------------------------------------------------------------------------------------
	// decoding

	private interface Decoder {
		Bitmap decode(BitmapFactory.Options options);
	}

	private static Bitmap decodeFile(final File file, BitmapDisplayConfig config) {
		if (!file.isFile()) {
			return null;
		}
		return decode(o -> BitmapFactory.decodeFile(file.getPath(), o), config);
	}

	private static Bitmap decodeBytes(final byte[] data, BitmapDisplayConfig config) {
		return decode(o -> BitmapFactory.decodeByteArray(data, 0, data.length, o), config);
	}

	/** Decodes with a power-of-two sample size that brings the picture within the cap. */
	private static Bitmap decode(Decoder decoder, BitmapDisplayConfig config) {
		BitmapSize max = config.isShowOriginal() ? null : config.getBitmapMaxSize();
		int maxW = max == null ? 0 : max.getWidth();
		int maxH = max == null ? 0 : max.getHeight();

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decoder.decode(bounds);
		int sample = 1;
		if (maxW > 0 && maxH > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
			while (bounds.outWidth / sample > maxW || bounds.outHeight / sample > maxH) {
				sample *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		if (config.getBitmapConfig() != null) {
			options.inPreferredConfig = config.getBitmapConfig();
		}
		Bitmap bitmap = decoder.decode(options);
		if (bitmap != null && maxW > 0 && maxH > 0 && (bitmap.getWidth() > maxW || bitmap.getHeight() > maxH)) {
			float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		return bitmap;
	}

	// ---------------------------------------------------------------------------------------
	// helpers

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		}
	}

	private static ThreadPoolExecutor newExecutor() {
		final AtomicInteger count = new AtomicInteger();
		ThreadFactory factory = r -> {
			Thread t = new Thread(r, "xUtils-bitmap-" + count.incrementAndGet());
			t.setDaemon(false);
			t.setPriority(Thread.NORM_PRIORITY);
			return t;
		};
		ThreadPoolExecutor executor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 10L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
