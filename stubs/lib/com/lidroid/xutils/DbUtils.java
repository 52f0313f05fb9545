// Stand-in for xUtils' DbUtils: stores entities in Android SQLite, a table per class and a column per field.
package com.lidroid.xutils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final HashMap<String, DbUtils> DAOS = new HashMap<String, DbUtils>();
	private static final HashMap<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();
	private static final List<Class<?>> INTEGERS = Arrays.<Class<?>> asList(int.class, Integer.class, long.class,
			Long.class, short.class, Short.class, byte.class, Byte.class, boolean.class, Boolean.class);
	private static final List<Class<?>> SIMPLE = Arrays.<Class<?>> asList(float.class, Float.class, double.class,
			Double.class, char.class, Character.class, String.class, byte[].class);

	private final String path;
	private final SQLiteDatabase db;
	private final HashSet<Class<?>> created = new HashSet<Class<?>>();
	private boolean debug;

	private DbUtils(String path) {
		this.path = path;
		new File(path).getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	private static synchronized DbUtils get(File file) {
		DbUtils dao = DAOS.get(file.getPath());
		if (dao == null)
			DAOS.put(file.getPath(), dao = new DbUtils(file.getPath()));
		return dao;
	}

	public static DbUtils create(Context context) {
		return get(context.getDatabasePath("xUtils.db"));
	}

	public static DbUtils create(Context context, String dbDir, String dbName) {
		return get(new File(dbDir, dbName));
	}

	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
		DbUtils dao = get(context.getDatabasePath(dbName));
		synchronized (dao) {
			int old = dao.db.getVersion();
			if (old != dbVersion) {
				if (old != 0 && dbUpgradeListener != null)
					dbUpgradeListener.onUpgrade(dao, old, dbVersion);
				else if (old != 0)
					try {
						dao.dropDb();
					} catch (DbException e) {
						Log.e("DbUtils", "dropDb", e);
					}
				dao.db.setVersion(dbVersion);
			}
		}
		return dao;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** Each call here is one statement, so a transaction would change nothing. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		return this;
	}

	public synchronized void save(Object entity) throws DbException {
		Table t = table(entity.getClass());
		ArrayList<Field> cols = new ArrayList<Field>(t.columns);
		if (t.autoId)
			cols.remove(t.id);
		long rowId = exec("INSERT INTO " + t.name + " (" + names(cols, "") + ") VALUES (" + names(cols, "?") + ")",
				values(entity, cols), true);
		if (t.autoId)
			set(t.id, entity, t.id.getType() == int.class || t.id.getType() == Integer.class ? (Object) (int) rowId : rowId);
	}

	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Table t = table(entity.getClass());
		Object id = value(t.id, entity);
		if (!t.autoId)
			exec("INSERT OR REPLACE INTO " + t.name + " (" + names(t.columns, "") + ") VALUES ("
					+ names(t.columns, "?") + ")", values(entity, t.columns), true);
		else if (id == null || ((Number) id).longValue() == 0)
			save(entity);
		else
			update(entity);
	}

	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		Table t = table(entity.getClass());
		ArrayList<Field> cols = new ArrayList<Field>();
		StringBuilder set = new StringBuilder();
		for (Field f : t.columns)
			if (f != t.id && (updateColumnNames.length == 0 || Arrays.asList(updateColumnNames).contains(f.getName()))) {
				cols.add(f);
				set.append(set.length() == 0 ? "\"" : ",\"").append(f.getName()).append("\"=?");
			}
		if (cols.isEmpty())
			return;
		cols.add(t.id);
		exec("UPDATE " + t.name + " SET " + set + " WHERE \"" + t.id.getName() + "\"=?", values(entity, cols), false);
	}

	public synchronized void delete(Object entity) throws DbException {
		Table t = table(entity.getClass());
		exec("DELETE FROM " + t.name + " WHERE \"" + t.id.getName() + "\"=?", new Object[] { value(t.id, entity) }, false);
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		exec("DELETE FROM " + table(entityType).name, new Object[0], false);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		return findFirst(Selector.from(entityType).where(table(entityType).id.getName(), "=", idValue));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> List<T> query(Selector selector, String limit) throws DbException {
		Table t = table(selector.getEntityType());
		Object[] args = selector.getWhereArgs();
		String[] sargs = new String[args.length];
		for (int i = 0; i < args.length; i++)
			sargs[i] = String.valueOf(toDb(args[i]));
		String sql = "SELECT * FROM " + t.name + selector.getWhere() + limit;
		if (debug)
			Log.d("DbUtils", sql);
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, sargs);
			Constructor<?> make = selector.getEntityType().getDeclaredConstructor();
			make.setAccessible(true);
			while (c.moveToNext()) {
				Object entity = make.newInstance();
				for (Field f : t.columns) {
					// Columns are always looked up by field name. xUtils's DbUtils takes a
					// different column name from a @Column annotation, which this stub does not
					// read.
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i))
						f.set(entity, fromDb(c, i, f.getType()));
				}
				list.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	public synchronized void dropDb() throws DbException {
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		for (String name : names)
			exec("DROP TABLE \"" + name + "\"", new Object[0], false);
		created.clear();
	}

	public void close() {
		synchronized (DbUtils.class) {
			DAOS.remove(path);
		}
		db.close();
	}

	// ------------------------------------------------------------ tables and values
	private static final class Table {
		String name;
		Field id;
		boolean autoId;
		final ArrayList<Field> columns = new ArrayList<Field>();
	}

	private synchronized Table table(Class<?> type) throws DbException {
		Table t;
		synchronized (TABLES) {
			t = TABLES.get(type);
			if (t == null) {
				t = new Table();
				// The table name is always the class name with dots turned into underscores.
				// xUtils's DbUtils uses the name given in a @Table annotation when the class has
				// one, which this stub does not read.
				t.name = "\"" + type.getName().replace('.', '_') + "\"";
				HashSet<String> seen = new HashSet<String>();
				for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
					for (Field f : c.getDeclaredFields()) {
						int m = f.getModifiers();
						Class<?> ft = f.getType();
						if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Transient.class)
								|| !(INTEGERS.contains(ft) || SIMPLE.contains(ft) || ft.isEnum() || ft == Date.class) || !seen.add(f.getName()))
							continue;
						f.setAccessible(true);
						t.columns.add(f);
						if (f.isAnnotationPresent(Id.class) || t.id == null && (f.getName().equals("id") || f.getName().equals("_id")))
							t.id = f;
					}
				if (t.id == null)
					throw new DbException("no id column in " + type.getName());
				Class<?> it = t.id.getType();
				t.autoId = it == int.class || it == Integer.class || it == long.class || it == Long.class;
				TABLES.put(type, t);
			}
		}
		if (created.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + t.name + " (");
			for (Field f : t.columns) {
				Class<?> ft = f.getType();
				sql.append('"').append(f.getName()).append("\" ").append(INTEGERS.contains(ft) || ft == Date.class ? "INTEGER"
						: ft == float.class || ft == Float.class || ft == double.class || ft == Double.class ? "REAL"
						: ft == byte[].class ? "BLOB" : "TEXT");
				sql.append(f == t.id ? (t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY") : "").append(',');
			}
			sql.setCharAt(sql.length() - 1, ')');
			exec(sql.toString(), new Object[0], false);
		}
		return t;
	}

	private long exec(String sql, Object[] args, boolean insert) throws DbException {
		if (debug)
			Log.d("DbUtils", sql);
		try {
			SQLiteStatement st = db.compileStatement(sql);
			try {
				for (int i = 0; i < args.length; i++) {
					Object v = toDb(args[i]);
					if (v == null)
						st.bindNull(i + 1);
					else if (v instanceof Float || v instanceof Double)
						st.bindDouble(i + 1, ((Number) v).doubleValue());
					else if (v instanceof Number)
						st.bindLong(i + 1, ((Number) v).longValue());
					else if (v instanceof byte[])
						st.bindBlob(i + 1, (byte[]) v);
					else
						st.bindString(i + 1, v.toString());
				}
				if (insert)
					return st.executeInsert();
				st.execute();
				return 0;
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static String names(List<Field> cols, String mark) {
		StringBuilder sb = new StringBuilder();
		for (Field f : cols)
			sb.append(sb.length() == 0 ? "" : ",").append(mark.length() > 0 ? mark : "\"" + f.getName() + "\"");
		return sb.toString();
	}

	private static Object[] values(Object entity, List<Field> cols) throws DbException {
		Object[] v = new Object[cols.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = value(cols.get(i), entity);
		return v;
	}

	private static Object value(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void set(Field f, Object entity, Object v) throws DbException {
		try {
			f.set(entity, v);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Object toDb(Object v) {
		if (v instanceof Boolean)
			return (Boolean) v ? 1L : 0L;
		if (v instanceof Enum)
			return ((Enum<?>) v).name();
		if (v instanceof Date)
			return ((Date) v).getTime();
		return v;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromDb(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == short.class || t == Short.class)
			return c.getShort(i);
		if (t == byte.class || t == Byte.class)
			return (byte) c.getInt(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(i) == 1;
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		if (t == double.class || t == Double.class)
			return c.getDouble(i);
		if (t == char.class || t == Character.class)
			return c.getString(i).charAt(0);
		if (t == byte[].class)
			return c.getBlob(i);
		if (t == Date.class)
			return new Date(c.getLong(i));
		if (t.isEnum())
			return Enum.valueOf((Class<Enum>) t, c.getString(i));
		return c.getString(i);
	}
}
