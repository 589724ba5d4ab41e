/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: the checked exception of every DbUtils operation.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable.getMessage(), throwable);
	}

	public DbException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
