package com.ralnoro.sprb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the web engine's part, which Robolectric leaves out: fetches the page a WebView was sent
 * to, reports it loaded, and runs a "javascript:window.obj.method(document.body.innerHTML);" the
 * page is then sent by calling that JavaScript interface on another thread, as the JavaBridge does.
 */
public class Browser {

	/**
	 * Only this exact form calls an interface; any other last URL skips that step.
	 */
	private static final Pattern JS = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\(document\\.body\\.innerHTML\\);");

	/** Finishes loading the view's last URL; answers the page's HTML. */
	public static String finish(WebView view) throws Exception {
		ShadowWebView web = shadowOf(view);
		String url = web.getLastLoadedUrl();
		// The page is fetched on the calling thread, before any client callback.
		String html = fetch(url);
		if (web.getWebChromeClient() != null) {
			// Progress 100 comes before onPageFinished, as in a real page load.
			web.getWebChromeClient().onProgressChanged(view, 100);
		}
		if (web.getWebViewClient() != null) {
			web.getWebViewClient().onPageFinished(view, url);
		}
		// The last URL is read again because onPageFinished may load the javascript: URL.
		Matcher m = JS.matcher(String.valueOf(web.getLastLoadedUrl()));
		if (m.matches()) {
			Object target = web.getJavascriptInterface(m.group(1));
			Method method = target.getClass().getDeclaredMethod(m.group(2), String.class);
			method.setAccessible(true);
			// 6 is the length of "<body>". A page without both tags throws
			// StringIndexOutOfBoundsException.
			String body = html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
			Throwable[] failure = new Throwable[1];
			// The failure is carried back from the other thread and rethrown here, so the test
			// sees it.
			Thread bridge = new Thread(() -> {
				try {
					method.invoke(target, body);
				} catch (Throwable t) {
					failure[0] = t;
				}
			});
			bridge.start();
			bridge.join();
			if (failure[0] != null) {
				throw new AssertionError("page script failed", failure[0]);
			}
		}
		// Runs what the interface posted to the main thread before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return html;
	}

	/**
	 * Plays the page script's WebViewJavascriptBridge.callHandler(name, data, callback): the bridge
	 * stand-in's interface gets the call on another thread; answers the script the app sent back.
	 */
	public static String callHandler(WebView view, String name, String data) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("AppBridge");
		Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
		Thread t = new Thread(() -> {
			try {
				// "js1" is the callback id that send receives.
				send.invoke(bridge, name, data, "js1");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		// Null if the app evaluated no script.
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
