/*
 * Holds one article comment: its ids, author, date, content, approval state, parent and user_head.
 * Every field is stored as a String and exposed through plain getters and setters, with no parsing
 * or checks.
 */
package com.ralnoro.sprb.model;

/**
 * One comment on an article.
 */
public class Comment {

	/**
	 * The ids are strings, so two of them must be compared with equals, not ==.
	 */
	private String comment_ID;
	private String comment_post_ID;
	private String comment_author;
	/**
	 * The date is kept as text; no format is applied or checked here.
	 */
	private String comment_date;
	private String comment_content;
	private String user_id;
	/**
	 * The approval state is a String, not a boolean, and no value is checked here.
	 */
	private String comment_approved;
	private String comment_author_email;
	/**
	 * The parent is kept as the raw string; nothing here turns it into a number or links comments
	 * into threads.
	 */
	private String comment_parent;
	private String user_head;

	public String getComment_ID() {
		return comment_ID;
	}

	public void setComment_ID(String comment_ID) {
		this.comment_ID = comment_ID;
	}

	public String getComment_post_ID() {
		return comment_post_ID;
	}

	public void setComment_post_ID(String comment_post_ID) {
		this.comment_post_ID = comment_post_ID;
	}

	public String getComment_author() {
		return comment_author;
	}

	public void setComment_author(String comment_author) {
		this.comment_author = comment_author;
	}

	public String getComment_date() {
		return comment_date;
	}

	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getComment_approved() {
		return comment_approved;
	}

	public void setComment_approved(String comment_approved) {
		this.comment_approved = comment_approved;
	}

	public String getComment_author_email() {
		return comment_author_email;
	}

	public void setComment_author_email(String comment_author_email) {
		this.comment_author_email = comment_author_email;
	}

	public String getComment_parent() {
		return comment_parent;
	}

	public void setComment_parent(String comment_parent) {
		this.comment_parent = comment_parent;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}
}
