// Stands in for the Letv ad SDK's view of the host player.
package com.letv.adlib.sdk.utils;

import android.graphics.Rect;

public interface IPlayerStatusDelegate {

	void WriteLog(String tag, String level, String msg);

	void pauseVideo();

	void resumeVideo();

	Rect getPlayerRect();

	/** Position in the ad break, ms. */
	int getCurADPlayerCurTime();

	int getVideoCurrentTime();
}
