// Stands in for the JS bridge library's WebView: page script calls named Java handlers
// (WebViewJavascriptBridge.callHandler(name, data, callback), or send(data, callback) for the
// default handler) and gets their answer back; Java calls handlers the page registered
// (WebViewJavascriptBridge.registerHandler(name, function(data, respond))) with callHandler.
package com.wpl.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

	private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var cbs={},hs={},n=0;"
			+ "function send(h,d,cb){var id='';if(cb){id='js'+(++n);cbs[id]=cb;}"
			+ "AppBridge.send(h,d==null?'':String(d),id);}"
			+ "window.WebViewJavascriptBridge={init:function(){},"
			+ "send:function(d,cb){send('',d,cb);},"
			+ "callHandler:function(h,d,cb){send(h,d,cb);},"
			+ "registerHandler:function(h,f){hs[h]=f;},"
			+ "_answer:function(id,d){var f=cbs[id];delete cbs[id];if(f)f(d);},"
			+ "_call:function(h,d,id){var f=hs[h];if(f)f(d,function(r){AppBridge.answer(id,r==null?'':String(r));});}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private BridgeHandler defaultHandler;
	private int next;

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface(new Bridge(), "AppBridge");
	}

	public void registerHandler(String name, BridgeHandler handler) {
		handlers.put(name, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	/** Calls the page's handler; its answer comes to the callback. */
	public void callHandler(String name, String data, CallBackFunction callback) {
		String id = "";
		if (callback != null) {
			id = "java" + (++next);
			callbacks.put(id, callback);
		}
		evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._call(" + JSONObject.quote(name)
				+ "," + JSONObject.quote(data) + "," + JSONObject.quote(id) + ")", null);
	}

	void injectBridge() {
		evaluateJavascript(SCRIPT, null);
	}

	/** What the page script reaches as AppBridge; its calls come on a background thread. */
	public class Bridge {
		@JavascriptInterface
		public void send(final String name, final String data, final String id) {
			main.post(() -> {
				BridgeHandler handler = name.isEmpty() ? defaultHandler : handlers.get(name);
				if (handler != null)
					handler.handler(data, answer -> {
						if (!id.isEmpty())
							evaluateJavascript("WebViewJavascriptBridge._answer(" + JSONObject.quote(id) + ","
									+ JSONObject.quote(answer) + ")", null);
					});
			});
		}

		@JavascriptInterface
		public void answer(final String id, final String data) {
			main.post(() -> {
				CallBackFunction callback = callbacks.remove(id);
				if (callback != null)
					callback.onCallBack(data);
			});
		}
	}
}
