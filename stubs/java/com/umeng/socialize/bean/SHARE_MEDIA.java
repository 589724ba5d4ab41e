// Stands in for the share SDK's platform list: the platforms the app offers, with their names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only five platforms here; the share SDK's own enum lists many more, such as SMS and EMAIL.
	 */
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博"), QQ("QQ"), QZONE("QQ空间");

	public final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}
}
