/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: WhereBuilder.b(column, op, value).and(column, op, value), used by
 * DbUtils.delete(Class, WhereBuilder) and Selector.where(WhereBuilder). Values are never written
 * into the SQL: each becomes a "?" bound by DbUtils.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class WhereBuilder {

	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final Map<String, String> OPERATORS = new HashMap<String, String>();

	static {
		// Unlike xUtils, which also accepts in, not in, between and not between, any operator
		// outside this map throws IllegalArgumentException.
		for (String op : Arrays.asList("=", "<>", "<", "<=", ">", ">=", "IS", "IS NOT", "LIKE", "NOT LIKE")) {
			OPERATORS.put(op, op);
		}
		OPERATORS.put("==", "=");
		OPERATORS.put("!=", "<>");
	}

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> bindArgs = new ArrayList<Object>();
	private final List<String> columnNames = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** The first condition: {@code columnName op value}; op is one of = == != <> < <= > >= is, is not, like, not like. */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder wb = new WhereBuilder();
		wb.append(null, columnName, op, value);
		return wb;
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		append("AND", columnName, op, value);
		return this;
	}

	private void append(String conj, String columnName, String op, Object value) {
		if (columnName == null || !IDENTIFIER.matcher(columnName).matches()) {
			throw new IllegalArgumentException("not a column name: " + columnName);
		}
		String sqlOp = OPERATORS.get(op == null ? "" : op.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT));
		if (sqlOp == null) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		if (sql.length() > 0) {
			sql.append(' ').append(conj == null ? "AND" : conj).append(' ');
		}
		columnNames.add(columnName);
		sql.append('"').append(columnName).append('"');
		Object dbValue = toDbValue(value);
		if (dbValue == null) {
			if ("=".equals(sqlOp) || "IS".equals(sqlOp)) {
				sql.append(" IS NULL");
			} else if ("<>".equals(sqlOp) || "IS NOT".equals(sqlOp)) {
				sql.append(" IS NOT NULL");
			} else {
				throw new IllegalArgumentException("null value with operator " + op);
			}
			return;
		}
		sql.append(' ').append(sqlOp).append(" ?");
		bindArgs.add(dbValue);
	}

	/**
	 * The value as SQLite stores it: Long for integers, booleans (1/0) and dates (milliseconds),
	 * Double for floating point, null, or the text of anything else.
	 */
	public static Object toDbValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return ((Number) value).longValue();
		}
		if (value instanceof Double || value instanceof Float) {
			return ((Number) value).doubleValue();
		}
		return value.toString();
	}

	/** The condition with "?" placeholders and quoted column names (for DbUtils). */
	@Override
	public String toString() {
		return sql.toString();
	}

	/** The values of the placeholders, in order (for DbUtils). */
	public List<Object> getBindArgs() {
		return Collections.unmodifiableList(bindArgs);
	}

	/** The column names the condition refers to (for DbUtils). */
	public List<String> getColumnNames() {
		return Collections.unmodifiableList(columnNames);
	}
}
