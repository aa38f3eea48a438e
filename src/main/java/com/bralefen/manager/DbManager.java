/*
 * Wraps one SQLite database file, living.db, in a lazily created singleton built on the xUtils
 * DbUtils library, and exposes save, query, update, delete and raw SQL calls on it. init must be
 * called with a Context before the first getInstance, because the constructor reads that stored
 * context to open the database at version 42 and register the upgrade listener. The listener
 * migrates an older schema by running version steps in order through execStatement. Most data
 * methods catch failures, print or log them and return a fallback such as 0, false or null instead
 * of throwing.
 */
package com.bralefen.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbManager {
    /**
     * Created on the first getInstance call and kept from then on; guarded by the class lock that
     * getInstance holds.
     */
    private static DbManager instance;
    /**
     * Set by init and read only while the instance is being built, so a later init call does not
     * change the context of an existing instance.
     */
    private static Context appContext;
    /**
     * Opened in the constructor; every data method below goes through it.
     */
    private DbUtils dbUtils;
    /**
     * Registered on the DaoConfig in the constructor, so the library calls its onUpgrade with the
     * stored and the configured version.
     */
    DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        // newVersion is never read; the steps run from the case for oldVersion down to the end of
        // the switch whatever the target is.
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // Every step falls through to the next one; the first uncaught error ends the whole upgrade.
            try {
                // Each case label N holds the steps that bring version N to N+1, and with no
                // breaks a database at version 20 runs every step from case 20 through case 41.
                // Raising the version in the constructor needs a new case for the old top version,
                // placed before default. Each statement goes through execStatement, so a failing
                // statement, such as adding a column that already exists, is logged and skipped and
                // the rest still run.
                switch (oldVersion) {
                    // An oldVersion below 5, or of 42 and above, matches no case and goes straight
                    // to default, so no step runs for it.
                    case 5:
                        execStatement(db, "alter table MessageBean add messageid text");
                    case 6:
                        execStatement(db, "alter table MessageBean add other text");
                        execStatement(db, "alter table MessageBean add seqid text");
                        execStatement(db, "alter table ContactBean add isFriend integer");
                        execStatement(db, "alter table ContactBean add blocked integer");
                        execStatement(db, "alter table ContactBean add replied integer");
                        execStatement(db, "alter table ContactBean add pinyin text");
                        execStatement(db, "alter table ContactBean add firstchar text");
                        execStatement(db, "alter table ContactBean add datetime integer");
                        execStatement(db, "alter table ContactBean add snippet text");
                        execStatement(db, "alter table ContactBean add unreadCount integer");
                        execStatement(db, "alter table ContactBean add msgCount integer");
                        execStatement(db, "alter table ContactBean add other text");
                    case 7:
                        execStatement(db, "alter table MessageBean add textjson text");
                        execStatement(db, "alter table MessageBean add errorcode integer");
                        execStatement(db, "alter table ContactBean add latestStatus integer");
                    case 8:
                        // CREATE TABLE without IF NOT EXISTS fails when the table is already
                        // there; execStatement logs that and the walk goes on to the next step.
                        execStatement(db, "CREATE TABLE GarbageBean (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
                    case 9:
                        execStatement(db, "alter table ContactBean add msgid integer");
                    case 10:
                        execStatement(db, "alter table MessageBean add groupid text");
                        execStatement(db, "alter table MessageBean add username text");
                        execStatement(db, "alter table MessageBean add avatar text");
                        execStatement(db, "alter table MessageBean add verifiedtype text");
                        execStatement(db, "CREATE TABLE GroupMemberBean ( id  INTEGER PRIMARY KEY AUTOINCREMENT,ismaster  INTEGER,owner  TEXT,userid  TEXT,groupid  TEXT,membernickname  TEXT,isadmin  INTEGER );");
                        execStatement(db, "CREATE TABLE GroupInformBean ( id  INTEGER PRIMARY KEY AUTOINCREMENT,owner  TEXT,summary  TEXT,hasget  INTEGER,infoid  INTEGER,msgid  INTEGER,groupid  TEXT );");
                        execStatement(db, "CREATE TABLE GroupBean ( id  INTEGER PRIMARY KEY AUTOINCREMENT,summary  TEXT,msgalarm  INTEGER,icreate  INTEGER,name  TEXT,owner  TEXT,groupid  TEXT,maxmsgid  INTEGER,notice  TEXT,avatar  TEXT,version  INTEGER );");
                    // Versions 11 and 12 have no step of their own and share the batchid columns
                    // added for 13.
                    case 11:
                    case 12:
                    case 13:
                        execStatement(db, "alter table PushFollowerBean add batchid text");
                        execStatement(db, "alter table PushFollowingBean add batchid text");
                        execStatement(db, "alter table PushNotificationBean add batchid text");
                        execStatement(db, "alter table PushOfficialBean add batchid text");
                        execStatement(db, "alter table PushCommentBean add batchid text");
                    case 14:
                        execStatement(db, "alter table PushAreaControllerBean add batchid text");
                        execStatement(db, "alter table PushPrivilegeBean add batchid text");
                        execStatement(db, "alter table PushNotificationBean add orign text");
                        execStatement(db, "alter table PushCommentBean add orign text");
                        execStatement(db, "alter table PushNotificationBean add origin text");
                        execStatement(db, "alter table PushCommentBean add origin text");
                        execStatement(db, "alter table PushAreaControllerBean add batchid text");
                        execStatement(db, "alter table PushPrivilegeBean add batchid text");
                    case 15:
                        execStatement(db, "alter table MVDBBean add liveid text");
                    case 16:
                        execStatement(db, "alter table PushOfficialBean add receiverId text");
                    case 17:
                        execStatement(db, "alter table PushFollowingBean add receiverId text");
                        execStatement(db, "alter table PushFollowerBean add receiverId text");
                    case 18:
                        execStatement(db, "alter table ContactBean add verifiedType integer");
                        execStatement(db, "alter table RecentlyContactBean add verifiedType integer");
                    case 19:
                        execStatement(db, "alter table PushLianmaiBean add version integer");
                    case 20:
                        execStatement(db, "alter table PushLianmaiBean add sync text");
                    case 21:
                        execStatement(db, "alter table PushOfficialBean add innertype integer");
                        execStatement(db, "alter table PushOfficialBean add status integer");
                        execStatement(db, "alter table PushOfficialBean add cover text");
                    case 22:
                        // Declared outside the inner try so it can be closed after the catch,
                        // whether the loop finished or threw.
                        Cursor cursor = null;
                        try {
                            // LIKE with a trailing % matches every table whose name starts with
                            // PushFollowerBean, so the fromin column is added to each of them, not
                            // to one table only.
                            String sql = "select name from sqlite_master where type='table'" + "and name like 'PushFollowerBean%' order by name";
                            cursor = db.execQuery(sql);
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    int index = cursor.getColumnIndex("name");
                                    // getColumnIndex gives -1 when the column is absent; the row
                                    // is then skipped rather than read.
                                    if (index != -1) {
                                        String name = cursor.getString(index);
                                        if (!TextUtils.isEmpty(name)) {
                                            // The table name comes from the sqlite_master rows
                                            // just read and is put in with String.format, since
                                            // ALTER TABLE takes no bound parameters.
                                            sql = String.format("alter table %s add fromin text", name);
                                            execStatement(db, sql);
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Throwable ignored) {
                            // a failed lookup only skips the fromin columns
                        }
                        // Runs after the catch as well, so the cursor is released even when the
                        // scan failed part way.
                        if (cursor != null) {
                            cursor.close();
                        }
                    case 23:
                        execStatement(db, "alter table PushOfficialBean add silence BOOLEAN");
                    case 24:
                        execStatement(db, "alter table PushMessageBean add sxType integer");
                    case 25:
                        execStatement(db, "alter table PushCommentBean add content text");
                        execStatement(db, "alter table PushNotificationBean add content text");
                    case 26:
                        execStatement(db, "alter table PushNotificationBean add repostid text");
                    case 27:
                        execStatement(db, "alter table PushCommentBean add first_id text");
                    case 28:
                        execStatement(db, "alter table ContactBean add stick integer");
                        execStatement(db, "alter table ContactBean add stickTime integer");
                        execStatement(db, "alter table RecentlyContactBean add stick integer");
                        execStatement(db, "alter table RecentlyContactBean add stickTime integer");
                    case 29:
                        execStatement(db, "alter table MessageBean add recallExpire integer");
                    case 30:
                        execStatement(db, "alter table MessageBean add tail text");
                    case 31:
                        execStatement(db, "alter table MessageBean add isshowgift integer");
                    case 32:
                        execStatement(db, "alter table MessageBean add mode integer");
                    case 33:
                        // The default 0 is written into existing rows too, so old contacts read 0
                        // here rather than NULL; subtype below starts at -1 the same way.
                        execStatement(db, "alter table ContactBean add exposed integer default 0");
                        execStatement(db, "alter table RecentlyContactBean add exposed integer default 0");
                    case 34:
                        execStatement(db, "alter table ContactBean add tagId integer default 0");
                        execStatement(db, "alter table RecentlyContactBean add tagId integer default 0");
                    case 35:
                        execStatement(db, "alter table ContactBean add accostStatus integer default 0");
                        execStatement(db, "alter table RecentlyContactBean add accostStatus integer default 0");
                        execStatement(db, "alter table MessageBean add subtype integer default -1");
                    case 36:
                        String createImChatGiftEntranceTriggerInfoTableSql = "CREATE TABLE ImChatGiftEntranceTriggerInfo ( id  INTEGER PRIMARY KEY AUTOINCREMENT,fromUid  TEXT,uid  TEXT,entrance_show_count  INTEGER,entrance_show_last_time  INTEGER );";
                        execStatement(db, createImChatGiftEntranceTriggerInfoTableSql);
                    case 37:
                        execStatement(db, "alter table MessageBean add action text");
                    case 38:
                        execStatement(db, "alter table ContactBean add isMysteryOnline integer default 0");
                        execStatement(db, "alter table ContactBean add extJson text");
                        execStatement(db, "alter table RecentlyContactBean add isMysteryOnline integer default 0");
                        execStatement(db, "alter table RecentlyContactBean add extJson text");
                    case 39:
                        execStatement(db, "alter table MessageBean add extendsJson text");
                    case 40:
                        execStatement(db, "alter table ContactBean add systemGroup integer default 0");
                        // Runs after the ALTER above; if that ALTER failed because the column
                        // already existed, this update still sets systemGroup to 1 for every row
                        // whose official is 1.
                        execStatement(db, "update ContactBean set systemGroup = 1 where official = 1");
                        execStatement(db, "alter table RecentlyContactBean add systemGroup integer default 0");
                        execStatement(db, "update RecentlyContactBean set systemGroup = 1 where official = 1");
                    case 41:
                        execStatement(db, "alter table ContactBean add isBook integer default 0");
                        execStatement(db, "alter table ContactBean add isOnline integer default 0");

                        execStatement(db, "alter table RecentlyContactBean add isBook integer default 0");
                        execStatement(db, "alter table RecentlyContactBean add isOnline integer default 0");

                        // The index SQL comes from DbManagerHelperKt; as the last step it runs for
                        // every database upgraded from any version 5 through 41.
                        execStatement(db, DbManagerHelperKt.getCreateIndexSql());
                    default:
                        break;
                }
            } catch (Throwable e) {
                // Only a throwable that execStatement does not handle lands here, since
                // execStatement catches DbException itself.
                e.printStackTrace();
            }
        }
    };

    /**
     * When init has not run, getStoredContext throws IllegalStateException out through
     * getInstance; instance then stays null and the next getInstance tries again.
     */
    private DbManager() {
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(getStoredContext());
        // The file name here must match the literal returned by getDbName.
        daoConfig.f("living.db");
        // The top case in the listener is 41, whose steps bring a database to this version.
        daoConfig.setDbVersion(42);
        daoConfig.setDbUpgradeListener(upgradeListener);
        dbUtils = DbUtils.create(daoConfig);
        dbUtils.b(true);
    }

    /**
     * Only DbException is caught and logged under the tag DbManager; any other throwable from
     * execNonQuery propagates to the caller.
     */
    private void execStatement(DbUtils db, String sql) {
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
            LivingLog.e("DbManager", "dbm--e:" + e.getMessage());
        }
    }

    /**
     * Synchronized on the class so two threads cannot each build an instance; the database is
     * opened on the first call.
     */
    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    /**
     * Rejects null and stores the application context, falling back to the given context when
     * getApplicationContext returns null; if init runs more than once, the last call before the
     * first getInstance decides the context used.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }
        Context appContext1 = context.getApplicationContext();
        appContext = (appContext1 != null) ? appContext1 : context;
    }

    private static Context getStoredContext() {
        if (appContext == null) {
            throw new IllegalStateException("DbManager.init(Context) must be called before DbManager.getInstance()");
        }
        return appContext;
    }

    /**
     * Builds a selector from the entity class and where clause and returns what dbUtils.c gives
     * for it; any failure returns 0, which callers cannot tell apart from no matching rows.
     */
    public long countByWhere(Class<?> clazz, WhereBuilder whereBuilder) {
        try {
            Selector selector = Selector.from(clazz).h(whereBuilder);
            return dbUtils.c(selector);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns false on failure, after logging it at debug level together with the throwable.
     */
    public boolean createIndex(String tableName, String indexName, String sql) {
        try {
            return dbUtils.f(tableName, indexName, sql);
        } catch (Throwable e) {
            LivingLog.d("DbManager", "createIndex error", e);
            e.printStackTrace();
        }
        return false;
    }

    /** Makes the entity's table unless it is there already; a failure is logged. */
    public void createTableIfNotExist(Class<?> clazz) {
        try {
            dbUtils.createTableIfNotExist(clazz);
        } catch (Throwable e) {
            LivingLog.d("DbManager", "createTableIfNotExist error", e);
        }
    }

    /**
     * Errors are printed and swallowed, so callers get no sign that the drop failed.
     */
    public void dropTable(Class<?> clazz) {
        try {
            dbUtils.g(clazz);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed delete is only printed; the method returns normally either way.
     */
    public void deleteByWhere(Class<?> clazz, WhereBuilder whereBuilder) {
        try {
            dbUtils.i(clazz, whereBuilder);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the entities themselves rather than a where clause; a failure is printed and not
     * reported.
     */
    public void deleteAll(List<?> entitys) {
        try {
            dbUtils.j(entitys);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when dbUtils is null and catches only DbException, so a runtime exception from
     * the call reaches the caller, unlike most methods here.
     */
    public void deleteAndSaveAll(Class<?> clazz, WhereBuilder whereBuilder, List<?> list) {
        try {
            if (dbUtils != null) {
                dbUtils.k(clazz, whereBuilder, list);
            }
        } catch (DbException e) {
            LivingLog.e("DbManager", "DbManager--deleteAndSaveAll--error:" + e.getMessage());
        }
    }

    /**
     * Also skips a null dbUtils and catches only DbException; the SQL runs exactly as given, with
     * no parameters bound.
     */
    public void execSQL(String sql) {
        try {
            if (dbUtils != null) {
                dbUtils.execNonQuery(sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the query throws; on success the caller owns the cursor and must close it.
     */
    public Cursor rawQuery(String sql) {
        Cursor cursor = null;
        try {
            cursor = dbUtils.execQuery(sql);
            return cursor;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns null, not an empty list, when the query throws, so callers must check for null
     * before iterating.
     */
    public <T> List<T> queryBySelector(Selector selector) {
        try {
            return dbUtils.q(selector);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the selector the same way as countByWhere; on failure returns null.
     */
    public <T> List<T> queryByWhere(Class<?> clazz, WhereBuilder whereBuilder) {
        try {
            Selector selector = Selector.from(clazz).h(whereBuilder);
            return dbUtils.q(selector);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Typed by the entity class; returns null on failure, as the other query methods do.
     */
    public <T> List<T> findAll(Class<T> clazz) {
        try {
            return dbUtils.findAll(clazz);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Repeats the file name passed to DaoConfig in the constructor; the two must change together.
     */
    public String getDbName() {
        return "living.db";
    }

    /**
     * Hands out the underlying DbUtils so callers can reach calls not wrapped here; errors from
     * those calls are not caught by this class.
     */
    public DbUtils getDbUtils() {
        return dbUtils;
    }

    /**
     * The stack trace is always printed, but the log line is written only when the message is not
     * empty.
     */
    public void save(Object entity) {
        try {
            dbUtils.y(entity);
        } catch (Throwable e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(e.getMessage())) {
                LivingLog.e("DbManager", "save-e:" + e.getMessage());
            }
        }
    }

    /**
     * A failed batch save is printed and swallowed; the caller gets no result to check.
     */
    public void saveAll(List<?> entities) {
        try {
            dbUtils.z(entities);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same call as save but returns true on success and false on any throwable, so the
     * caller can react to a failed write.
     */
    public boolean trySave(Object entity) {
        try {
            dbUtils.y(entity);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            LivingLog.e("DbManager", "dbmanager save PushOfficialBean err:" + e.toString());
            return false;
        }
    }

    public void delete(Object entity) {
        try {
            dbUtils.B(entity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an UPDATE statement from the entity and the named columns and runs it; catches
     * Exception rather than Throwable, so an Error still propagates.
     */
    public boolean update(Object entity, String... updateColumnNames) {
        try {
            dbUtils.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(dbUtils, entity, updateColumnNames));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LivingLog.e("DbManager", "update error " + e.toString());
            return false;
        }
    }

    /**
     * A failure is printed and swallowed, with no return value to report it.
     */
    public void updateAll(List<?> entitys, WhereBuilder whereBuilder, String... updateColumnNames) {
        try {
            dbUtils.G(entitys, whereBuilder, updateColumnNames);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
