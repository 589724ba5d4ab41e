// Stands in for the JS bridge library's handler: Java code the page calls by name with a data string.
package com.wpl.jsbridge;

public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
