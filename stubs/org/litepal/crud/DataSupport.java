// Replacement of LitePal's DataSupport: a small object store over SQLite. Each subclass gets a table named after the
// class, created on first use, with an "id" key and one column per non-static, non-transient field of a plain type.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

	private static final Set<String> tables = new HashSet<String>();
	private static SQLiteDatabase tablesDb;

	private long baseObjId;

	public boolean save() {
		SQLiteDatabase db = database(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(getClass())) {
				put(values, f.getName(), f.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// A row deleted since this object was read or saved is written again under the same id.
		if (baseObjId > 0) {
			values.put("id", baseObjId);
		}
		long id = db.insertWithOnConflict(getClass().getSimpleName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (id == -1) {
			return false;
		}
		baseObjId = id;
		setIdField(this, id);
		return true;
	}

	public static <T extends DataSupport> void saveAll(Collection<T> collection) {
		if (collection.isEmpty()) {
			return;
		}
		SQLiteDatabase db = database(collection.iterator().next().getClass());
		db.beginTransaction();
		try {
			for (T t : collection) {
				t.save();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static <T> T findFirst(Class<T> modelClass) {
		List<T> list = query(modelClass, new String[0], "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, new String[0], null);
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return database(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return database(modelClass).update(modelClass.getSimpleName(), values, clause(conditions), args(conditions));
	}

	static <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = database(modelClass).query(modelClass.getSimpleName(), null, clause(conditions), args(conditions),
				null, null, "id", limit);
		try {
			Constructor<T> ctor = modelClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			List<Field> fields = fields(modelClass);
			while (c.moveToNext()) {
				T t = ctor.newInstance();
				for (Field f : fields) {
					read(c, c.getColumnIndexOrThrow(f.getName()), f, t);
				}
				long id = c.getLong(c.getColumnIndexOrThrow("id"));
				((DataSupport) t).baseObjId = id;
				setIdField(t, id);
				list.add(t);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static String clause(String[] conditions) {
		return conditions.length > 0 ? conditions[0] : null;
	}

	private static String[] args(String[] conditions) {
		if (conditions.length < 2) {
			return null;
		}
		String[] args = new String[conditions.length - 1];
		System.arraycopy(conditions, 1, args, 0, args.length);
		return args;
	}

	/** The database with the class's table made or widened to the class's fields. */
	private static synchronized SQLiteDatabase database(Class<?> modelClass) {
		SQLiteDatabase db = Connector.getWritableDatabase();
		if (db != tablesDb) {
			tables.clear();
			tablesDb = db;
		}
		String table = modelClass.getSimpleName();
		if (tables.add(table)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT)");
			Set<String> columns = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
			try {
				while (c.moveToNext()) {
					columns.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
				}
			} finally {
				c.close();
			}
			for (Field f : fields(modelClass)) {
				if (!columns.contains(f.getName().toLowerCase())) {
					db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + f.getName() + "\" " + sqlType(f.getType()));
				}
			}
		}
		return db;
	}

	/** The stored fields: declared from the class up to DataSupport, of a type with a column form; "id" is the key. */
	private static List<Field> fields(Class<?> modelClass) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = modelClass; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				// Fields of any other type, such as links to other models, get no column here,
				// while LitePal stores such associations.
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
						&& sqlType(f.getType()) != null && !f.getName().equalsIgnoreCase("id")) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		return null;
	}

	private static void put(ContentValues values, String name, Object v) {
		if (v == null) {
			values.putNull(name);
		} else if (v instanceof Boolean) {
			values.put(name, (Boolean) v ? 1 : 0);
		} else if (v instanceof Date) {
			values.put(name, ((Date) v).getTime());
		} else if (v instanceof Float || v instanceof Double) {
			values.put(name, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(name, ((Number) v).longValue());
		} else {
			values.put(name, v.toString());
		}
	}

	private static void read(Cursor c, int i, Field f, Object o) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				f.set(o, null);
			}
		} else if (t == String.class) {
			f.set(o, c.getString(i));
		} else if (t == int.class || t == Integer.class) {
			f.set(o, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(o, c.getLong(i));
		} else if (t == short.class || t == Short.class) {
			f.set(o, c.getShort(i));
		} else if (t == float.class || t == Float.class) {
			f.set(o, c.getFloat(i));
		} else if (t == double.class || t == Double.class) {
			f.set(o, c.getDouble(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(o, c.getInt(i) != 0);
		} else {
			f.set(o, new Date(c.getLong(i)));
		}
	}

	/** An entity's own int or long "id" field mirrors the row id. */
	private static void setIdField(Object o, long id) {
		for (Class<?> k = o.getClass(); k != DataSupport.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
					try {
						f.setAccessible(true);
						if (f.getType() == long.class || f.getType() == Long.class) {
							f.set(o, id);
						} else if (f.getType() == int.class || f.getType() == Integer.class) {
							f.set(o, (int) id);
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
					return;
				}
			}
		}
	}
}
