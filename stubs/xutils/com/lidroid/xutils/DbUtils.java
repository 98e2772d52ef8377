// A small stand-in for the xUtils 2 library (com.lidroid.xutils, not served by any registry),
// written from the app's calls: only the members the app uses.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An SQLite ORM over an entity class's fields. The table is named by the class's full name with
 * the dots replaced by _ and is made on first use; each non-static, non-transient field of type
 * String or int is a column; a field "id" (int) is the INTEGER PRIMARY KEY AUTOINCREMENT, filled
 * in by save. Values are always bound parameters. Entities are made with their no-arg constructor.
 */
public class DbUtils {

    /** The type of create's last argument; the app passes none. */
    public interface DbUpgradeListener {
    }

    private static final String TAG = "DbUtils";
    private static final String ID = "id";

    private final SQLiteDatabase database;
    private final Set<String> tables = new HashSet<String>();
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (and makes, with its folder) the file dbDir/dbName; the version is not used. */
    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        File dir = new File(dbDir);
        dir.mkdirs();
        return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
    }

    /** deleteAll runs in one transaction when allowed. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Logs each SQL statement when on. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every matching row; an empty list when none. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    /** Inserts the entity and sets its id (when it has one and it was 0) to the new row's id. */
    public void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            String table = table(type);
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : columns(type)) {
                Object v = f.get(entity);
                if (isId(f)) {
                    idField = f;
                    if ((Integer) v == 0) {
                        continue;
                    }
                }
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof String) {
                    values.put(f.getName(), (String) v);
                } else {
                    values.put(f.getName(), (Integer) v);
                }
            }
            log("INSERT INTO " + table + " " + values.keySet());
            long rowId = database.insertOrThrow(quote(table), idField == null ? null : ID, values);
            if (idField != null) {
                idField.set(entity, (int) rowId);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("save failed: " + e, e);
        }
    }

    /** Deletes each entity's row by its id. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        boolean done = false;
        try {
            if (allowTransaction) {
                database.beginTransaction();
            }
            for (Object entity : entities) {
                Class<?> type = entity.getClass();
                String table = table(type);
                Field idField = null;
                for (Field f : columns(type)) {
                    if (isId(f)) {
                        idField = f;
                    }
                }
                if (idField == null) {
                    throw new DbException("no id column in " + type.getName());
                }
                String[] args = { String.valueOf(idField.get(entity)) };
                log("DELETE FROM " + table + " WHERE id = " + args[0]);
                database.delete(quote(table), quote(ID) + " = ?", args);
            }
            done = true;
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("deleteAll failed: " + e, e);
        } finally {
            if (allowTransaction) {
                if (done) {
                    database.setTransactionSuccessful();
                }
                database.endTransaction();
            }
        }
    }

    /** Deletes the rows of entityType's table that match whereBuilder (all rows when null). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            String table = table(entityType);
            String where = whereBuilder == null ? null : whereBuilder.toSql();
            log("DELETE FROM " + table + (where == null ? "" : " WHERE " + where));
            database.delete(quote(table), where, whereBuilder == null ? null : whereBuilder.getArgs());
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("delete failed: " + e, e);
        }
    }

    private <T> List<T> query(Selector selector, boolean first) throws DbException {
        List<T> list = new ArrayList<T>();
        try {
            Class<?> type = selector.getEntityType();
            WhereBuilder where = selector.getWhereBuilder();
            String sql = "SELECT * FROM " + quote(table(type))
                    + (where == null ? "" : " WHERE " + where.toSql())
                    + (selector.getOrderBy() == null ? "" : " ORDER BY " + selector.getOrderBy())
                    + (first ? " LIMIT 1" : "");
            log(sql);
            List<Field> columns = columns(type);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Cursor c = database.rawQuery(sql, where == null ? null : where.getArgs());
            try {
                while (c.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field f : columns) {
                        read(c, f, entity);
                    }
                    @SuppressWarnings("unchecked")
                    T t = (T) entity;
                    list.add(t);
                }
            } finally {
                c.close();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("query failed: " + e, e);
        }
        return list;
    }

    private static void read(Cursor c, Field f, Object entity) throws IllegalAccessException {
        int i = c.getColumnIndex(f.getName());
        if (i < 0 || (c.isNull(i) && f.getType() == int.class)) {
            return;
        }
        if (c.isNull(i)) {
            f.set(entity, null);
        } else if (f.getType() == String.class) {
            f.set(entity, c.getString(i));
        } else {
            f.set(entity, c.getInt(i));
        }
    }

    /** The table name of an entity class; the table is made when missing. */
    private String table(Class<?> type) throws DbException {
        String table = type.getName().replace('.', '_');
        if (!tables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                    .append(" (");
            List<Field> columns = columns(type);
            for (int i = 0; i < columns.size(); i++) {
                Field f = columns.get(i);
                sql.append(i == 0 ? "" : ", ").append(quote(f.getName())).append(isId(f)
                        ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                        : f.getType() == String.class ? " TEXT" : " INTEGER");
            }
            sql.append(")");
            log(sql.toString());
            try {
                database.execSQL(sql.toString());
            } catch (Exception e) {
                throw new DbException("create table failed: " + e, e);
            }
            tables.add(table);
        }
        return table;
    }

    private static List<Field> columns(Class<?> type) throws DbException {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                if (f.getType() != String.class && f.getType() != int.class) {
                    throw new DbException("unsupported column type: " + f);
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        if (list.isEmpty()) {
            throw new DbException("no columns in " + type.getName());
        }
        return list;
    }

    private static boolean isId(Field f) {
        return f.getName().equals(ID) && f.getType() == int.class;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
