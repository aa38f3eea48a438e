package com.bralefen.push;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.DbManager;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowerIndex;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.util.IOUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores follower push messages per user in partition tables of at most BEAN_COUNT_PER_TABLE rows.
 * A per-user index table has one row per partition with its row count, unread count, startTime
 * (mTime of its first bean) and endTime (mTime of its 100th bean, 0 while still open).
 */
public class PushFollowerManager {
    private static final int BEAN_COUNT_PER_TABLE = 100;
    private static PushFollowerManager instance;
    /**
     * Monitor for the database calls in this class. It is public, so code outside the class can
     * synchronize on the same monitor.
     */
    public byte[] lock = new byte[0];
    private DbManager dbManager = DbManager.getInstance();

    private PushFollowerManager() {
        createIndexTable();
    }

    private PushFollowerIndex updateIndexWithBean(PushFollowerIndex index, PushFollowerBean bean) {
        index.count++;
        if (!bean.isRead()) {
            index.unreadCount++;
        }
        // endTime is set only when this bean fills the partition, so it is the mTime of the
        // partition's last row. From then on findLatestIndex no longer returns the partition,
        // because it asks for count below the limit.
        if (index.count == BEAN_COUNT_PER_TABLE) {
            index.endTime = bean.mTime;
        }
        try {
            synchronized (this.lock) {
                dbManager.getDbUtils().v().update(getIndexTableName(), indexToValues(index), "tableName=?", new String[]{index.tableName});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    private PushFollowerIndex indexFromCursor(Cursor cursor) {
        PushFollowerIndex index = new PushFollowerIndex();
        index.count = cursor.getInt(cursor.getColumnIndex("count"));
        index.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        index.endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
        index.unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
        index.tableName = cursor.getString(cursor.getColumnIndex("tableName"));
        index.isOldData = cursor.getInt(cursor.getColumnIndex("isOldData"));
        return index;
    }

    private PushFollowerBean beanFromCursor(Cursor cursor) {
        PushFollowerBean bean = new PushFollowerBean();
        bean.mnID = cursor.getInt(cursor.getColumnIndex("mnID"));
        bean.userJson = cursor.getString(cursor.getColumnIndex("userJson"));
        // An empty or null userJson leaves user unset.
        if (!TextUtils.isEmpty(bean.userJson)) {
            bean.user = new Gson().fromJson(bean.userJson, AuchorBean.class);
        }
        bean.tag = cursor.getString(cursor.getColumnIndex("tag"));
        bean.read = cursor.getInt(cursor.getColumnIndex("read"));
        bean.sendUserId = cursor.getString(cursor.getColumnIndex("sendUserId"));
        bean.del = cursor.getInt(cursor.getColumnIndex("del"));
        bean.mType = cursor.getInt(cursor.getColumnIndex("mType"));
        bean.mTitle = cursor.getString(cursor.getColumnIndex("mTitle"));
        bean.batchid = cursor.getString(cursor.getColumnIndex("batchid"));
        bean.mTime = cursor.getLong(cursor.getColumnIndex("mTime"));
        bean.creatime = cursor.getString(cursor.getColumnIndex("creatime"));
        try {
            int fromInIndex = cursor.getColumnIndex("fromin");
            if (fromInIndex >= 0) {//表可能是旧表，则没有这个字段，默认取为空
                bean.fromin = cursor.getString(fromInIndex);
            }
        } catch (Exception e) {
        }
        bean.receiverId = cursor.getString(cursor.getColumnIndex("receiverId"));
        bean.mTraceid = cursor.getString(cursor.getColumnIndex("mTraceid"));
        bean.liveid = cursor.getString(cursor.getColumnIndex("liveid"));
        bean.selfId = cursor.getString(cursor.getColumnIndex("selfId"));
        bean.mText = cursor.getString(cursor.getColumnIndex("mText"));
        return bean;
    }

    private void createIndexTable() {
        String sql = "create table if not exists " + getIndexTableName() +
                " (_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "count integer," +
                "startTime integer," +
                "endTime integer," +
                "isOldData integer," +
                "tableName text," +
                "unreadCount integer)";
        try {
            synchronized (this.lock) {
                dbManager.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createBeanTable(String tableName) {
        String sql = "create table if not exists " + tableName +
                " (_id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "mnID INTEGER," +
                "userJson TEXT," +
                "tag TEXT," +
                "read INTEGER," +
                "sendUserId TEXT," +
                "del INTEGER," +
                "mType INTEGER," +
                "mTitle TEXT," +
                "batchid TEXT," +
                "mTime INTEGER," +
                "creatime TEXT," +
                "fromin TEXT," +
                "receiverId TEXT," +
                "mTraceid TEXT," +
                "liveid TEXT," +
                "selfId TEXT," +
                "mText TEXT" +
                ")";
        synchronized (this.lock) {
            dbManager.execSQL(sql);
        }
    }

    private List<PushFollowerIndex> getIndexes() {
        List<PushFollowerIndex> result = new ArrayList<>();
        String tableName = getIndexTableName();
        if (!tableExists(tableName)) {
            return result;
        }
        // Newest partition first; getLatestBean and loadOlderBeans depend on this order.
        String sql = "select * from " + tableName + " order by startTime desc";
        Cursor cursor = null;
        try {
            synchronized (this.lock) {
                cursor = dbManager.rawQuery(sql);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(indexFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    private ContentValues beanToValues(PushFollowerBean bean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("mnID", bean.mnID);
        contentValues.put("userJson", bean.userJson);
        contentValues.put("tag", bean.tag);
        contentValues.put("read", bean.read);
        contentValues.put("sendUserId", bean.sendUserId);
        contentValues.put("del", bean.del);
        contentValues.put("mType", bean.mType);
        contentValues.put("mTitle", bean.mTitle);
        contentValues.put("batchid", bean.batchid);
        contentValues.put("mTime", bean.mTime);
        contentValues.put("creatime", bean.creatime);
        contentValues.put("fromin", bean.fromin);
        contentValues.put("receiverId", bean.receiverId);
        contentValues.put("mTraceid", bean.mTraceid);
        contentValues.put("liveid", bean.liveid);
        contentValues.put("selfId", bean.selfId);
        contentValues.put("mText", bean.mText);
        return contentValues;
    }

    private ContentValues indexToValues(PushFollowerIndex index) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("count", index.count);
        contentValues.put("startTime", index.startTime);
        contentValues.put("endTime", index.endTime);
        contentValues.put("tableName", index.tableName);
        contentValues.put("unreadCount", index.unreadCount);
        contentValues.put("isOldData", index.isOldData);
        return contentValues;
    }

    private String getIndexTableName() {
        return PushFollowerIndex.class.getSimpleName() + UserUtilsLite.getUserId();
    }

    private String getBeanTableName(PushFollowerBean bean) {
        // For a PushFollowerBean with user id 123 and mTime 1000 this gives
        // PushFollowerBean1231000. Two partitions started at the same mTime would point at one
        // table.
        return bean.getClass().getSimpleName() + UserUtilsLite.getUserId() + bean.mTime;
    }

    // Quotes a value for use as an SQL literal; null stays the literal null
    private String toSqlValue(String value) {
        return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
    }

    public static PushFollowerManager getInstance() {
        synchronized (PushFollowerManager.class) {
            if (instance == null) {
                instance = new PushFollowerManager();
            }
        }
        return instance;
    }

    /**
     * Returns the newest partition of the given kind whose count is below the limit, or null when
     * none has room or the query fails.
     */
    private PushFollowerIndex findLatestIndex(final boolean isOldData) {
        String eq = " = ";
        String lt = "<";
        final String sql = "select * from " + getIndexTableName() + " where " +
                "isOldData" + eq + (isOldData ? 1 : 0) + " and " +
                "count" + lt + BEAN_COUNT_PER_TABLE +
                " order by " + "startTime" + " desc" +
                " limit 1";
        Cursor cursor = null;
        try {
            synchronized (this.lock) {
                cursor = dbManager.rawQuery(sql);
            }
            if (cursor != null && cursor.moveToFirst()) {
                return indexFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return null;
    }

    private List<PushFollowerBean> loadBeans(PushFollowerIndex index, int count) {
        List<PushFollowerBean> result = new ArrayList<>();
        String sql = "select * from " + index.tableName +
                " order by mTime desc" +
                " limit " + count;
        Cursor cursor = null;
        try {
            synchronized (this.lock) {
                cursor = dbManager.rawQuery(sql);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(beanFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    private List<PushFollowerBean> loadBeansBefore(PushFollowerIndex index, long mTime, int limit) {
        List<PushFollowerBean> result = new ArrayList<>();
        String sql = "select * from " + index.tableName +
                " where mTime < " + mTime +
                " order by mTime desc" +
                " limit " + limit;
        Cursor cursor = null;
        try {
            synchronized (this.lock) {
                cursor = dbManager.rawQuery(sql);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(beanFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    private List<PushFollowerBean> loadBeansBySender(PushFollowerIndex index, String sendUserId) {
        List<PushFollowerBean> result = new ArrayList<>();
        String sql = "select * from " + index.tableName + " WHERE sendUserId = " + toSqlValue(sendUserId);
        Cursor cursor = null;
        try {
            synchronized (this.lock) {
                cursor = dbManager.rawQuery(sql);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(beanFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Picks the partition with the greatest startTime not after mTime, of either isOldData kind.
     */
    private PushFollowerIndex findIndexAtTime(long mTime) {
        PushFollowerIndex result = null;
        String sql = "select * from " + getIndexTableName() +
                " where " + "startTime" + "<=" + mTime +
                " order by " + "startTime" + " desc" +
                " limit 1";
        Cursor cursor = null;
        try {
            synchronized (this.lock) {
                cursor = dbManager.rawQuery(sql);
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = indexFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * A new partition starts with this bean as its only row; endTime stays unset until the
     * partition fills.
     */
    private PushFollowerIndex createIndex(PushFollowerBean bean, boolean isOldData) {
        PushFollowerIndex index = new PushFollowerIndex();
        index.count = 1;
        index.startTime = bean.mTime;
        index.tableName = getBeanTableName(bean);
        index.unreadCount = bean.isRead() ? 0 : 1;
        index.isOldData = isOldData ? 1 : 0;
        try {
            synchronized (this.lock) {
                dbManager.getDbUtils().v().insert(getIndexTableName(), null, indexToValues(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Looks the name up in sqlite_master. It takes no lock itself, and a query error counts as the
     * table being absent.
     */
    private boolean tableExists(String tableName) {
        String countQuery = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type='table' AND name='" + tableName + "'";
        Cursor cursor = null;
        try {
            cursor = dbManager.rawQuery(countQuery);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Throwable e) {
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Drops every listed partition table and then the index table in one transaction. The next
     * save recreates the index table.
     */
    public void clearAll() {
        List<PushFollowerIndex> indexes = getIndexes();
        try {
            synchronized (this.lock) {
                dbManager.getDbUtils().v().beginTransaction();
                for (PushFollowerIndex index : indexes) {
                    dbManager.execSQL("DROP TABLE IF EXISTS " + index.tableName);
                }
                dbManager.execSQL("DROP TABLE IF EXISTS " + getIndexTableName());
                dbManager.getDbUtils().v().setTransactionSuccessful();
                dbManager.getDbUtils().v().endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In one transaction, removes rows older than mTime from every partition and drops partition
     * tables left with no rows. Index rows keep their stored counts. The index table itself is
     * dropped only when no partition keeps data.
     */
    public void deleteBeansBefore(long mTime) {
        List<PushFollowerIndex> toDelete = getIndexes();
        boolean hasData = false;
        try {
            synchronized (this.lock) {
                dbManager.getDbUtils().v().beginTransaction();
                Iterator<PushFollowerIndex> it = toDelete.iterator();
                while (it.hasNext()) {
                    PushFollowerIndex index = it.next();
                    dbManager.execSQL("delete from " + index.tableName + " where mTime < " + mTime);
                    Cursor cursor = null;
                    int count = 0;
                    if (tableExists(getIndexTableName())) {
                        cursor = dbManager.rawQuery("select count(1) from " + index.tableName + " where mTime >= " + mTime);
                    }
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            count = cursor.getInt(0);
                        }
                        IOUtils.closeQuietly(cursor);
                    }
                    if (count == 0) {
                        dbManager.execSQL("DROP TABLE IF EXISTS " + index.tableName);
                    } else {
                        hasData = true;
                    }
                }
                if (!hasData) {
                    dbManager.execSQL("DROP TABLE IF EXISTS " + getIndexTableName());
                }
                dbManager.getDbUtils().v().setTransactionSuccessful();
                dbManager.getDbUtils().v().endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteBean(PushFollowerBean bean) {
        PushFollowerIndex index = findIndexAtTime(bean.mTime);
        if (index == null) {
            return;
        }
        try {
            synchronized (this.lock) {
                // Every row of that partition with exactly this mTime is removed, while the index
                // counts drop by one.
                dbManager.execSQL("delete from " + index.tableName + " where mTime = " + bean.mTime);
                index.count--;
                if (!bean.isRead()) {
                    index.unreadCount--;
                }
                dbManager.getDbUtils().v().update(getIndexTableName(), indexToValues(index), "tableName=?", new String[]{index.tableName});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTotalCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            synchronized (this.lock) {
                cursor = dbManager.rawQuery("select sum(count) from " + getIndexTableName());
            }
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * Pages backwards through time, newest partition first. mTime 0 asks for the newest maxCount
     * beans; otherwise only beans older than mTime are returned. Partitions starting at or after
     * mTime are skipped, the one whose range holds mTime is read below mTime, and older ones are
     * read whole or up to the remaining room. Example: maxCount 20 and an open partition of 30
     * that started at 500; mTime 600 loads 20 rows below 600 and stops.
     */
    public List<PushFollowerBean> loadOlderBeans(long mTime, int maxCount) {
        List<PushFollowerBean> result = new ArrayList<>();
        List<PushFollowerIndex> indexes = getIndexes();
        for (int i = 0; i < indexes.size(); i++) {
            PushFollowerIndex index = indexes.get(i);
            if (mTime == 0) {
                if (index.count <= maxCount - result.size()) {
                    result.addAll(loadBeans(index, index.count));
                } else {
                    result.addAll(loadBeans(index, maxCount - result.size()));
                }
            } else if (mTime > index.startTime) {
                if (index.endTime == 0) {
                    // An open partition has endTime 0, so it is treated as reaching any later
                    // time. The change applies only to this in-memory copy and is never written
                    // back.
                    index.endTime = Long.MAX_VALUE - 1;
                }
                if (mTime <= index.endTime) {
                    result.addAll(loadBeansBefore(index, mTime, maxCount));
                } else {
                    if (index.count <= maxCount - result.size()) {
                        result.addAll(loadBeans(index, index.count));
                    } else {
                        result.addAll(loadBeans(index, maxCount - result.size()));
                    }
                }
            }
            if (result.size() >= maxCount) {
                break;
            }
        }
        return result;
    }

    public PushFollowerBean getLatestBean() {
        PushFollowerBean result = null;
        List<PushFollowerIndex> indexes = getIndexes();
        if (indexes != null && indexes.size() > 0) {
            // Index 0 is the partition with the latest startTime, and its newest row is taken as
            // the latest bean.
            PushFollowerIndex index = indexes.get(0);
            String sql = "select * from " + index.tableName + " order by mTime desc limit 1";
            Cursor cursor = null;
            try {
                synchronized (this.lock) {
                    cursor = dbManager.rawQuery(sql);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    result = beanFromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }
        return result;
    }

    public int getUnreadCount() {
        int count = 0;
        Cursor cursor = null;
        synchronized (this.lock) {
            try {
                // The index table may have been dropped by clearAll or deleteBeansBefore; in that
                // case no query runs and 0 is returned.
                if (tableExists(getIndexTableName())) {
                    cursor = dbManager.rawQuery("select sum(unreadCount) from " + getIndexTableName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return count;
    }

    /**
     * In one transaction, marks every stored row read and zeroes every partition's unread count,
     * so the two stay in step.
     */
    public void markAllRead() {
        List<PushFollowerIndex> indexes = getIndexes();
        try {
            synchronized (this.lock) {
                dbManager.getDbUtils().v().beginTransaction();
                for (PushFollowerIndex index : indexes) {
                    dbManager.execSQL("update " + index.tableName + " set read = 1");
                }
                dbManager.execSQL("update " + getIndexTableName() + " set unreadCount = 0");
                dbManager.getDbUtils().v().setTransactionSuccessful();
                dbManager.getDbUtils().v().endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the bean to the newest partition of the same isOldData kind that still has room. If
     * there is none, it starts a new partition named after this bean's mTime. Lookups by time
     * assume a bean's mTime is never earlier than the startTime of the partition it lands in.
     */
    public void saveBean(PushFollowerBean bean, boolean isOldData) {
        new StringBuilder().append("PushFollowerManager savePushFollowerBean thread: ").append(Thread.currentThread().getName());

        // This runs on every save because clearAll and deleteBeansBefore can drop the index table.
        // The index table name also follows the current user id, which can differ from the one
        // seen when the singleton was built.
        createIndexTable();

        PushFollowerIndex index = findLatestIndex(isOldData);

        //先查询是否在最后一个有该发送者的消息
        //描述他只存一条
        if (index != null) {
            // Only the latest open partition is searched, so a sender keeps at most one row there
            // while older partitions keep theirs. A null sendUserId becomes "= null", which
            // matches no row, so nothing is replaced.
            List<PushFollowerBean> beans = loadBeansBySender(index,bean.sendUserId);
            if (beans.size() > 0) {
                synchronized (this.lock) {
                    try {
                        //如果找到最后的消息，且该消息是未读状态，则新来的信息设置为未读
                        new StringBuilder().append("PushFollowerManager savePushFollowerBean 最后一条已读状态=").append(beans.get(beans.size() - 1).read);
                        // The query has no order, so the read flag comes from whichever matching
                        // row is returned last. Counts are subtracted here in memory and written
                        // back by updateIndexWithBean below. For example, count 40 with two rows
                        // from this sender becomes 38, then 39 once the new bean is added.
                        bean.read = beans.get(beans.size() - 1).read;
                        dbManager.execSQL("delete from " + index.tableName + " where sendUserId = " + toSqlValue(bean.sendUserId));
                        index.count -= beans.size();
                        //重新计算未读消息数量
                        for (int i = 0; i < beans.size(); i++){
                            if (beans.get(i).read == 0) {
                                index.unreadCount --;
                            }
                        }
                        new StringBuilder().append("PushFollowerManager savePushFollowerBean containsCount=").append(beans.size()).append(",删除老消息");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (index != null) {

            new StringBuilder().append("PushFollowerManager savePushFollowerBean count=").append(index.count).append(",unreadCount=").append(index.unreadCount);

            index = updateIndexWithBean(index, bean);
        } else {
            index = createIndex(bean, isOldData);
        }
        // The partition table is created on its first insert, and "if not exists" makes repeat
        // calls harmless. This call sits outside the try, so a failure here reaches the caller.
        createBeanTable(index.tableName);
        try {
            synchronized (this.lock) {
                dbManager.getDbUtils().v().insert(index.tableName, null, beanToValues(bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
