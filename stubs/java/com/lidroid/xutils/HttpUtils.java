/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: send(method, url[, params], callback), download(url, target, autoResume,
 * autoRename, callback) and configDefaultHttpCacheExpiry(expiry).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP client on HttpURLConnection, so the JVM proxy settings (http.proxyHost, http.proxyPort)
 * apply. Requests run on a small pool of ordinary threads; every callback method runs on the
 * main thread, posted to a main-looper Handler: onStart, then (downloads) onLoading, then
 * onSuccess with the body, or onFailure for a status of 300 and above or an I/O failure.
 * <p>
 * GET answers are kept in a process-wide cache for the time given to
 * {@link #configDefaultHttpCacheExpiry(long)} on the sending instance; without that call nothing is
 * cached.
 */
public class HttpUtils {

	private static final int TIMEOUT_MS = 15 * 1000;
	private static final int CACHE_ENTRIES = 100;
	private static final long PROGRESS_INTERVAL_MS = 200;

	private static final ThreadPoolExecutor EXECUTOR = newExecutor();

	private static final Map<String, CachedAnswer> CACHE = new LinkedHashMap<String, CachedAnswer>(16, 0.75f,
			true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, CachedAnswer> eldest) {
			return size() > CACHE_ENTRIES;
		}
	};

	/**
	 * Starts at zero and belongs to this instance alone, so only instances that called
	 * configDefaultHttpCacheExpiry cache GET answers. xUtils 2 instead keeps one process-wide
	 * default expiry, 60 seconds unless changed, and caches GET answers without that call.
	 */
	private long cacheExpiry;

	public HttpUtils() {
	}

	/** Keeps successful GET answers of this instance for {@code expiry} milliseconds. */
	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		this.cacheExpiry = Math.max(0L, expiry);
		return this;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing in this stub, and its callback is fixed to String. xUtils returns an
	 * HttpHandler through which the caller can cancel the request, and its send is generic in the
	 * callback type.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final long expiry = cacheExpiry;
		main.post(() -> {
			if (callBack != null) {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				String fullUrl = buildUrl(method, url, params);
				boolean cacheable = method == HttpMethod.GET && expiry > 0;
				if (cacheable) {
					String cached = cacheGet(fullUrl);
					if (cached != null) {
						succeed(main, callBack, new ResponseInfo<String>(HttpURLConnection.HTTP_OK, cached, true));
						return;
					}
				}
				conn = open(method, fullUrl);
				// Nothing here calls onLoading while the request body is sent, even for a
				// multipart body with files. xUtils reports upload progress through onLoading with
				// isUploading set to true.
				writeBody(conn, method, params);
				int code = conn.getResponseCode();
				if (code >= 300) {
					failStatus(main, callBack, conn, code);
					return;
				}
				String body = method == HttpMethod.HEAD ? "" : readText(conn);
				if (cacheable) {
					cachePut(fullUrl, body, expiry);
				}
				succeed(main, callBack, new ResponseInfo<String>(code, body, false));
			} catch (IOException | RuntimeException e) {
				fail(main, callBack, new HttpException(e), e.getMessage());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	/**
	 * GETs {@code url} into the file {@code target} (parent folders are made). The body goes to
	 * {@code target + ".part"} first and is renamed when complete, so {@code target} exists only
	 * as a whole file. With {@code autoResume} a leftover part is continued with a Range request.
	 * With {@code autoRename} the file takes the name of the answer's Content-Disposition filename,
	 * in the same folder, when it has one and no such file exists. onLoading reports progress.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		// Returns nothing in this stub. In xUtils, download returns an HttpHandler<File> through
		// which the caller can cancel or stop the transfer.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> {
			if (callBack != null) {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				File file = new File(target);
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
					throw new IOException("cannot make folder " + dir);
				}
				File part = new File(file.getPath() + ".part");
				long have = autoResume && part.isFile() ? part.length() : 0L;
				if (!autoResume) {
					part.delete();
				}
				conn = open(HttpMethod.GET, buildUrl(HttpMethod.GET, url, null));
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416 && have > 0) {
					// the part already holds the whole body
					finishDownload(main, callBack, conn, part, file, autoRename, code);
					return;
				}
				if (code >= 300) {
					failStatus(main, callBack, conn, code);
					return;
				}
				boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
				if (!append) {
					have = 0;
				}
				long length = contentLength(conn);
				long total = length < 0 ? -1 : length + have;
				long current = have;
				long lastReport = 0;
				progress(main, callBack, total, current);
				try (InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(part, append)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - lastReport >= PROGRESS_INTERVAL_MS) {
							lastReport = now;
							progress(main, callBack, total, current);
						}
					}
				}
				progress(main, callBack, total < 0 ? current : total, current);
				finishDownload(main, callBack, conn, part, file, autoRename, code);
			} catch (IOException | RuntimeException e) {
				fail(main, callBack, new HttpException(e), e.getMessage());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	private static void finishDownload(Handler main, RequestCallBack<File> callBack, HttpURLConnection conn,
			File part, File file, boolean autoRename, int code) throws IOException {
		File result = file;
		if (autoRename) {
			String name = fileNameFromDisposition(conn.getHeaderField("Content-Disposition"));
			if (name != null) {
				File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
				if (!renamed.exists()) {
					result = renamed;
				}
			}
		}
		if (result.exists() && !result.delete()) {
			throw new IOException("cannot replace " + result);
		}
		if (!part.renameTo(result)) {
			throw new IOException("cannot rename " + part + " to " + result);
		}
		succeed(main, callBack, new ResponseInfo<File>(code, result, false));
	}

	/** Content-Length, or -1 (getContentLengthLong needs API 24). */
	private static long contentLength(HttpURLConnection conn) {
		try {
			return Long.parseLong(conn.getHeaderField("Content-Length").trim());
		} catch (RuntimeException e) {
			return -1L;
		}
	}

	private static String fileNameFromDisposition(String disposition) {
		if (disposition == null) {
			return null;
		}
		Matcher m = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(disposition);
		if (!m.find()) {
			return null;
		}
		String name = new File(m.group(1).trim()).getName();
		return name.isEmpty() || name.equals(".") || name.equals("..") ? null : name;
	}

	// ---------------------------------------------------------------------------------------
	// request building

	private static HttpURLConnection open(HttpMethod method, String url) throws IOException {
		URLConnection c = new URL(url).openConnection();
		if (!(c instanceof HttpURLConnection)) {
			throw new IOException("not an http url: " + url);
		}
		HttpURLConnection conn = (HttpURLConnection) c;
		conn.setRequestMethod(method.name());
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setInstanceFollowRedirects(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		return conn;
	}

	/** The url with the query parameters (and, for methods without a body, the body ones). */
	private static String buildUrl(HttpMethod method, String url, RequestParams params) {
		if (url == null) {
			throw new IllegalArgumentException("url is null");
		}
		StringBuilder sb = new StringBuilder(url.trim());
		if (params != null) {
			appendQuery(sb, params.getQueryStringParams());
			if (!method.hasBody()) {
				appendQuery(sb, params.getBodyParams());
			}
		}
		return escapeIllegal(sb.toString());
	}

	private static void appendQuery(StringBuilder sb, List<Map.Entry<String, String>> pairs) {
		if (pairs.isEmpty()) {
			return;
		}
		int hash = sb.indexOf("#");
		String fragment = hash < 0 ? "" : sb.substring(hash);
		if (hash >= 0) {
			sb.setLength(hash);
		}
		for (Map.Entry<String, String> p : pairs) {
			char last = sb.charAt(sb.length() - 1);
			if (sb.indexOf("?") < 0) {
				sb.append('?');
			} else if (last != '?' && last != '&') {
				sb.append('&');
			}
			sb.append(encode(p.getKey())).append('=').append(encode(p.getValue()));
		}
		sb.append(fragment);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Percent-encodes, as UTF-8, the characters a URL may not hold as they are (spaces, non-ASCII,
	 * quotes...) and stray '%' signs; escapes already present are kept.
	 */
	static String escapeIllegal(String url) {
		StringBuilder sb = new StringBuilder(url.length() + 16);
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			boolean ok;
			if (c == '%') {
				ok = isHex(url, i + 1) && isHex(url, i + 2);
			} else {
				ok = c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0;
			}
			if (ok) {
				sb.append(c);
				continue;
			}
			int end = i + 1;
			if (Character.isHighSurrogate(c) && end < url.length() && Character.isLowSurrogate(url.charAt(end))) {
				end++;
			}
			for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			i = end - 1;
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	/** Form-encoded body parameters, or multipart/form-data when there are file parts. */
	private static void writeBody(HttpURLConnection conn, HttpMethod method, RequestParams params)
			throws IOException {
		if (!method.hasBody() || params == null) {
			return;
		}
		byte[] body;
		if (params.getFileParams().isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> p : params.getBodyParams()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(encode(p.getKey())).append('=').append(encode(p.getValue()));
			}
			body = sb.toString().getBytes(StandardCharsets.UTF_8);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		} else {
			String boundary = "xUtilsBoundary" + UUID.randomUUID().toString().replace("-", "");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Map.Entry<String, String> p : params.getBodyParams()) {
				writeAscii(out, "--" + boundary + "\r\n");
				writeUtf8(out, "Content-Disposition: form-data; name=\"" + quoted(p.getKey()) + "\"\r\n");
				writeAscii(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				writeUtf8(out, p.getValue() == null ? "" : p.getValue());
				writeAscii(out, "\r\n");
			}
			for (Map.Entry<String, File> p : params.getFileParams()) {
				File f = p.getValue();
				String type = URLConnection.guessContentTypeFromName(f.getName());
				writeAscii(out, "--" + boundary + "\r\n");
				writeUtf8(out, "Content-Disposition: form-data; name=\"" + quoted(p.getKey()) + "\"; filename=\""
						+ quoted(f.getName()) + "\"\r\n");
				writeAscii(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
				try (InputStream in = new FileInputStream(f)) {
					copy(in, out);
				}
				writeAscii(out, "\r\n");
			}
			writeAscii(out, "--" + boundary + "--\r\n");
			body = out.toByteArray();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		try (OutputStream os = conn.getOutputStream()) {
			os.write(body);
		}
	}

	private static String quoted(String s) {
		return s == null ? "" : s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	private static void writeAscii(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.US_ASCII));
	}

	private static void writeUtf8(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------------------------------
	// answers

	private static String readText(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			copy(in, out);
		}
		return new String(out.toByteArray(), charsetOf(conn.getContentType()));
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			Matcher m = Pattern.compile("charset\\s*=\\s*\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
			if (m.find()) {
				try {
					return Charset.forName(m.group(1));
				} catch (RuntimeException ignored) {
					// unknown charset: fall back to UTF-8
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static <T> void failStatus(Handler main, RequestCallBack<T> callBack, HttpURLConnection conn, int code) {
		String message;
		try {
			message = conn.getResponseMessage();
		} catch (IOException e) {
			message = null;
		}
		if (message == null || message.isEmpty()) {
			message = "HTTP " + code;
		}
		try (InputStream err = conn.getErrorStream()) {
			if (err != null) {
				copy(err, new ByteArrayOutputStream());
			}
		} catch (IOException ignored) {
			// the error body is not used
		}
		fail(main, callBack, new HttpException(code, message), message);
	}

	private static <T> void succeed(Handler main, final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		main.post(() -> {
			if (callBack != null) {
				callBack.onSuccess(info);
			}
		});
	}

	private static <T> void fail(Handler main, final RequestCallBack<T> callBack, final HttpException e,
			final String message) {
		main.post(() -> {
			if (callBack != null) {
				callBack.onFailure(e, message);
			}
		});
	}

	private static <T> void progress(Handler main, final RequestCallBack<T> callBack, final long total,
			final long current) {
		main.post(() -> {
			if (callBack != null) {
				callBack.onLoading(total, current, false);
			}
		});
	}

	// ---------------------------------------------------------------------------------------
	// GET cache and threads

	private static final class CachedAnswer {
		final String body;
		final long expiresAt;

		CachedAnswer(String body, long expiresAt) {
			this.body = body;
			this.expiresAt = expiresAt;
		}
	}

	private static String cacheGet(String url) {
		synchronized (CACHE) {
			CachedAnswer entry = CACHE.get(url);
			if (entry == null) {
				return null;
			}
			if (entry.expiresAt <= System.currentTimeMillis()) {
				CACHE.remove(url);
				return null;
			}
			return entry.body;
		}
	}

	private static void cachePut(String url, String body, long expiry) {
		synchronized (CACHE) {
			CACHE.put(url, new CachedAnswer(body, System.currentTimeMillis() + expiry));
		}
	}

	private static ThreadPoolExecutor newExecutor() {
		final AtomicInteger count = new AtomicInteger();
		ThreadFactory factory = r -> {
			Thread t = new Thread(r, "xUtils-http-" + count.incrementAndGet());
			t.setDaemon(false);
			t.setPriority(Thread.NORM_PRIORITY);
			return t;
		};
		ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), factory);
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
