// Stands in for the JS bridge library's callback: carries an answer back across the bridge.
package com.wpl.jsbridge;

public interface CallBackFunction {
	void onCallBack(String data);
}
