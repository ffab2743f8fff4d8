// Stand-in for the database library's SqlInfo: one SQL statement with its bind arguments.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {

	private final String sql;
	private final Object[] bindArgs;

	/** bindArgs fill the statement's "?" in order (String, Integer, Long, ...). */
	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getBindArgs() {
		return bindArgs;
	}

	/** The bind arguments as text, for queries. */
	public String[] getBindArgsAsStrings() {
		String[] s = new String[bindArgs.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
		}
		return s;
	}
}
