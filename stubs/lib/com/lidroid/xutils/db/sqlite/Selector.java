// Stand-in for xUtils' Selector: an entity class and the conditions of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;

public class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final ArrayList<Object> args = new ArrayList<Object>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Here where only adds one more condition, just as and does, while xUtils' where replaces any
	 * condition set before.
	 */
	public Selector where(String columnName, String op, Object value) {
		return add(columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		return add(columnName, op, value);
	}

	private Selector add(String column, String op, Object value) {
		where.append(where.length() == 0 ? " WHERE " : " AND ").append('"').append(column).append("\" ");
		if (value == null)
			where.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		else {
			where.append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** " WHERE ..." with a ? for each value, or "". */
	public String getWhere() {
		return where.toString();
	}

	public Object[] getWhereArgs() {
		return args.toArray();
	}
}
