package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.Arrays;

/**
 * Base of a table of the user's encrypted chat database: mDB is the database that
 * SQLCipherManager opens (with the user's key) for the time of one operation, between openDB and
 * closeDB.
 */
public abstract class AbstractTableHelper {

    private final Context appContext;
    private final String userId;
    private final String dbKey;
    protected SQLiteDatabase mDB;

    protected AbstractTableHelper(Context appContext, String userId, String dbKey) {
        this.appContext = appContext;
        this.userId = userId;
        this.dbKey = dbKey;
    }

    protected abstract String getTableName();

    /** Whether a where text starts with an order or limit clause, so it goes in without "where". */
    protected static boolean startsWithOrderOrLimit(String where) {
        String trimmedWhere = null == where ? "" : where.trim();
        return trimmedWhere.regionMatches(true, 0, "order ", 0, 6)
                || trimmedWhere.regionMatches(true, 0, "limit ", 0, 6);
    }

    protected void openDB() {
        if (mDB == null || !mDB.isOpen()) {
            mDB = SQLCipherManager.openDatabase(appContext, userId, dbKey);
        }
    }

    protected void closeDB() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
        mDB = null;
    }

    /** The arguments as a log line shows them. */
    protected String getArgsLog(String[] args) {
        return Arrays.toString(args);
    }
}
