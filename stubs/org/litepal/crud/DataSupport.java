// Stand-in for the LitePal ORM (org.litepal.crud.DataSupport): base of the local models. Each model class
// is a table in LitePal's SQLite database (see org.litepal.LitePal), named by its lower-case simple class
// name, with an "id" primary key (autoincrement; copied into a model field named "id" on save and find)
// and one column per non-static field declared below DataSupport, named as the field: String as TEXT;
// int, long, short, boolean (0/1) and java.util.Date (milliseconds) as INTEGER; double and float as REAL;
// other types are not stored. Conditions are SQL with '?' arguments: {"key = ? and x > ?", "a", "1"}.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class DataSupport {
	private long baseObjId;

	/** Inserts this model (or updates its row when it was saved or found before); false on failure. */
	public synchronized boolean save() {
		// Only IllegalAccessException becomes false here, so an exception from db(), such as the
		// IllegalStateException when LitePal.initialize was not called, escapes, unlike LitePal,
		// whose save() returns false on any exception.
		try {
			SQLiteDatabase db = db(getClass());
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field f : columns(getClass())) {
				if (f.getName().equalsIgnoreCase("id")) {
					idField = f;
				} else {
					put(values, f.getName(), f.get(this));
				}
			}
			String table = table(getClass());
			if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
				return true;
			}
			long id = db.insert(table, null, values);
			if (id < 0) {
				return false;
			}
			baseObjId = id;
			if (idField != null) {
				setNumber(idField, this, id);
			}
			return true;
		} catch (IllegalAccessException e) {
			return false;
		}
	}

	public static <T extends DataSupport> void saveAll(Collection<T> models) {
		if (models == null || models.isEmpty()) {
			return;
		}
		SQLiteDatabase db = db(models.iterator().next().getClass());
		db.beginTransaction();
		try {
			for (T model : models) {
				// A model whose save() returns false is skipped and the transaction is still
				// committed, unlike LitePal, whose saveAll throws a DataSupportException when
				// saving fails.
				model.save();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return db(modelClass).delete(table(modelClass), clause(conditions, "1"), args(conditions));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return db(modelClass).update(table(modelClass), values, clause(conditions, null), args(conditions));
	}

	public static boolean isExist(Class<?> modelClass, String... conditions) {
		return !where(conditions).limit(1).find(modelClass).isEmpty();
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery().where(conditions);
	}

	public static ClusterQuery order(String column) {
		return new ClusterQuery().order(column);
	}

	public static ClusterQuery limit(int value) {
		return new ClusterQuery().limit(value);
	}

	public static ClusterQuery offset(int value) {
		return new ClusterQuery().offset(value);
	}

	/* ---- shared with ClusterQuery ---- */

	static String table(Class<?> c) {
		return c.getSimpleName().toLowerCase(Locale.US);
	}

	static SQLiteDatabase db(Class<?> c) {
		// CREATE TABLE IF NOT EXISTS leaves a table already in litepal.db with its old columns, so
		// a newly added field gets none, unlike LitePal, which upgrades tables by the version in
		// litepal.xml.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(c))
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(c)) {
			if (!f.getName().equalsIgnoreCase("id")) {
				Class<?> t = f.getType();
				String type = t == String.class ? "TEXT"
						: (t == double.class || t == Double.class || t == float.class || t == Float.class) ? "REAL" : "INTEGER";
				sql.append(", ").append(f.getName()).append(' ').append(type);
			}
		}
		return LitePal.getDatabase(table(c), sql.append(')').toString());
	}

	static String clause(String[] conditions, String none) {
		return conditions != null && conditions.length > 0 && conditions[0] != null ? conditions[0] : none;
	}

	static String[] args(String[] conditions) {
		return conditions != null && conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
	}

	static <T> T fromCursor(Cursor cursor, Class<T> c) throws Exception {
		Constructor<T> ctor = c.getDeclaredConstructor();
		ctor.setAccessible(true);
		T model = ctor.newInstance();
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
		((DataSupport) model).baseObjId = id;
		for (Field f : columns(c)) {
			int i = cursor.getColumnIndex(f.getName().equalsIgnoreCase("id") ? "id" : f.getName());
			if (i < 0 || cursor.isNull(i)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(model, cursor.getString(i));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(model, cursor.getInt(i) != 0);
			} else if (t == double.class || t == Double.class) {
				f.set(model, cursor.getDouble(i));
			} else if (t == float.class || t == Float.class) {
				f.set(model, cursor.getFloat(i));
			} else if (t == Date.class) {
				f.set(model, new Date(cursor.getLong(i)));
			} else {
				setNumber(f, model, cursor.getLong(i));
			}
		}
		return model;
	}

	private static List<Field> columns(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				Class<?> t = f.getType();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
						&& (t.isPrimitive() && t != char.class && t != byte.class || t == String.class || t == Date.class
						|| t == Integer.class || t == Long.class || t == Short.class || t == Boolean.class
						|| t == Double.class || t == Float.class)) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static void setNumber(Field f, Object model, long value) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(model, (int) value);
		} else if (t == short.class || t == Short.class) {
			f.set(model, (short) value);
		} else {
			f.set(model, value);
		}
	}

	private static void put(ContentValues values, String name, Object v) {
		if (v == null) {
			values.putNull(name);
		} else if (v instanceof String) {
			values.put(name, (String) v);
		} else if (v instanceof Boolean) {
			values.put(name, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Date) {
			values.put(name, ((Date) v).getTime());
		} else if (v instanceof Double || v instanceof Float) {
			values.put(name, ((Number) v).doubleValue());
		} else {
			values.put(name, ((Number) v).longValue());
		}
	}
}
