/*
 * Maps groups between QHGroup objects and the group table of the per-user database, through the
 * mDB handle that the parent class opens and closes. genContentValues turns a group into column
 * values for writing. It leaves out the status, pin and do-not-disturb columns when the object
 * carries no value for them. genGroup does the reverse for each cursor row. insert, insertList and
 * query each open the database, do their work, catch any Throwable, and close it again. Callers
 * therefore get -1, null or a possibly short list in place of an exception.
 */
package com.qihoo.qchat.saver.db.sqlcipher;

import android.content.ContentValues;
import android.content.Context;

import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.saver.db.IDBManagerInterface;
import com.qihoo.qchat.saver.db.ITableHelperInterface;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GroupTableHelper extends AbstractTableHelper implements ITableHelperInterface<QHGroup> {

    /**
     * 群id
     */
    public static final String FEILD_GROUP_ID = "groupId";
    /**
     * 群名称
     */
    public static final String FEILD_GROUP_NAME = "groupName";
    /**
     * 群主id
     */
    public static final String FEILD_OWNER_ID = "ownerId";
    /**
     * 群头像url
     */
    public static final String FEILD_AVATAR_URL = "avatarUrl";
    /**
     * 群公告
     */
    public static final String FEILD_GROUP_NOTICE = "groupNotice";
    /**
     * 是否置顶
     */
    public static final String FEILD_IS_TOP = "isTop";
    /**
     * 置顶时间
     */
    public static final String FEILD_TOP_TIME = "topTime";
    /**
     * 进群审核类型
     */
    public static final String FEILD_JOIN_CHECK = "joinCheck";
    /**
     * 是否免打扰
     */
    public static final String FEILD_IS_NOT_DISTURB = "isNotDisturb";
    /**
     * 群最后修改时间
     */
    public static final String FEILD_LAST_MODIFIED_TIME = "lastModifiedTime";
    /**
     * 群成员版本号
     */
    public static final String FEILD_MEMBER_VERSION = "memberVersion";
    /**
     * 群成员数量
     */
    public static final String FEILD_MEMBER_TOTAL = "memberTotal";
    /**
     * 扩展信息
     */
    public static final String FEILD_EXT_INFO = "extInfo";
    /**
     * 群类型
     */
    public static final String FEILD_TYPE = "type";
    /**
     * 群状态
     */
    public static final String FEILD_GROUP_STATUS = "groupStatus";

    /**
     * groupId=?
     */
    public static final String CONDITION_GROUP_ID = "groupId=?";
    /**
     * groupStatus=?
     */
    public static final String CONDITION_GROUP_STATUS = "groupStatus=?";
    /**
     * groupStatus in (?,?)
     */
    public static final String CONDITION_ALL_GROUP = "groupStatus in (?,?)";

    /**
     * isTop desc
     */
    public static final String ORDER_TOP_DESC = FEILD_IS_TOP + " desc";

    public GroupTableHelper(Context appContext, String userId, String dbKey) {
        super(appContext, userId, dbKey);
    }

    @Override
    protected String getTableName() {
        return IDBManagerInterface.TableName.bizGroup.toString();
    }

    /**
     * Builds the values for one group row. The eleven plain fields are always put. groupStatus,
     * isTop/topTime and isNotDisturb are added only when the group holds a value for them, so an
     * update built from these values leaves the omitted columns unchanged.
     */
    public static ContentValues genContentValues(QHGroup group) {
        ContentValues cv = new ContentValues();

        cv.put(FEILD_GROUP_ID, group.getId());
        cv.put(FEILD_GROUP_NAME, group.getGroupName());
        cv.put(FEILD_OWNER_ID, group.getOwnerId());
        cv.put(FEILD_AVATAR_URL, group.getAvatar());
        cv.put(FEILD_GROUP_NOTICE, group.getNotice());
        cv.put(FEILD_LAST_MODIFIED_TIME, group.getLastModifiedTime());
        cv.put(FEILD_MEMBER_VERSION, group.getMemberVersion());
        cv.put(FEILD_MEMBER_TOTAL, group.getMemberTotal());
        cv.put(FEILD_EXT_INFO, group.getExtInfo());
        cv.put(FEILD_JOIN_CHECK, group.getJoinCheck());
        cv.put(FEILD_TYPE, group.getType());

        // 非默认状态才纳入更新
        if (QHGroup.GroupStatus.DEFAULT != group.getGroupStatus()) {
            cv.put(FEILD_GROUP_STATUS, group.getGroupStatus().getValue());
        }
        // 置顶更新需求判断
        int isTopOriginValue = group.getTopOriginValue();
        // A top origin value of -1 skips both isTop and topTime. Any other value is written as
        // isTop. Example: an origin value equal to bool2int(false) writes that value plus topTime
        // 0, clearing the stored pin time even when getTopTime returns a non-zero value.
        if (-1 != isTopOriginValue) {
            cv.put(FEILD_IS_TOP, isTopOriginValue);

            long newTopTime = group.getTopTime();
            if (CommonUtils.bool2int(false) == isTopOriginValue) {
                newTopTime = 0L;
            }
            cv.put(FEILD_TOP_TIME, newTopTime);
        }

        // 消息不打扰更新需求判断
        int isNotDisturbOriginValue = group.getNotDisturbOriginValue();
        // As with pinning, -1 leaves isNotDisturb out of the values, and any other origin value is
        // written as is.
        if (-1 != isNotDisturbOriginValue) {
            cv.put(FEILD_IS_NOT_DISTURB, isNotDisturbOriginValue);
        }

        return cv;
    }

    /**
     * Reads the cursor's current row; the caller positions it. A missing column makes
     * getColumnIndexOrThrow throw, which ends query's loop through its catch. groupStatus is the
     * one exception. Integer flags become booleans through int2bool, and show_add_icon is always
     * reset to 0.
     */
    private QHGroup genGroup(Cursor query) {
        if (null == query) return null;

        long groupId = query.getLong(query.getColumnIndexOrThrow(FEILD_GROUP_ID));
        String groupName = query.getString(query.getColumnIndexOrThrow(FEILD_GROUP_NAME));
        long ownerId = query.getLong(query.getColumnIndexOrThrow(FEILD_OWNER_ID));
        String avatar = query.getString(query.getColumnIndexOrThrow(FEILD_AVATAR_URL));
        String notice = query.getString(query.getColumnIndexOrThrow(FEILD_GROUP_NOTICE));
        int isTop = query.getInt(query.getColumnIndexOrThrow(FEILD_IS_TOP));
        int joinCheck = query.getInt(query.getColumnIndexOrThrow(FEILD_JOIN_CHECK));
        int type = query.getInt(query.getColumnIndexOrThrow(FEILD_TYPE));
        long topTime = query.getLong(query.getColumnIndexOrThrow(FEILD_TOP_TIME));
        int isNotDisturb = query.getInt(query.getColumnIndexOrThrow(FEILD_IS_NOT_DISTURB));
        long lastModifiedTime = query.getLong(query.getColumnIndexOrThrow(FEILD_LAST_MODIFIED_TIME));
        long memberVersion = query.getLong(query.getColumnIndexOrThrow(FEILD_MEMBER_VERSION));
        int memberTotal = query.getInt(query.getColumnIndexOrThrow(FEILD_MEMBER_TOTAL));
        String extInfo = query.getString(query.getColumnIndexOrThrow(FEILD_EXT_INFO));

        QHGroup group = new QHGroup();
        group.setId(groupId);
        group.setGroupName(groupName);
        group.setOwnerId(ownerId);
        group.setAvatar(avatar);
        group.setGroupNotice(notice);
        group.setJoinCheck(joinCheck);
        group.setType(type);
        group.setIsTop(CommonUtils.int2bool(isTop));
        group.setTopTime(topTime);
        group.setIsNotDisturb(CommonUtils.int2bool(isNotDisturb));
        group.setLastModifiedTime(lastModifiedTime);
        group.setMemberVersion(memberVersion);
        group.setMemberTotal(memberTotal);
        group.setExtInfo(extInfo);
        group.setShow_add_icon(0);

        // A missing groupStatus column is tolerated: the throw is swallowed, and the group keeps
        // the status it was constructed with.
        try {
            int groupStatus = query.getInt(query.getColumnIndexOrThrow(FEILD_GROUP_STATUS));
            group.setGroupStatus(QHGroup.GroupStatus.setValue(groupStatus));
        } catch (Throwable e) {} // 若无此列,则不设置

        return group;
    }

    /**
     * Expects mDB to be open already. insertOrThrow returns the new row id, or throws on a
     * constraint failure, for example an existing unique key; the caller catches it.
     */
    private long insertOne(QHGroup group) {
        ContentValues cv = genContentValues(group);
        String tableName = getTableName();
        return mDB.insertOrThrow(tableName, null, cv);
    }

    /**
     * Inserts all items in one transaction. A failing item is skipped and the rest are still
     * committed. A failure in opening or in the transaction calls themselves skips the commit, but
     * closeDB still runs. The return value is null in every case.
     */
    @Override
    public List<QHGroup> insertList(List<QHGroup> items) {
        try {
            openDB();
            mDB.beginTransaction();
            for (QHGroup group : items) {
                try {
                    insertOne(group);
                } catch (Throwable e) {
                }
            }
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        } catch (Throwable e) {
        }
        closeDB();
        return null;
    }

    @Override
    public List<QHGroup> query(String where, String[] selectionArgs) {
        // The where text is appended as-is and must be a non-empty condition or start with an
        // order or limit clause. Values go through selectionArgs, and any SQL error ends in an
        // empty or partial list.
        boolean noCondition = startsWithOrderOrLimit(where);
        // Example: where "groupId=?" gives "select * from <table> where groupId=?", with the id
        // bound from selectionArgs. Where "order by isTop desc", reported by
        // startsWithOrderOrLimit, is appended after a plain space.
        String sql = "select * from " + getTableName() + (noCondition ? " " : " where ") + where;
        List<QHGroup> result = new ArrayList<>();
        Cursor query = null;
        try {
            openDB();
            Logger.i("DBTrace", "query args - selectionArgs:" + getArgsLog(selectionArgs));
            query = mDB.rawQuery(sql, selectionArgs);

            QHGroup group;
            while (query.moveToNext()) {
                // genGroup returns null only for a null cursor, so in practice every row read
                // becomes a group.
                group = genGroup(query);
                if (null != group) result.add(group);
            }
        } catch (Throwable e) {
        }
        // The cursor is closed before closeDB on both the success path and the failure path. It
        // may be null if openDB or rawQuery threw.
        if (null != query && !query.isClosed()) {
            query.close();
        }
        closeDB();
        return result;
    }

    /**
     * Returns the new row id. Returns -1 when opening or inserting threw, and the failure is
     * swallowed.
     */
    @Override
    public long insert(QHGroup item) {
        long insertId = -1;
        try {
            openDB();
            insertId = insertOne(item);
        } catch (Throwable e) {
            // fail
        }
        closeDB();
        return insertId;
    }
}
