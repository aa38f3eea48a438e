// Stand-in for xUtils 2's DbUtils (com.lidroid.xutils, not served by any registry): a small
// object store on android.database.sqlite. Each entity class is a table named after the class's
// simple name; its non-static fields not marked @Transient are the columns (numbers, booleans,
// strings, byte arrays); a field "id" (or "_id") of an int or long type is the auto-increment
// primary key. Tables are made on first write. Every value goes in as a bind argument. The member
// names (b, c, f, g, ...) are the ones the app's callers use.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DbUtils {
    /** Lock that callers hold around a group of reads or writes. */
    public static final ReentrantReadWriteLock i = new ReentrantReadWriteLock();

    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();

    private final SQLiteDatabase database;
    private final DaoConfig config;
    private boolean allowTransaction;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Sets the database file name. */
        public void f(String dbName) {
            if (dbName != null && !dbName.isEmpty()) {
                this.dbName = dbName;
            }
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener listener) {
            this.dbUpgradeListener = listener;
        }

        public String getDbName() {
            return dbName;
        }
    }

    private DbUtils(DaoConfig config) {
        this.config = config;
        this.database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * One instance per database file. Opening a file of another version runs the upgrade listener
     * (only when the file had a version before) and then stores the new version.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getPath();
        DbUtils db = INSTANCES.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(config);
            INSTANCES.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != config.dbVersion) {
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(db, oldVersion, config.dbVersion);
            }
            db.database.setVersion(config.dbVersion);
        }
        return db;
    }

    /** Whether group writes (saveAll, deleteAll, deleteAndSaveAll, updateAll) run in one transaction. */
    public DbUtils b(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DaoConfig getDaoConfig() {
        return config;
    }

    /** The open database. */
    public SQLiteDatabase v() {
        return database;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    // ---- tables ----

    private static String table(Class<?> type) {
        return type.getSimpleName();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            Class<?> t = f.getType();
            if (("id".equals(f.getName()) || "_id".equals(f.getName()))
                    && (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
                return f;
            }
        }
        return null;
    }

    public boolean tableIsExist(Class<?> type) {
        try (Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {table(type)})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    public void createTableIfNotExist(Class<?> type) {
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type)).append("\" (");
        boolean first = true;
        if (id == null) {
            sql.append("\"_rowid\" INTEGER PRIMARY KEY AUTOINCREMENT");
            first = false;
        }
        for (Field f : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f.equals(id)) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        database.execSQL(sql.append(')').toString());
    }

    /** Creates the index with the given statement unless an index of that name is there already. */
    public boolean f(String tableName, String indexName, String sql) throws DbException {
        try (Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='index' AND tbl_name=? AND name=?",
                new String[] {tableName, indexName})) {
            if (c.moveToFirst() && c.getInt(0) > 0) {
                return false;
            }
        }
        execNonQuery(sql);
        return true;
    }

    /** Drops the entity's table. */
    public void g(Class<?> type) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + table(type) + "\"");
    }

    // ---- values ----

    private static ContentValues values(Object entity, String... onlyColumns) throws DbException {
        ContentValues cv = new ContentValues();
        Field id = idField(entity.getClass());
        List<String> only = onlyColumns == null || onlyColumns.length == 0 ? null : java.util.Arrays.asList(onlyColumns);
        try {
            for (Field f : columns(entity.getClass())) {
                if (only != null && !only.contains(f.getName())) {
                    continue;
                }
                Object v = f.get(entity);
                if (f.equals(id) && only == null && (v == null || ((Number) v).longValue() == 0)) {
                    continue; // let SQLite assign it
                }
                put(cv, f.getName(), v);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return cv;
    }

    private static void put(ContentValues cv, String key, Object v) {
        if (v == null) cv.putNull(key);
        else if (v instanceof Boolean) cv.put(key, ((Boolean) v) ? 1 : 0);
        else if (v instanceof Integer) cv.put(key, (Integer) v);
        else if (v instanceof Long) cv.put(key, (Long) v);
        else if (v instanceof Short) cv.put(key, (Short) v);
        else if (v instanceof Byte) cv.put(key, (Byte) v);
        else if (v instanceof Float) cv.put(key, (Float) v);
        else if (v instanceof Double) cv.put(key, (Double) v);
        else if (v instanceof byte[]) cv.put(key, (byte[]) v);
        else cv.put(key, String.valueOf(v));
    }

    private static void read(Cursor c, Object entity) throws IllegalAccessException {
        for (Field f : columns(entity.getClass())) {
            int index = c.getColumnIndex(f.getName());
            if (index < 0 || c.isNull(index)) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) f.set(entity, c.getInt(index));
            else if (t == long.class || t == Long.class) f.set(entity, c.getLong(index));
            else if (t == short.class || t == Short.class) f.set(entity, c.getShort(index));
            else if (t == byte.class || t == Byte.class) f.set(entity, (byte) c.getInt(index));
            else if (t == boolean.class || t == Boolean.class) f.set(entity, c.getInt(index) != 0);
            else if (t == float.class || t == Float.class) f.set(entity, c.getFloat(index));
            else if (t == double.class || t == Double.class) f.set(entity, c.getDouble(index));
            else if (t == byte[].class) f.set(entity, c.getBlob(index));
            else if (t == char.class || t == Character.class) {
                String s = c.getString(index);
                if (!s.isEmpty()) f.set(entity, s.charAt(0));
            } else f.set(entity, c.getString(index));
        }
    }

    private static String[] args(List<Object> args) {
        String[] out = new String[args.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = String.valueOf(args.get(k));
        }
        return out;
    }

    private static Object idOf(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        if (id == null) {
            throw new DbException("no id field in " + entity.getClass().getName());
        }
        try {
            return id.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    // ---- writes ----

    /** Saves (inserts) the entity and puts the new row id into its id field. */
    public void y(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        try {
            createTableIfNotExist(entity.getClass());
            long rowId = database.insertOrThrow(table(entity.getClass()), null, values(entity));
            Field id = idField(entity.getClass());
            if (id != null) {
                if (id.getType() == int.class || id.getType() == Integer.class) id.set(entity, (int) rowId);
                else id.set(entity, rowId);
            }
        } catch (DbException e) {
            throw e;
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** Saves every entity of the list. */
    public void z(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        inTransaction(() -> {
            for (Object entity : entities) {
                y(entity);
            }
        });
    }

    /** Deletes the entity's row (by its id). */
    public void B(Object entity) throws DbException {
        if (entity == null || !tableIsExist(entity.getClass())) {
            return;
        }
        Field id = idField(entity.getClass());
        try {
            database.delete(table(entity.getClass()), "\"" + id.getName() + "\" = ?", new String[] {String.valueOf(idOf(entity))});
        } catch (DbException e) {
            throw e;
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** Deletes the rows of the entity's table that match the clause (every row with none). */
    public void i(Class<?> type, WhereBuilder where) throws DbException {
        if (!tableIsExist(type)) {
            return;
        }
        try {
            database.delete(table(type), where == null ? null : where.getClause(), where == null ? null : args(where.getArgs()));
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** Deletes the rows of every entity of the list. */
    public void j(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        inTransaction(() -> {
            for (Object entity : entities) {
                B(entity);
            }
        });
    }

    /** Deletes the rows that match the clause, then saves the list, as one unit. */
    public void k(Class<?> type, WhereBuilder where, List<?> entities) throws DbException {
        inTransaction(() -> {
            i(type, where);
            if (entities != null) {
                for (Object entity : entities) {
                    y(entity);
                }
            }
        });
    }

    /** The UPDATE of the named columns (all when none) of the entity, for its row or the clause's rows. */
    public SqlInfo buildUpdate(Object entity, WhereBuilder where, String... columns) throws DbException {
        ContentValues cv = values(entity, columns);
        Field id = idField(entity.getClass());
        if (columns == null || columns.length == 0) {
            cv.remove(id == null ? "" : id.getName());
        }
        if (cv.size() == 0) {
            throw new DbException("nothing to update");
        }
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table(entity.getClass())).append("\" SET ");
        List<Object> bind = new ArrayList<>();
        boolean first = true;
        for (String key : cv.keySet()) {
            if (!key.matches("[A-Za-z_][A-Za-z0-9_]*")) throw new DbException("bad column name " + key);
            sql.append(first ? "" : ", ").append('"').append(key).append("\" = ?");
            Object v = cv.get(key);
            bind.add(v);
            first = false;
        }
        if (where != null) {
            sql.append(" WHERE ").append(where.getClause());
            bind.addAll(where.getArgs());
        } else {
            sql.append(" WHERE \"").append(id == null ? "_rowid" : id.getName()).append("\" = ?");
            bind.add(idOf(entity));
        }
        return new SqlInfo(sql.toString(), bind);
    }

    /** Writes the named columns of the entity into the rows that match the clause. */
    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        if (entity == null || !tableIsExist(entity.getClass())) {
            return;
        }
        execNonQuery(buildUpdate(entity, where, columns));
    }

    /** Writes the named columns of each entity into the rows that match the clause (its own row with none). */
    public void G(List<?> entities, WhereBuilder where, String... columns) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        inTransaction(() -> {
            for (Object entity : entities) {
                update(entity, where, columns);
            }
        });
    }

    // ---- reads ----

    /** Number of rows the selector matches; 0 when the table is not there. */
    public long c(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return 0;
        }
        WhereBuilder where = selector.getWhere();
        String sql = "SELECT COUNT(*) FROM \"" + table(type) + "\"" + (where == null ? "" : " WHERE " + where.getClause());
        try (Cursor c = database.rawQuery(sql, where == null ? null : args(where.getArgs()))) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** The rows the selector matches, as entities; null when the table is not there. */
    @SuppressWarnings("unchecked")
    public <T> List<T> q(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return null;
        }
        WhereBuilder where = selector.getWhere();
        String sql = "SELECT * FROM \"" + table(type) + "\"" + (where == null ? "" : " WHERE " + where.getClause())
                + (selector.getOrderBy() == null ? "" : " ORDER BY \"" + selector.getOrderBy() + "\"");
        List<T> result = new ArrayList<>();
        try (Cursor c = database.rawQuery(sql, where == null ? null : args(where.getArgs()))) {
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                Object entity = ctor.newInstance();
                read(c, entity);
                result.add((T) entity);
            }
        } catch (Throwable e) {
            throw new DbException(e);
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return q(Selector.from(type));
    }

    private interface Work {
        void run() throws DbException;
    }

    private void inTransaction(Work work) throws DbException {
        if (!allowTransaction) {
            work.run();
            return;
        }
        database.beginTransaction();
        try {
            work.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
