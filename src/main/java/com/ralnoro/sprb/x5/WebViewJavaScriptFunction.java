package com.ralnoro.sprb.x5;

/**
 * An object a page reaches through addJavascriptInterface; its other methods are the page's calls.
 */
public interface WebViewJavaScriptFunction {

	/**
	 * Called by the page with a tag of its choosing.
	 */
	void onJsFunctionCalled(String tag);
}
