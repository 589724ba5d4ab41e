/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: DbUtils.create(...), save, saveAll, saveOrUpdate, update(entity, columns...),
 * delete(entity), delete(Class, WhereBuilder), deleteById, deleteAll, findById, findAll(Class) and
 * findAll(Selector).
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object store on android.database.sqlite.
 * <p>
 * A model class maps to the table named after the class (dots become underscores), one column per
 * non-static, non-transient field of the class and its superclasses whose type is String, int,
 * long, short, byte, boolean, double, float (or their wrappers) or java.util.Date; fields of other
 * types (lists, beans...) are not stored. The key is the {@code @Id} field (its column name, or the
 * field name), else the field named "id" or "_id". An int or long key is autoincrement: when it
 * is 0 (or null) on save, the row gets the next number and the field is set to it. Booleans are
 * stored as 1/0, dates as milliseconds.
 * <p>
 * The table is made on first use (and columns the class gained since are added). Every value
 * reaches SQLite as a bound parameter. Failures throw DbException.
 */
public class DbUtils {

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase database;
	private final File file;
	private final Set<String> readyTables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	private DbUtils(SQLiteDatabase database, File file) {
		this.database = database;
		this.file = file;
	}

	/** The database "xUtils.db" in the app's database folder. */
	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	/** The database {@code dbName} in the app's database folder. */
	public static DbUtils create(Context context, String dbName) {
		return open(context.getDatabasePath(dbName));
	}

	/** The database {@code dbName} in the folder {@code dbDir} (made when needed). */
	public static DbUtils create(Context context, String dbDir, String dbName) {
		return open(new File(dbDir, dbName));
	}

	/** One instance per database file while it stays open. */
	private static synchronized DbUtils open(File file) {
		String path = file.getAbsolutePath();
		DbUtils known = INSTANCES.get(path);
		if (known != null && known.database.isOpen() && known.file.exists()) {
			return known;
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		DbUtils created = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null), file);
		INSTANCES.put(path, created);
		return created;
	}

	// ---------------------------------------------------------------------------------------
	// writing

	/** Inserts the entity (an autoincrement key of 0 gets the new row's number). */
	public void save(Object entity) throws DbException {
		try {
			insert(entity, false);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw wrap(e);
		}
	}

	/** save for each entity, in one transaction. */
	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		inTransaction(() -> {
			for (Object entity : entities) {
				insert(entity, false);
			}
		});
	}

	/**
	 * Inserts the entity, or replaces the row with its key. An autoincrement key of 0 always
	 * inserts.
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			insert(entity, true);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw wrap(e);
		}
	}

	/** Writes the named columns (all but the key when none are named) to the row with the entity's key. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		try {
			TableInfo t = table(entity.getClass());
			Object id = t.id.read(entity);
			if (id == null) {
				throw new DbException("update: " + entity.getClass().getName() + " has no key value");
			}
			List<ColumnInfo> cols = new ArrayList<ColumnInfo>();
			if (updateColumnNames == null || updateColumnNames.length == 0) {
				for (ColumnInfo c : t.columns) {
					if (c != t.id) {
						cols.add(c);
					}
				}
			} else {
				for (String name : updateColumnNames) {
					cols.add(t.column(name));
				}
			}
			if (cols.isEmpty()) {
				return;
			}
			StringBuilder sql = new StringBuilder("UPDATE ").append(q(t.name)).append(" SET ");
			List<Object> args = new ArrayList<Object>();
			for (int i = 0; i < cols.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(q(cols.get(i).name)).append(" = ?");
				args.add(cols.get(i).read(entity));
			}
			sql.append(" WHERE ").append(q(t.id.name)).append(" = ?");
			args.add(id);
			execute(sql.toString(), args);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw wrap(e);
		}
	}

	/** Deletes the row with the entity's key. */
	public void delete(Object entity) throws DbException {
		try {
			TableInfo t = table(entity.getClass());
			Object id = t.id.read(entity);
			if (id == null) {
				throw new DbException("delete: " + entity.getClass().getName() + " has no key value");
			}
			execute("DELETE FROM " + q(t.name) + " WHERE " + q(t.id.name) + " = ?", Collections.singletonList(id));
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw wrap(e);
		}
	}

	/** Deletes the rows that match; a null condition deletes every row. */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			TableInfo t = table(entityType);
			List<Object> args = new ArrayList<Object>();
			execute("DELETE FROM " + q(t.name) + where(t, whereBuilder, args), args);
		} catch (RuntimeException e) {
			throw wrap(e);
		}
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		try {
			TableInfo t = table(entityType);
			execute("DELETE FROM " + q(t.name) + " WHERE " + q(t.id.name) + " = ?",
					Collections.singletonList(WhereBuilder.toDbValue(idValue)));
		} catch (RuntimeException e) {
			throw wrap(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	// ---------------------------------------------------------------------------------------
	// reading

	/** The entity with this key, or null. */
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		try {
			TableInfo t = table(entityType);
			List<T> found = query(entityType, t, "SELECT * FROM " + q(t.name) + " WHERE " + q(t.id.name)
					+ " = ? LIMIT 1", Collections.singletonList(WhereBuilder.toDbValue(idValue)));
			return found.isEmpty() ? null : found.get(0);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw wrap(e);
		}
	}

	/** Every row of the class's table (an empty list when there is none). */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The rows the selector matches, in its order (an empty list when there is none). */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// A table that does not exist yet is made here, and the result is an empty list; xUtils
		// returns null when the table does not exist.
		try {
			Class<T> type = (Class<T>) selector.getEntityType();
			TableInfo t = table(type);
			List<Object> args = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(q(t.name))
					.append(where(t, selector.getWhereBuilder(), args));
			List<String> order = selector.getOrderByColumns();
			for (int i = 0; i < order.size(); i++) {
				sql.append(i == 0 ? " ORDER BY " : ", ").append(q(t.column(order.get(i)).name));
			}
			return query(type, t, sql.toString(), args);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw wrap(e);
		}
	}

	// ---------------------------------------------------------------------------------------
	// SQL

	private void insert(Object entity, boolean replace) throws DbException, ReflectiveOperationException {
		if (entity == null) {
			throw new DbException("cannot save null");
		}
		TableInfo t = table(entity.getClass());
		Object id = t.id.read(entity);
		boolean generateId = t.autoIncrement && (id == null || ((Long) id) == 0L);
		List<ColumnInfo> cols = new ArrayList<ColumnInfo>();
		List<Object> args = new ArrayList<Object>();
		for (ColumnInfo c : t.columns) {
			if (c == t.id && generateId) {
				continue;
			}
			cols.add(c);
			args.add(c.read(entity));
		}
		StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ").append(q(t.name));
		if (cols.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			StringBuilder marks = new StringBuilder();
			sql.append(" (");
			for (int i = 0; i < cols.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(q(cols.get(i).name));
				marks.append(i == 0 ? "?" : ", ?");
			}
			sql.append(") VALUES (").append(marks).append(')');
		}
		SQLiteStatement st = database.compileStatement(sql.toString());
		try {
			bind(st, args);
			long rowId = st.executeInsert();
			if (rowId == -1) {
				throw new DbException("insert into " + t.name + " failed");
			}
			if (generateId) {
				t.id.writeLong(entity, rowId);
			}
		} finally {
			st.close();
		}
	}

	private void execute(String sql, List<Object> args) {
		SQLiteStatement st = database.compileStatement(sql);
		try {
			bind(st, args);
			st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}

	private <T> List<T> query(Class<T> type, TableInfo t, String sql, final List<Object> args)
			throws ReflectiveOperationException {
		Cursor cursor = database.rawQueryWithFactory((db, masterQuery, editTable, query) -> {
			bind(query, args);
			return new SQLiteCursor(masterQuery, editTable, query);
		}, sql, null, t.name);
		try {
			List<T> result = new ArrayList<T>();
			int[] index = new int[t.columns.size()];
			for (int i = 0; i < index.length; i++) {
				index[i] = cursor.getColumnIndex(t.columns.get(i).name);
			}
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = ctor.newInstance();
				for (int i = 0; i < index.length; i++) {
					if (index[i] >= 0) {
						t.columns.get(i).write(entity, cursor, index[i]);
					}
				}
				result.add(entity);
			}
			return result;
		} finally {
			cursor.close();
		}
	}

	private static void bind(SQLiteProgram program, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object v = args.get(i);
			if (v == null) {
				program.bindNull(i + 1);
			} else if (v instanceof Long) {
				program.bindLong(i + 1, (Long) v);
			} else if (v instanceof Double) {
				program.bindDouble(i + 1, (Double) v);
			} else {
				program.bindString(i + 1, v.toString());
			}
		}
	}

	/** " WHERE ..." for the condition (its columns must belong to the table), or "". */
	private static String where(TableInfo t, WhereBuilder wb, List<Object> args) {
		if (wb == null || wb.toString().isEmpty()) {
			return "";
		}
		for (String name : wb.getColumnNames()) {
			t.column(name);
		}
		args.addAll(wb.getBindArgs());
		return " WHERE " + wb;
	}

	private interface Work {
		void run() throws DbException, ReflectiveOperationException;
	}

	private void inTransaction(Work work) throws DbException {
		try {
			database.beginTransaction();
			try {
				work.run();
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw wrap(e);
		}
	}

	private static DbException wrap(Exception e) {
		return e instanceof DbException ? (DbException) e : new DbException(e);
	}

	private static String q(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	// ---------------------------------------------------------------------------------------
	// mapping

	/** The class's table, made (or given its missing columns) on first use. */
	private TableInfo table(Class<?> type) throws DbException {
		TableInfo t = TABLES.get(type);
		if (t == null) {
			t = TableInfo.of(type);
			TABLES.put(type, t);
		}
		if (!readyTables.contains(t.name)) {
			synchronized (this) {
				if (!readyTables.contains(t.name)) {
					createTable(t);
					readyTables.add(t.name);
				}
			}
		}
		return t;
	}

	private void createTable(TableInfo t) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name)).append(" (");
		for (int i = 0; i < t.columns.size(); i++) {
			ColumnInfo c = t.columns.get(i);
			sql.append(i == 0 ? "" : ", ").append(q(c.name)).append(' ').append(c.kind.sqlType);
			if (c == t.id) {
				sql.append(t.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());

		Set<String> present = new HashSet<String>();
		Cursor cursor = database.rawQuery("PRAGMA table_info(" + q(t.name) + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				present.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
			}
		} finally {
			cursor.close();
		}
		for (ColumnInfo c : t.columns) {
			if (!present.contains(c.name.toLowerCase(Locale.ROOT))) {
				database.execSQL("ALTER TABLE " + q(t.name) + " ADD COLUMN " + q(c.name) + " " + c.kind.sqlType);
			}
		}
	}

	private enum Kind {
		STRING("TEXT"), INT("INTEGER"), LONG("INTEGER"), SHORT("INTEGER"), BYTE("INTEGER"), BOOLEAN("INTEGER"),
		DOUBLE("REAL"), FLOAT("REAL"), DATE("INTEGER");

		final String sqlType;

		Kind(String sqlType) {
			this.sqlType = sqlType;
		}

		static Kind of(Class<?> type) {
			if (type == String.class) {
				return STRING;
			} else if (type == int.class || type == Integer.class) {
				return INT;
			} else if (type == long.class || type == Long.class) {
				return LONG;
			} else if (type == short.class || type == Short.class) {
				return SHORT;
			} else if (type == byte.class || type == Byte.class) {
				return BYTE;
			} else if (type == boolean.class || type == Boolean.class) {
				return BOOLEAN;
			} else if (type == double.class || type == Double.class) {
				return DOUBLE;
			} else if (type == float.class || type == Float.class) {
				return FLOAT;
			} else if (type == Date.class) {
				return DATE;
			}
			// byte[], char and java.sql.Date fields give null here, so they are not stored; xUtils
			// maps those types to columns too.
			return null;
		}
	}

	private static final class ColumnInfo {
		final Field field;
		final String name;
		final Kind kind;

		ColumnInfo(Field field, String name, Kind kind) {
			this.field = field;
			this.name = name;
			this.kind = kind;
			field.setAccessible(true);
		}

		/** The field's value as SQLite stores it (see WhereBuilder.toDbValue). */
		Object read(Object entity) throws IllegalAccessException {
			return WhereBuilder.toDbValue(field.get(entity));
		}

		void writeLong(Object entity, long value) throws IllegalAccessException {
			if (kind == Kind.INT) {
				field.set(entity, (int) value);
			} else {
				field.set(entity, value);
			}
		}

		void write(Object entity, Cursor c, int i) throws IllegalAccessException {
			if (c.isNull(i)) {
				if (!field.getType().isPrimitive()) {
					field.set(entity, null);
				}
				return;
			}
			switch (kind) {
			case STRING:
				field.set(entity, c.getString(i));
				break;
			case INT:
				field.set(entity, c.getInt(i));
				break;
			case LONG:
				field.set(entity, c.getLong(i));
				break;
			case SHORT:
				field.set(entity, c.getShort(i));
				break;
			case BYTE:
				field.set(entity, (byte) c.getInt(i));
				break;
			case BOOLEAN:
				field.set(entity, c.getInt(i) != 0);
				break;
			case DOUBLE:
				field.set(entity, c.getDouble(i));
				break;
			case FLOAT:
				field.set(entity, c.getFloat(i));
				break;
			case DATE:
				field.set(entity, new Date(c.getLong(i)));
				break;
			default:
				throw new AssertionError(kind);
			}
		}
	}

	private static final class TableInfo {
		final String name;
		final List<ColumnInfo> columns;
		final ColumnInfo id;
		final boolean autoIncrement;
		final Map<String, ColumnInfo> byName = new HashMap<String, ColumnInfo>();

		private TableInfo(String name, List<ColumnInfo> columns, ColumnInfo id) {
			this.name = name;
			this.columns = columns;
			this.id = id;
			this.autoIncrement = id.kind == Kind.INT || id.kind == Kind.LONG;
			for (ColumnInfo c : columns) {
				byName.put(c.name.toLowerCase(Locale.ROOT), c);
			}
		}

		ColumnInfo column(String columnName) {
			ColumnInfo c = columnName == null ? null : byName.get(columnName.toLowerCase(Locale.ROOT));
			if (c == null) {
				throw new IllegalArgumentException("table " + name + " has no column " + columnName);
			}
			return c;
		}

		static TableInfo of(Class<?> type) throws DbException {
			Map<String, ColumnInfo> columns = new LinkedHashMap<String, ColumnInfo>();
			ColumnInfo annotatedId = null;
			List<Class<?>> chain = new ArrayList<Class<?>>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				chain.add(0, c);
			}
			for (Class<?> c : chain) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					Kind kind = Kind.of(f.getType());
					// Only the transient modifier is read here, and @Column is ignored; xUtils
					// skips fields marked @Transient and takes the column name from @Column.
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || kind == null) {
						continue;
					}
					Id id = f.getAnnotation(Id.class);
					String name = id != null && !id.column().isEmpty() ? id.column() : f.getName();
					ColumnInfo col = new ColumnInfo(f, name, kind);
					// a subclass field hides a superclass field of the same column name
					columns.put(name.toLowerCase(Locale.ROOT), col);
					if (id != null) {
						annotatedId = col;
					}
				}
			}
			ColumnInfo id = annotatedId;
			if (id == null) {
				id = columns.get("id");
				if (id == null || !(id.field.getName().equals("id"))) {
					id = columns.get("_id");
				}
			}
			if (id == null) {
				throw new DbException(type.getName() + " has no @Id field and no field named id");
			}
			// Always the class name with dots turned into underscores; xUtils takes the name from
			// @Table when the class carries one.
			return new TableInfo(type.getName().replace('.', '_'), new ArrayList<ColumnInfo>(columns.values()), id);
		}
	}
}
