// Stand-in for the database library's DbUtils: a small entity mapper over Android's SQLite. An entity's table
// comes from @Table, its columns from @Column fields, its key from the @Id field; the table is created the first
// time the entity is used.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {

	/**
	 * Fixed database file name; xUtils' create(Context) without a name opens xUtils.db instead.
	 */
	static final String DB_NAME = "park.db";

	private static DbUtils instance;

	private final Context context;
	private final SQLiteDatabase database;
	private final Set<String> createdTables = new HashSet<String>();
	private boolean allowTransaction;

	private DbUtils(Context context) {
		this.context = context;
		this.database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/** The database of this application; one open database is shared by all callers. */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		// Only one instance is kept, and a different application context closes the old database,
		// while xUtils keeps one instance per database name.
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.database.close();
			}
			instance = new DbUtils(app);
		}
		return instance;
	}

	/** When true, each saveOrUpdate runs in its own transaction. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public Cursor execQuery(String sql) throws DbException {
		try {
			return database.rawQuery(sql, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
		try {
			return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrings());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(SqlInfo sqlInfo) throws DbException {
		try {
			database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** The first matching entity, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> found = find(selector, 1);
		return found.isEmpty() ? null : (T) found.get(0);
	}

	/** All matching entities (an empty list when none). */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// The table is created on first use, so no match gives an empty list here, while xUtils
		// returns null from findAll and findFirst while the entity's table does not exist.
		return (List<T>) find(selector, 0);
	}

	/** Inserts the entity, or replaces the row with the same @Id; a generated id is set back on the entity. */
	public void saveOrUpdate(Object entity) throws DbException {
		Mapping m = tableOf(entity.getClass());
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < m.fields.size(); i++) {
				Field f = m.fields.get(i);
				Object v = f.get(entity);
				if (f == m.idField && m.autoIncrement && (v == null || ((Number) v).longValue() == 0)) {
					continue;
				}
				put(values, m.columns.get(i), v);
			}
			// A row with the same key is replaced, which means deleted and inserted again, while
			// xUtils updates the existing row in place.
			long rowId = database.insertWithOnConflict(m.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1) {
				throw new DbException("cannot save into " + m.table);
			}
			if (m.autoIncrement && !values.containsKey(m.idColumn)) {
				if (m.idField.getType() == int.class || m.idField.getType() == Integer.class) {
					m.idField.set(entity, (int) rowId);
				} else {
					m.idField.set(entity, rowId);
				}
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} catch (IllegalAccessException | RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	private List<Object> find(Selector selector, int limit) throws DbException {
		Mapping m = tableOf(selector.getEntityType());
		List<Object> result = new ArrayList<Object>();
		Cursor c = execQuery(selector.toSqlInfo(m.table, limit));
		try {
			while (c.moveToNext()) {
				Object entity = selector.getEntityType().getDeclaredConstructor().newInstance();
				for (int i = 0; i < m.fields.size(); i++) {
					int col = c.getColumnIndex(m.columns.get(i));
					if (col >= 0 && !c.isNull(col)) {
						m.fields.get(i).set(entity, read(c, col, m.fields.get(i).getType()));
					}
				}
				result.add(entity);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		} finally {
			c.close();
		}
		return result;
	}

	/** The mapping of an entity class; creates its table once. */
	private Mapping tableOf(Class<?> type) throws DbException {
		Mapping m = new Mapping(type);
		if (!createdTables.contains(m.table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(m.table).append(" (");
			for (int i = 0; i < m.fields.size(); i++) {
				Field f = m.fields.get(i);
				sql.append(i == 0 ? "" : ", ").append(m.columns.get(i)).append(' ').append(sqlType(f.getType()));
				if (f == m.idField) {
					sql.append(m.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			try {
				database.execSQL(sql.append(')').toString());
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
			createdTables.add(m.table);
		}
		return m;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class || t == short.class || t == Short.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static void put(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof Boolean) {
			values.put(column, (Boolean) v ? 1 : 0);
		} else if (v instanceof Integer || v instanceof Short) {
			values.put(column, ((Number) v).intValue());
		} else if (v instanceof Long) {
			values.put(column, (Long) v);
		} else if (v instanceof Float || v instanceof Double) {
			values.put(column, ((Number) v).doubleValue());
		} else {
			// Any other type, dates among them, is stored as the text of String.valueOf, while
			// xUtils converts such types with its column converters.
			values.put(column, String.valueOf(v));
		}
	}

	private static Object read(Cursor c, int col, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return c.getInt(col);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(col);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(col);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(col) != 0;
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(col);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(col);
		}
		return c.getString(col);
	}

	/** Table name, mapped fields with their column names, and the key of an entity class. */
	private static class Mapping {
		final String table;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		Field idField;
		String idColumn;
		boolean autoIncrement;

		Mapping(Class<?> type) throws DbException {
			Table t = type.getAnnotation(Table.class);
			table = t != null ? t.name() : type.getName().replace('.', '_');
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					Id id = f.getAnnotation(Id.class);
					Column col = f.getAnnotation(Column.class);
					// Only fields marked @Id or @Column are mapped, while xUtils maps every field
					// of a supported type unless it is marked @Transient.
					if (id == null && col == null) {
						continue;
					}
					String name = col != null ? col.column() : id.column().isEmpty() ? f.getName() : id.column();
					f.setAccessible(true);
					fields.add(f);
					columns.add(name);
					if (id != null) {
						idField = f;
						idColumn = name;
						Class<?> k = f.getType();
						autoIncrement = f.getAnnotation(NoAutoIncrement.class) == null
								&& (k == int.class || k == Integer.class || k == long.class || k == Long.class);
					}
				}
			}
			if (idField == null) {
				throw new DbException("no @Id in " + type.getName());
			}
		}
	}
}
