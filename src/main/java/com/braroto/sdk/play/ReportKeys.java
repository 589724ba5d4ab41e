package com.braroto.sdk.play;

/**
 * 上报参数的 key，按发送顺序；不在表里的参数不发送
 */
public class ReportKeys {

	/** 播放事件上报 (cloud_pl) */
	public static final String[] REPORT_KEYS = {"ver", "p1", "p2", "p3", "ac", "err", "pt", "ut", "uuid", "lc",
			"auid", "weid", "cid", "vid", "lid", "vlen", "ch", "ry", "ty", "vt", "url", "ref", "pv", "st", "ap",
			"bt", "tc", "sid", "zid", "custid", "nt", "r"};

	/** 环境上报 (env) */
	public static final String[] ENV_KEYS = {"p1", "p2", "p3", "uuid", "mac", "nt", "os", "osv", "app", "bd", "xh",
			"ro", "r"};
}
