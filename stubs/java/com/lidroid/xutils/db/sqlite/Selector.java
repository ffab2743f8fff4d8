// Stand-in for the database library's Selector: which entity table to read, with an optional condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private String where;
	private Object whereArg;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** One condition: column op value, e.g. where("id", "=", id). */
	public Selector where(String columnName, String op, Object value) {
		this.where = columnName + " " + op + " ?";
		this.whereArg = value;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The SELECT for a table name, with limit (0 = none). */
	public SqlInfo toSqlInfo(String tableName, int limit) {
		String sql = "SELECT * FROM " + tableName + (where == null ? "" : " WHERE " + where)
				+ (limit > 0 ? " LIMIT " + limit : "");
		return where == null ? new SqlInfo(sql) : new SqlInfo(sql, whereArg);
	}
}
