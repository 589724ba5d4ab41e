// Stands in for the JS bridge library's default handler: answers a message the page sends without
// a handler name by handing its data back.
package com.wpl.jsbridge;

public class DefaultHandler implements BridgeHandler {
	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null)
			function.onCallBack(data);
	}
}
