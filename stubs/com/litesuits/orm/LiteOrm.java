// Stand-in for the LiteOrm database of an outside ORM library that no registry serves.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores beans in SQLite: one table per bean class, one column per non-static, non-transient
 * field of type String, boolean, int, long, float or double (boxed or not), named as the field.
 * The field marked @PrimaryKey identifies the row; a long or int key that is 0 gets the row id on
 * save.
 */
public class LiteOrm {
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private LiteOrm(Context context, String dbName) {
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static LiteOrm newSingleInstance(Context context, String dbName) {
		return new LiteOrm(context, dbName);
	}

	/** Inserts the bean, replacing any row with the same key; returns the row id. */
	public long save(Object entity) {
		String table = ensureTable(entity.getClass());
		Field key = key(entity.getClass());
		ContentValues values = toValues(entity);
		Long keyValue = isAutoKey(key) ? values.getAsLong(key.getName()) : null;
		boolean assign = isAutoKey(key) && (keyValue == null || keyValue == 0);
		if (assign)
			values.remove(key.getName());
		long rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (assign && rowId != -1) {
			try {
				if (key.getType() == int.class || key.getType() == Integer.class)
					key.set(entity, (int) rowId);
				else
					key.set(entity, rowId);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return rowId;
	}

	/** Writes every column of the row with the bean's key; returns the number of rows changed. */
	public int update(Object entity) {
		return update(entity, SQLiteDatabase.CONFLICT_NONE);
	}

	public int update(Object entity, ConflictAlgorithm conflictAlgorithm) {
		return update(entity, conflictAlgorithm.getSqliteCode());
	}

	private int update(Object entity, int conflict) {
		String table = ensureTable(entity.getClass());
		String key = key(entity.getClass()).getName();
		ContentValues values = toValues(entity);
		String keyValue = values.getAsString(key);
		values.remove(key);
		return db.updateWithOnConflict(table, values, key + "=?", new String[] { keyValue }, conflict);
	}

	public <T> ArrayList<T> query(Class<T> claxx) {
		return query(new QueryBuilder<T>(claxx));
	}

	public <T> ArrayList<T> query(QueryBuilder<T> qb) {
		Class<T> claxx = qb.getQueryClass();
		String table = ensureTable(claxx);
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db.query(table, null, qb.getWhereClause(), qb.getWhereArgs(), null, null, qb.getOrderBy());
		try {
			List<Field> fields = columns(claxx);
			Constructor<T> ctor = claxx.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T bean = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i))
						f.set(bean, read(c, i, f.getType()));
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public int deleteAll(Class<?> claxx) {
		return db.delete(ensureTable(claxx), null, null);
	}

	private synchronized String ensureTable(Class<?> claxx) {
		String table = claxx.getSimpleName();
		if (!tables.contains(claxx)) {
			Field key = key(claxx);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
			for (Field f : columns(claxx)) {
				sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
				if (f.equals(key))
					sql.append(isAutoKey(key) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				sql.append(", ");
			}
			sql.setLength(sql.length() - 2);
			db.execSQL(sql.append(')').toString());
			tables.add(claxx);
		}
		return table;
	}

	private static List<Field> columns(Class<?> claxx) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : claxx.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null)
				continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static Field key(Class<?> claxx) {
		for (Field f : columns(claxx)) {
			if (f.isAnnotationPresent(PrimaryKey.class))
				return f;
		}
		throw new IllegalArgumentException(claxx.getName() + " has no @PrimaryKey field");
	}

	private static boolean isAutoKey(Field key) {
		Class<?> t = key.getType();
		return t == long.class || t == Long.class || t == int.class || t == Integer.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == boolean.class || t == Boolean.class || t == int.class || t == Integer.class
				|| t == long.class || t == Long.class)
			return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		return null;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class)
			return c.getString(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getLong(i) != 0;
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		return c.getDouble(i);
	}

	private static ContentValues toValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null)
					values.putNull(name);
				else if (v instanceof String)
					values.put(name, (String) v);
				else if (v instanceof Boolean)
					values.put(name, ((Boolean) v) ? 1 : 0);
				else if (v instanceof Integer)
					values.put(name, (Integer) v);
				else if (v instanceof Long)
					values.put(name, (Long) v);
				else if (v instanceof Float)
					values.put(name, (Float) v);
				else
					values.put(name, (Double) v);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}
}
