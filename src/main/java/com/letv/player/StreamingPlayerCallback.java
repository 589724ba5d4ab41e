package com.letv.player;

/**
 * Receives the player's status codes (-1 error, 2/3 buffering start/end, 8 playing, 14 first
 * frame, 17 seek done, 18 completed, 19 stopped ...).
 */
public interface StreamingPlayerCallback {

	void videoStatus(int code, int arg1, int arg2);
}
