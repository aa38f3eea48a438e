package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;

import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's encrypted chat database (qchat_USER.db in the app's databases folder, keyed with the
 * user's database key), with the message and group tables; the other tables of
 * IDBManagerInterface.TableName have no rows here. Every operation that fails answers its empty
 * value.
 */
public class SQLCipherManager implements IDBManagerInterface {

    private static final String CREATE_MESSAGE = "create table if not exists message (msgId integer primary key,"
            + " msgSvrId integer, conversationId text, type integer, status integer, isSend integer, createTime integer,"
            + " content text, active_mark text, role integer, imgPath text, readType integer, chatType integer,"
            + " talkerId integer, atUserIds text, traceId text, isReSend integer, ext text, text1 text)";
    private static final String CREATE_GROUP = "create table if not exists bizGroup (groupId integer primary key,"
            + " groupName text, ownerId integer, avatarUrl text, groupNotice text, isTop integer, topTime integer,"
            + " joinCheck integer, isNotDisturb integer, lastModifiedTime integer, memberVersion integer,"
            + " memberTotal integer, extInfo text, type integer, groupStatus integer)";

    private final Context appContext;
    private final String userId;
    private final String dbKey;
    private final MessageTableHelper messageTable;
    private final GroupTableHelper groupTable;

    /** The signed-in user's database; no key is known here, so it is not encrypted. */
    public SQLCipherManager(Context context) {
        this(context, com.bralefen.user.UserUtilsLite.getUserId(), "");
    }

    public SQLCipherManager(Context context, String userId, String dbKey) {
        this.appContext = context.getApplicationContext();
        this.userId = userId;
        this.dbKey = dbKey;
        messageTable = new MessageTableHelper(appContext, userId, dbKey);
        groupTable = new GroupTableHelper(appContext, userId, dbKey);
    }

    static File databaseFile(Context context, String userId) {
        return context.getDatabasePath("qchat_" + userId + ".db");
    }

    /** Opens (and creates) the user's database with its tables. */
    static SQLiteDatabase openDatabase(Context context, String userId, String dbKey) {
        File file = databaseFile(context, userId);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, dbKey.getBytes(StandardCharsets.UTF_8), null, null);
        db.execSQL(CREATE_MESSAGE);
        db.execSQL(CREATE_GROUP);
        return db;
    }

    private interface Work<T> {
        T run(SQLiteDatabase db);
    }

    private <T> T withDatabase(T failed, Work<T> work) {
        SQLiteDatabase db = null;
        try {
            db = openDatabase(appContext, userId, dbKey);
            return work.run(db);
        } catch (Throwable e) {
            return failed;
        } finally {
            if (db != null) db.close();
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean delete(final TableName tableName, final String selection, final String[] args) {
        return withDatabase(false, db -> db.delete(tableName.toString(), selection, args) > 0);
    }

    @Override
    public boolean delete(TableName tableName, String whereClause) {
        return delete(tableName, whereClause, new String[]{});
    }

    @Override
    @SuppressWarnings("unchecked")
    public long insert(TableName tableName, Object obj) {
        if (tableName == TableName.message) return messageTable.insert((Message) obj);
        if (tableName == TableName.bizGroup) return groupTable.insert((QHGroup) obj);
        return -1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object insertList(TableName tableName, Object obj) {
        if (tableName == TableName.message) return messageTable.insertList((List<Message>) obj);
        if (tableName == TableName.bizGroup) return groupTable.insertList((List<QHGroup>) obj);
        return null;
    }

    @Override
    public List<?> query(TableName tableName, String selection, String[] selectionArgs) {
        if (tableName == TableName.message) return messageTable.query(selection, selectionArgs);
        if (tableName == TableName.bizGroup) return groupTable.query(selection, selectionArgs);
        return new ArrayList<>();
    }

    @Override
    public List<?> queryHistory(TableName tableName, String selection, String[] selectionArgs) {
        return query(tableName, selection, selectionArgs);
    }

    @Override
    public int queryCount(final TableName tableName, final String selection, final String[] selectionArgs) {
        return withDatabase(0, db -> {
            Cursor cursor = db.rawQuery("select count(*) from " + tableName + where(selection), selectionArgs);
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        });
    }

    @Override
    public HashMap<String, Integer> queryGroupCount(final TableName tableName, final String selection,
                                                    final String[] selectionArgs, final String groupBy) {
        return withDatabase(new HashMap<String, Integer>(), db -> {
            HashMap<String, Integer> counts = new HashMap<>();
            Cursor cursor = db.rawQuery("select " + groupBy + ", count(*) from " + tableName + where(selection)
                    + " group by " + groupBy, selectionArgs);
            try {
                while (cursor.moveToNext()) {
                    counts.put(cursor.getString(0), cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
            return counts;
        });
    }

    @Override
    public int querySum(final TableName tableName, final String field, final String selection, final String[] args) {
        return withDatabase(0, db -> {
            Cursor cursor = db.rawQuery("select sum(" + field + ") from " + tableName + where(selection), args);
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        });
    }

    @Override
    public boolean update(final TableName tableName, final ContentValues values, final String whereClause,
                          final String[] whereArgs) {
        return withDatabase(false, db -> db.update(tableName.toString(), values, whereClause, whereArgs) > 0);
    }

    /** Copies the database file into the app's files folder (qchat_USER_export.db). */
    @Override
    public void exportDB() {
        File from = databaseFile(appContext, userId);
        File to = new File(appContext.getFilesDir(), "qchat_" + userId + "_export.db");
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // nothing to export
        }
    }

    private static String where(String selection) {
        return selection == null || selection.trim().isEmpty() ? "" : " where " + selection;
    }
}
