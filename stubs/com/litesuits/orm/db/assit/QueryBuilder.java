// Stand-in for the QueryBuilder of an outside ORM library that no registry serves.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a WHERE clause over the bean's columns (field names) with its values as bind
 * arguments, and an ORDER BY; LiteOrm.query(QueryBuilder) runs it.
 */
public class QueryBuilder<T> {
	private final Class<T> queryClass;
	private final StringBuilder where = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();
	private String orderBy;

	public QueryBuilder(Class<T> queryClass) {
		this.queryClass = queryClass;
	}

	public QueryBuilder<T> whereEquals(String column, Object value) {
		where.append(column).append("=?");
		whereArgs.add(toArg(value));
		return this;
	}

	public QueryBuilder<T> whereAppendAnd() {
		where.append(" AND ");
		return this;
	}

	public QueryBuilder<T> appendOrderDescBy(String column) {
		orderBy = orderBy == null ? column + " DESC" : orderBy + ", " + column + " DESC";
		return this;
	}

	public Class<T> getQueryClass() {
		return queryClass;
	}

	/** The WHERE clause without the keyword, or null when there is none. */
	public String getWhereClause() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getWhereArgs() {
		return whereArgs.toArray(new String[whereArgs.size()]);
	}

	public String getOrderBy() {
		return orderBy;
	}

	/** Booleans are stored as 1/0, so they are bound the same way. */
	private static String toArg(Object value) {
		if (value instanceof Boolean)
			return ((Boolean) value) ? "1" : "0";
		return value == null ? null : String.valueOf(value);
	}
}
