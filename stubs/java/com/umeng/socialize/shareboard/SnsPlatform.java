// Stands in for the share SDK's board entry: the platform picked on the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
	public final SHARE_MEDIA platform;

	public SnsPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
	}
}
