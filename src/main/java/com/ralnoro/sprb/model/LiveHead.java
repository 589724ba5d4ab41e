/*
 * Holds one live event's header data. It carries post text and times, two parallel team blocks,
 * sharing and media links, and lists of Host and Guest entries. Every accessor reads or writes its
 * field directly, with no parsing or validation.
 */
package com.ralnoro.sprb.model;

import java.util.List;

public class LiveHead {
	/**
	 * All scalar fields are Strings, including ones that read like flags or counts, so any numeric
	 * or boolean conversion is up to callers.
	 */
	private String ID;
	private String LCID;
	private String HostID;
	private String post_title;
	private String post_content;
	private String ifstop;
	/**
	 * onlime and online are separate fields with separate accessors, so setting one leaves the
	 * other unchanged.
	 */
	private String onlime;
	private String post_date;
	private String post_startime;
	private String post_stoptime;
	private String Vediourl;
	/**
	 * The team1 and team2 fields form matching sets of name, sup, fra and logo with identical
	 * accessors. Code that handles one team must mirror any change for the other.
	 */
	private String team1;
	private String team1sup;
	private String team1fra;
	private String team1logo;
	private String team2;
	private String team2sup;
	private String team2fra;
	private String team2logo;
	private String living;
	private String share_url;
	private String activityId;
	/**
	 * Both host and guest stay null until their setters run. Their getters return the stored list,
	 * so changes a caller makes to it show up in this object.
	 */
	private List<Host> host;
	private List<Guest> guest;
	private String article_id;
	private String dianboid;
	private String islive;
	private String from;
	private String online;
	private String headimg;
	private String limg;
	private String ali_url;

	public String getAli_url() {
		return ali_url;
	}

	public void setAli_url(String ali_url) {
		this.ali_url = ali_url;
	}

	public String getLimg() {
		return limg;
	}

	public void setLimg(String limg) {
		this.limg = limg;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getIslive() {
		return islive;
	}

	public void setIslive(String islive) {
		this.islive = islive;
	}

	public String getDianboid() {
		return dianboid;
	}

	public void setDianboid(String dianboid) {
		this.dianboid = dianboid;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public List<Host> getHost() {
		return host;
	}

	public void setHost(List<Host> host) {
		this.host = host;
	}

	public List<Guest> getGuest() {
		return guest;
	}

	public void setGuest(List<Guest> guest) {
		this.guest = guest;
	}


	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getLiving() {
		return living;
	}

	public void setLiving(String living) {
		this.living = living;
	}

	public String getID() {
		return ID;
	}

	/**
	 * The parameter differs from the field only in letter case, so the bare assignment writes the
	 * field without needing this. The same holds for LCID, HostID and Vediourl.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getLCID() {
		return LCID;
	}

	public void setLCID(String lCID) {
		LCID = lCID;
	}

	public String getHostID() {
		return HostID;
	}

	public void setHostID(String hostID) {
		HostID = hostID;
	}

	public String getPost_title() {
		return post_title;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
	}

	public String getPost_content() {
		return post_content;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	public String getIfstop() {
		return ifstop;
	}

	public void setIfstop(String ifstop) {
		this.ifstop = ifstop;
	}

	public String getOnlime() {
		return onlime;
	}

	public void setOnlime(String onlime) {
		this.onlime = onlime;
	}

	public String getPost_date() {
		return post_date;
	}

	public void setPost_date(String post_date) {
		this.post_date = post_date;
	}

	public String getPost_startime() {
		return post_startime;
	}

	public void setPost_startime(String post_startime) {
		this.post_startime = post_startime;
	}

	public String getPost_stoptime() {
		return post_stoptime;
	}

	public void setPost_stoptime(String post_stoptime) {
		this.post_stoptime = post_stoptime;
	}

	public String getVediourl() {
		return Vediourl;
	}

	public void setVediourl(String vediourl) {
		Vediourl = vediourl;
	}

	public String getTeam1() {
		return team1;
	}

	public void setTeam1(String team1) {
		this.team1 = team1;
	}

	public String getTeam1sup() {
		return team1sup;
	}

	public void setTeam1sup(String team1sup) {
		this.team1sup = team1sup;
	}

	public String getTeam1fra() {
		return team1fra;
	}

	public void setTeam1fra(String team1fra) {
		this.team1fra = team1fra;
	}

	public String getTeam1logo() {
		return team1logo;
	}

	public void setTeam1logo(String team1logo) {
		this.team1logo = team1logo;
	}

	public String getTeam2() {
		return team2;
	}

	public void setTeam2(String team2) {
		this.team2 = team2;
	}

	public String getTeam2sup() {
		return team2sup;
	}

	public void setTeam2sup(String team2sup) {
		this.team2sup = team2sup;
	}

	public String getTeam2fra() {
		return team2fra;
	}

	public void setTeam2fra(String team2fra) {
		this.team2fra = team2fra;
	}

	public String getTeam2logo() {
		return team2logo;
	}

	public void setTeam2logo(String team2logo) {
		this.team2logo = team2logo;
	}

	/**
	 * Host is an inner class, not a static one, so creating one needs an enclosing LiveHead, as in
	 * outer.new Host(). Its hid and hint are ints that read 0 until set.
	 */
	public class Host {

		private int hid;
		private String hname;
		private String himg;
		private int hint;

		public void setHid(int hid) {
			this.hid = hid;
		}

		public int getHid() {
			return hid;
		}

		public void setHname(String hname) {
			this.hname = hname;
		}

		public String getHname() {
			return hname;
		}

		public void setHimg(String himg) {
			this.himg = himg;
		}

		public String getHimg() {
			return himg;
		}

		public void setHint(int hint) {
			this.hint = hint;
		}

		public int getHint() {
			return hint;
		}
	}

	/**
	 * Guest declares no fields, so entries in the guest list carry no data of their own.
	 */
	public class Guest {
	}
}
