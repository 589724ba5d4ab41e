package com.braroto.sdk.play.listener;

/**
 * 播放控制事件回调
 */
public interface ControlListener {

	/**
	 * @param what 事件
	 * @param arg  事件的结果或错误码
	 * @param extra 事件附带的数据
	 */
	void onEvent(int what, int arg, Object... extra);
}
