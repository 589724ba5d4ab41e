// Stands in for the iResearch video tracker's event record (c): channel, user, app, action and times.
package cn.com.iresearch.mvideotracker;

public class c {
	String channel = "";
	String uid = "";
	String app = "";
	String action = "";
	long blockTime;
	long timeStamp;

	public void b(String channel) {
		this.channel = channel;
	}

	public void a(String uid) {
		this.uid = uid;
	}

	public void c(String app) {
		this.app = app;
	}

	public void d(String action) {
		this.action = action;
	}

	public void a(long blockTime) {
		this.blockTime = blockTime;
	}

	public void b(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
