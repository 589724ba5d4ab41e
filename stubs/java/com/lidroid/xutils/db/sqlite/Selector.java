/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: Selector.from(Class).where(column, op, value | WhereBuilder)
 * .and(column, op, value).orderBy(column), run by DbUtils.findAll(Selector).
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class Selector {

	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final List<String> orderBy = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		if (entityType == null) {
			throw new IllegalArgumentException("entityType may not be null");
		}
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			return where(columnName, op, value);
		}
		whereBuilder.and(columnName, op, value);
		return this;
	}

	/** Ascending order by the column; later calls add further keys. */
	public Selector orderBy(String columnName) {
		// Unlike xUtils, the name must be a plain identifier, and there is no descending variant.
		if (columnName == null || !IDENTIFIER.matcher(columnName).matches()) {
			throw new IllegalArgumentException("not a column name: " + columnName);
		}
		orderBy.add(columnName);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** May be null (no condition). */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	public List<String> getOrderByColumns() {
		return Collections.unmodifiableList(orderBy);
	}
}
