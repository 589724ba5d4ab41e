/*
 * Models one news item as the lists and detail pages pass it around: text fields for the id,
 * title, links, pictures, description, date and routing codes, plus a comment flag, a position and
 * a list of Atlas images. Every member is a plain field with a getter and a setter, so nothing is
 * checked or derived here. Huodong extends it with a cache key and a status, so any field added
 * here is also carried by each Huodong.
 */
package com.ralnoro.sprb.model;

import java.util.List;

/**
 * One news item; label tells the page that opens it ("1" atlas, "2" topic, "3" live, "4" video).
 */
public class News {

	private String id;
	private String title;
	private String link;
	private String share_url;
	private String pic;
	/**
	 * A separate string from pic and from imgs; this class does not keep the three in step.
	 */
	private String pics;
	private String des;
	private String dat;
	/**
	 * A string code; values other than those the class comment lists are given no meaning here.
	 */
	private String label;
	private String keys;
	private String ali_url;
	private String category;
	private String type;
	/**
	 * A primitive, so it reads false until set; the getter is isIscomment.
	 */
	private boolean iscomment;
	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int postion;
	/**
	 * Null until set, so check it before iterating.
	 */
	private List<Atlas> imgs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDat() {
		return dat;
	}

	public void setDat(String dat) {
		this.dat = dat;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getAli_url() {
		return ali_url;
	}

	public void setAli_url(String ali_url) {
		this.ali_url = ali_url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIscomment() {
		return iscomment;
	}

	public void setIscomment(boolean iscomment) {
		this.iscomment = iscomment;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public List<Atlas> getImgs() {
		return imgs;
	}

	public void setImgs(List<Atlas> imgs) {
		this.imgs = imgs;
	}
}
