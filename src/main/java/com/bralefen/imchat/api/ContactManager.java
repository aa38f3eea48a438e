package com.bralefen.imchat.api;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.engine.logfile.LogManagerLite;
import com.bralefen.contacts.helper.ContactUtil;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.ImEventBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.RecentlyContactBean;
import com.bralefen.main.message.chatlist.ChatContentDeleteBean;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.DbManagerHelperKt;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactManager {
    private static final String TAG = "ContactManager";
    private static ContactManager instance;
    private boolean initialized;
    // Contacts of type 7 are kept here in memory instead of being written to the database
    private List<ContactBean> cachedContacts = new ArrayList<>();
    private DbManager dbManager = DbManager.getInstance();

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        synchronized (ContactManager.class) {
            if (instance == null) {
                instance = new ContactManager();
            }
            ContactManager contactManager = instance;
            if (!contactManager.initialized) {
                contactManager.initTables();
            }
        }
        return instance;
    }

    private ContactBean firstContact(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            return convertCursorToContactBean(cursor);
        }
        return null;
    }

    private static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    private List<ContactBean> fillContacts(List<ContactBean> list, Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(convertCursorToContactBean(cursor));
            } while (cursor.moveToNext());
        }
        return list;
    }

    private void initTables() {
        dbManager.createTableIfNotExist(ContactBean.class);
        boolean indexIsCreated = dbManager.createIndex(ContactBean.class.getSimpleName(),
                DbManagerHelperKt.getIndexName(), DbManagerHelperKt.getCreateIndexSql());
        LogManagerLite.getInstance().log(TAG, "ContactBean indexIsCreated:" + indexIsCreated);
        dbManager.createTableIfNotExist(RecentlyContactBean.class);
        this.initialized = true;
    }

    private void saveOrUpdateOneContact(ContactBean contactBean, String owner) {
        String userid = contactBean.getUserid();
        String sql = "select id from ContactBean where userid = " + sqlValue(userid) + " and owner = " + sqlValue(owner);
        Cursor cursor = null;
        try {
            cursor = dbManager.rawQuery(sql);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    contactBean.setId(id);
                    dbManager.update(contactBean);
                    if (cursor.getCount() > 1) {
                        LogManagerLite.getInstance().log(TAG, "--saveOrUpdateOneContact--delete ContactBean userid = " + userid);
                        dbManager.execSQL("delete from ContactBean where id <> " + id + " and userid = " + sqlValue(userid) + " and owner = " + sqlValue(owner));
                    }
                } else {
                    DbManager.getInstance().save(contactBean);
                }
            }
        } finally {
            IOUtils.a(cursor);
        }
    }

    private void saveContactOrCache(ContactBean contactBean) {
        if (contactBean == null) {
            return;
        }
        if (contactBean.getType() != 7) {
            saveOrUpdateContact(contactBean);
            saveReceiveContactToRecentlyContact(contactBean);
        } else {
            this.cachedContacts.add(toRecentlyContact(contactBean));
        }
    }

    private void updateContactWithMessage(ContactBean existingContact, ContactBean contactBean, MessageBean messageBean) {
        if (contactBean == null || messageBean == null) {
            return;
        }
        contactBean.setDatetime(messageBean.getDate());
        if (messageBean.getStatus() == 3) {
            contactBean.setSnippet(messageBean.getDesc());
        } else {
            contactBean.setSnippet(messageBean.getContent());
        }
        contactBean.setMsgid(messageBean.getId());
        if (contactBean.getType() != 7) {
            saveOrUpdateContact(contactBean);
            saveReceiveContactToRecentlyContact(contactBean);
        } else {
            this.cachedContacts.add(toRecentlyContact(contactBean));
        }
    }

    private void updateContactWithContent(ContactBean contactBean, MessageBean messageBean) {
        if (contactBean == null || messageBean == null) {
            return;
        }
        contactBean.setDatetime(messageBean.getDate());
        contactBean.setSnippet(messageBean.getContent());
        contactBean.setMsgid(messageBean.getId());
        if (contactBean.getType() != 7) {
            saveOrUpdateContact(contactBean);
            saveReceiveContactToRecentlyContact(contactBean);
        } else {
            this.cachedContacts.add(toRecentlyContact(contactBean));
        }
    }

    public List<ContactBean> findStranger(String userId, long lastDate, int maxUser) {
        new StringBuilder().append("findStranger() called with: userId = [").append(userId).append("], lastDate = [")
                .append(lastDate).append("], maxUser = [").append(maxUser).append("]");
        Trace.beginSection("findStrange");
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            Trace.endSection();
            return list;
        }
        String sql = "select * from ContactBean where owner=" + sqlValue(userId) + " and systemGroup=0 and datetime<" + lastDate
                + " and isFriend=0 and followed=0  and (snippet IS NOT NULL) order by datetime desc limit " + maxUser;
        new StringBuilder().append("findStranger:").append(sql);
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            Trace.beginSection("findAllExec");
            cursor = dbManager.rawQuery(sql);
            Trace.endSection();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        Trace.endSection();
        return list;
    }

    protected ContactBean findLatestAccostContact() {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return null;
        }
        String sql = "select * from ContactBean where owner=" + UserUtilsLite.getUserId()
                + " and accostStatus = 1 and (snippet IS NOT NULL) order by datetime desc,id desc limit 1";
        ContactBean contactBean = null;
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                contactBean = convertCursorToContactBean(cursor);
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return contactBean;
    }

    public List<ContactBean> findAccostContacts() {
        return findAccostContacts(-1);
    }

    public List<ContactBean> findAccostContacts(int limit) {
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from ContactBean where owner=" + UserUtilsLite.getUserId()
                + " and accostStatus = 1 and (snippet IS NOT NULL) order by datetime desc,id desc";
        if (limit > 0) {
            sql = sql + " limit " + limit;
        }
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return list;
    }

    public List<String> findAccostUserIds() {
        List<String> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select userid from ContactBean where owner=" + UserUtilsLite.getUserId()
                + " and accostStatus = 1 and (snippet IS NOT NULL) order by datetime desc";
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex("userid")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return list;
    }

    @Nullable
    public ContactBean findContactById(int id) {
        return ContactManagerHelperKt.queryCursor(dbManager, "select * from ContactBean where id=" + id, cursor -> firstContact(cursor));
    }

    public List<ContactBean> findRecentlyContacts(String condition) {
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from RecentlyContactBean where owner=" + UserUtilsLite.getUserId() + condition
                + " and (snippet IS NOT NULL) order by datetime desc";
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return list;
    }

    public ContactBean findRecentlyContactAsContactBean(String userId) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return null;
        }
        String sql = "select * from RecentlyContactBean where userid = " + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId();
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                return convertCursorToContactBean(cursor);
            }
            return null;
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
            return null;
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
    }

    @Nullable
    public ContactBean findContactByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return null;
        }
        String sql = "select * from ContactBean where userid = " + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId();
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                return convertCursorToContactBean(cursor);
            }
            return null;
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, "根据UserId查询好友----error---报错==" + Log.getStackTraceString(e));
            return null;
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
    }

    public List<String> getUserIds(List<ContactBean> list) {
        List<String> userIds = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (ContactBean next : list) {
                if (next != null && !TextUtils.isEmpty(next.getUserid())) {
                    userIds.add(next.getUserid());
                }
            }
        }
        return userIds;
    }

    public List<ContactBean> findUnreadFollowedNonFriends() {
        return findUnreadContacts(0, 1);
    }

    public List<ContactBean> findRelatedContacts() {
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from ContactBean where owner=" + UserUtilsLite.getUserId() + getRelatedCondition();
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return list;
    }

    public List<ContactBean> findUnreadFriends() {
        return findUnreadContacts(1, -1);
    }

    public List<ContactBean> findUnreadContacts(int isFriend, int followed) {
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from ContactBean where owner=" + UserUtilsLite.getUserId() + " and isFriend = " + isFriend
                + " and unreadCount > 0";
        String query = followed >= 0 ? sql + " and followed = " + followed : sql;
        return ContactManagerHelperKt.queryCursor(dbManager, query, cursor -> fillContacts(list, cursor));
    }

    public RecentlyContactBean findRecentlyContact(String userId) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return null;
        }
        String sql = "select * from RecentlyContactBean where userid = " + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId();
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                return convertCursorToRecentlyContact(cursor);
            }
            return null;
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
            return null;
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
    }

    public ContactBean getLastCachedContact() {
        List<ContactBean> list = this.cachedContacts;
        if (list != null && list.size() > 0) {
            return this.cachedContacts.get(this.cachedContacts.size() - 1);
        }
        return null;
    }

    public List<ContactBean> getCachedContacts() {
        return this.cachedContacts;
    }

    public List<ContactBean> findUnreadStrangers() {
        return findUnreadContacts(0, 0);
    }

    public List<ContactBean> findSystemAndOfficialContacts() {
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from ContactBean where owner=" + UserUtilsLite.getUserId()
                + " and (systemGroup=1 or official=1) and (snippet IS NOT NULL) order by datetime desc";
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return list;
    }

    public List<ContactBean> findStrangerContacts() {
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from ContactBean where owner=" + UserUtilsLite.getUserId()
                + " and (followed = 0 and replied = 0 and exposed = 0 and systemGroup = 0) and (snippet IS NOT NULL) order by datetime desc,id desc";
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return list;
    }

    public int getStrangerUnreadCount() {
        int count = 0;
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return 0;
        }
        String sql = "select sum(unreadCount) from ContactBean where owner=" + UserUtilsLite.getUserId()
                + " and  (followed = 0 and replied =0 and exposed = 0)";
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return count;
    }

    protected ContactBean findLatestStrangerContact() {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return null;
        }
        String sql = "select * from ContactBean where owner=" + UserUtilsLite.getUserId()
                + " and (followed = 0 and replied = 0 and exposed = 0) and (snippet IS NOT NULL) order by datetime desc,id desc limit 1";
        ContactBean contactBean = null;
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                contactBean = convertCursorToContactBean(cursor);
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return contactBean;
    }

    public void markUsersRead(List<ContactBean> list) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        String userIdList = ContactManagerHelperKt.formatUserIdList(list);
        if (userIdList.isEmpty()) {
            return;
        }
        String sql = "update ContactBean set unreadCount = 0 where owner = " + UserUtilsLite.getUserId() + " and userid in " + userIdList;
        ContactManagerHelperKt.execute(dbManager, sql);
    }

    public void markAllUserReadAll() {
        long currentTimeMillis = System.currentTimeMillis();
        LogManagerLite.getInstance().log(TAG, "--markAllUserReadAll--starttime:" + currentTimeMillis + "ms");
        DbUtils dbUtils = DbManager.getInstance().getDbUtils();
        try {
            DbUtils.i.writeLock().lock();
            findAllContacts();
            dbUtils.v().beginTransaction();
            dbUtils.execNonQuery("update ContactBean set unreadCount=0 where owner=" + UserUtilsLite.getUserId()
                    + " and systemGroup=0 and unreadCount <> 0");
            for (RecentlyContactBean next : findAllRecentlyContacts()) {
                if (next.getUnreadCount() != 0L) {
                    next.setUnreadCount(0L);
                    saveOrUpdateRecentlyContact(next);
                }
            }
            dbUtils.v().setTransactionSuccessful();
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            dbUtils.v().endTransaction();
            DbUtils.i.writeLock().unlock();
        }
        LogManagerLite.getInstance().log(TAG, "--markAllUserReadAll--costtime:" + (System.currentTimeMillis() - currentTimeMillis) + " ms");
    }

    public void markRead(String userId) {
        long currentTimeMillis = System.currentTimeMillis();
        LogManagerLite.getInstance().log(TAG, "--markRead--starttime:" + currentTimeMillis + "ms");
        try {
            DbUtils.i.writeLock().lock();
            ContactBean contactBean = findContactByUserId(userId);
            if (contactBean != null && contactBean.getUnreadCount() != 0L) {
                contactBean.setUnreadCount(0L);
                saveOrUpdateContact(contactBean);
            }
            RecentlyContactBean recentlyContactBean = findRecentlyContact(userId);
            if (recentlyContactBean != null && recentlyContactBean.getUnreadCount() != 0L) {
                recentlyContactBean.setUnreadCount(0L);
                saveOrUpdateRecentlyContact(recentlyContactBean);
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            DbUtils.i.writeLock().unlock();
        }
        LogManagerLite.getInstance().log(TAG, "--markRead--costtime:" + (System.currentTimeMillis() - currentTimeMillis) + " ms");
    }

    public void syncContacts(List<ContactBean> list, String owner) {
        if (list == null || TextUtils.isEmpty(owner)) {
            return;
        }
        try {
            DbUtils.i.writeLock().lock();
            List<ContactBean> arrayList = new ArrayList<>();
            long currentTimeMillis = System.currentTimeMillis();
            HashMap<String, ContactBean> userMap = findAllUserMap(owner);
            long cost = System.currentTimeMillis() - currentTimeMillis;
            LogManagerLite.getInstance().log(TAG, "findAllUserMap size:" + userMap.size() + ",cost:" + cost);
            for (ContactBean next : list) {
                next.setPinyin(ContactUtil.getPinyinSortKey(next.getVerifiedName(20)));
                next.setFirstchar(ContactUtil.getInitial(next.getVerifiedName(20)));
                if (userMap.get(next.getUserid()) != null) {
                    next.setUnreadCount(userMap.get(next.getUserid()).getUnreadCount());
                    next.setStick(userMap.get(next.getUserid()).getStick());
                    next.setStickTime(userMap.get(next.getUserid()).getStickTime());
                    next.setSnippet(userMap.get(next.getUserid()).getSnippet());
                    next.setDatetime(userMap.get(next.getUserid()).getDatetime());
                    next.setOther(userMap.get(next.getUserid()).getOther());
                    userMap.remove(next.getUserid());
                }
            }
            arrayList.addAll(list);
            // Local contacts missing from the cloud list are kept but no longer marked as friends
            Iterator<Map.Entry<String, ContactBean>> it = userMap.entrySet().iterator();
            boolean deleteAndSaveAll = false;
            while (it.hasNext()) {
                Map.Entry<String, ContactBean> entry = it.next();
                if (entry != null && entry.getValue() != null) {
                    ContactBean contactBean = entry.getValue();
                    contactBean.isFriend = false;
                    contactBean.setIsBook(false);
                    contactBean.setIsOnline(false);
                    arrayList.add(contactBean);
                }
            }
            long currentTimeMillis2 = System.currentTimeMillis();
            if (userMap.isEmpty()) {
                saveOrUpdateContacts(arrayList, owner);
            } else {
                dbManager.deleteAndSaveAll(ContactBean.class, WhereBuilder.c("owner", "=", owner), arrayList);
                deleteAndSaveAll = true;
            }
            long saveCost = System.currentTimeMillis() - currentTimeMillis2;
            LogManagerLite.getInstance().log(TAG, "deleteAndSaveAll cost:" + saveCost + ":deleteAndSaveAll:" + deleteAndSaveAll);
            EventBusManager.getInstance().getEventBus().post(new ImEventBean(ImEventBean.Event_Load_Friends_From_Cloud_Completed));
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            DbUtils.i.writeLock().unlock();
        }
    }

    public void clearCachedUnread() {
        try {
            DbUtils.i.readLock().lock();
            for (ContactBean contactBean : this.cachedContacts) {
                contactBean.setUnreadCount(0L);
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            DbUtils.i.readLock().unlock();
        }
    }

    public String getRelatedCondition() {
        return " and (isFriend = 1 or followed = 1 or replied = 1 or exposed = 1 or official = 1)";
    }

    public void updateFriendFlags(String userId, boolean followed, boolean isFriend) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        try {
            DbUtils.i.writeLock().lock();
            dbManager.getDbUtils().v().beginTransaction();
            StringBuffer stringBuffer = new StringBuffer("update ContactBean ");
            if (isFriend) {
                stringBuffer.append("set isFriend = 1 , followed = 1 ");
            } else {
                stringBuffer.append("set isFriend = 0 , followed = " + (followed ? 1 : 0));
            }
            stringBuffer.append(" where userid = " + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId());
            dbManager.execSQL(stringBuffer.toString());
            StringBuffer stringBuffer2 = new StringBuffer("update RecentlyContactBean ");
            if (isFriend) {
                stringBuffer2.append("set isFriend=1, followed = 1");
            } else {
                stringBuffer2.append("set isFriend = 0, followed = " + (followed ? 1 : 0));
            }
            stringBuffer2.append(" where userid = " + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId());
            dbManager.execSQL(stringBuffer2.toString());
            LogManagerLite.getInstance().log(TAG, "--notifyUserChanged --delete RecentlyContact");
            dbManager.execSQL("delete from RecentlyContactBean where followed=0 and replied=0 and exposed = 0 and owner=" + UserUtilsLite.getUserId());
            ContactBean latest = findLatestStrangerContact();
            if (latest != null) {
                saveOrUpdateRecentlyContact(toRecentlyContact(latest));
            }
            dbManager.getDbUtils().v().setTransactionSuccessful();
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            dbManager.getDbUtils().v().endTransaction();
            DbUtils.i.writeLock().unlock();
        }
    }

    public RecentlyContactBean toRecentlyContact(ContactBean contactBean) {
        RecentlyContactBean recentlyContactBean = new RecentlyContactBean();
        recentlyContactBean.setId(contactBean.getId());
        recentlyContactBean.setUserid(contactBean.getUserid());
        recentlyContactBean.setNickname(contactBean.getNickname());
        recentlyContactBean.setAvatar(contactBean.getAvatar());
        recentlyContactBean.setVerified(contactBean.isVerified());
        recentlyContactBean.setStatus(contactBean.getStatus());
        recentlyContactBean.setError(contactBean.getError());
        recentlyContactBean.setOfficial(contactBean.isOfficial());
        recentlyContactBean.setSystemGroup(contactBean.isSystemGroup());
        recentlyContactBean.setCredentials(contactBean.getCredentials());
        recentlyContactBean.setType(contactBean.getType());
        recentlyContactBean.setVerifiedType(contactBean.getVerifiedType());
        recentlyContactBean.setRealname(contactBean.getRealname());
        recentlyContactBean.setExp(contactBean.getExp());
        recentlyContactBean.setLevel(contactBean.getLevel());
        recentlyContactBean.setFollowed(contactBean.isFollowed());
        recentlyContactBean.setOwner(contactBean.getOwner());
        recentlyContactBean.setIsFriend(contactBean.isFriend());
        recentlyContactBean.setBlocked(contactBean.isBlocked());
        recentlyContactBean.setReplied(contactBean.isReplied());
        recentlyContactBean.setPinyin(contactBean.getPinyin());
        recentlyContactBean.setFirstchar(contactBean.getFirstchar());
        recentlyContactBean.setDatetime(contactBean.getDatetime());
        recentlyContactBean.setSnippet(contactBean.getSnippet());
        recentlyContactBean.setUnreadCount(contactBean.getUnreadCount());
        recentlyContactBean.setMsgCount(contactBean.getMsgCount());
        recentlyContactBean.setOther(contactBean.getOther());
        recentlyContactBean.setLatestStatus(contactBean.getLatestStatus());
        recentlyContactBean.setStick(contactBean.getStick());
        recentlyContactBean.setStickTime(contactBean.getStickTime());
        recentlyContactBean.setExposed(contactBean.isExposed());
        recentlyContactBean.setTagId(contactBean.getTagId());
        recentlyContactBean.setAccostStatus(contactBean.getAccostStatus());
        recentlyContactBean.setExtJson(contactBean.getExtJson());
        recentlyContactBean.setMysteryOnline(contactBean.isMysteryOnline());
        recentlyContactBean.setIsBook(contactBean.isBook());
        recentlyContactBean.setIsOnline(contactBean.isOnline());
        return recentlyContactBean;
    }

    public void notifyUserFollowedChanged(String userId, boolean followed) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        try {
            DbUtils.i.writeLock().lock();
            dbManager.getDbUtils().v().beginTransaction();
            StringBuffer stringBuffer = new StringBuffer("update ContactBean ");
            if (followed) {
                stringBuffer.append("set followed=1");
            } else {
                stringBuffer.append("set followed=0, isFriend=0");
            }
            stringBuffer.append(" where userid=" + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId());
            dbManager.execSQL(stringBuffer.toString());
            StringBuffer stringBuffer2 = new StringBuffer("update RecentlyContactBean ");
            if (followed) {
                stringBuffer2.append("set followed=1");
            } else {
                stringBuffer2.append("set followed=0, isFriend=0");
            }
            stringBuffer2.append(" where userid = " + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId());
            dbManager.execSQL(stringBuffer2.toString());
            LogManagerLite.getInstance().log(TAG, "--notifyUserFollowedChanged--delete RecentlyContact");
            dbManager.execSQL("delete from RecentlyContactBean where followed=0 and replied=0 and exposed = 0 and owner=" + UserUtilsLite.getUserId());
            ContactBean latest = findLatestStrangerContact();
            if (latest != null) {
                saveOrUpdateRecentlyContact(toRecentlyContact(latest));
            }
            dbManager.getDbUtils().v().setTransactionSuccessful();
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            dbManager.getDbUtils().v().endTransaction();
            DbUtils.i.writeLock().unlock();
        }
    }

    public ContactBean convertCursorToContactBean(Cursor cursor) {
        Trace.beginSection("convertCursorToContactBean");
        ContactBean contactBean = new ContactBean();
        contactBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contactBean.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
        contactBean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        contactBean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        contactBean.setVerified(cursor.getInt(cursor.getColumnIndex("verified")) == 1);
        contactBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        contactBean.setError(cursor.getString(cursor.getColumnIndex("error")));
        contactBean.setOfficial(cursor.getInt(cursor.getColumnIndex("official")) == 1);
        contactBean.setSystemGroup(cursor.getInt(cursor.getColumnIndex("systemGroup")) == 1);
        contactBean.setCredentials(cursor.getString(cursor.getColumnIndex("credentials")));
        contactBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
        contactBean.setVerifiedType(cursor.getInt(cursor.getColumnIndex("verifiedType")));
        contactBean.setRealname(cursor.getString(cursor.getColumnIndex("realname")));
        contactBean.setExp(cursor.getLong(cursor.getColumnIndex("exp")));
        contactBean.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        contactBean.setFollowed(cursor.getInt(cursor.getColumnIndex("followed")) == 1);
        contactBean.setExposed(cursor.getInt(cursor.getColumnIndex("exposed")) == 1);
        contactBean.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
        contactBean.setIsFriend(cursor.getInt(cursor.getColumnIndex("isFriend")) == 1);
        contactBean.setBlocked(cursor.getInt(cursor.getColumnIndex("blocked")) == 1);
        contactBean.setReplied(cursor.getInt(cursor.getColumnIndex("replied")) == 1);
        contactBean.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        contactBean.setFirstchar(cursor.getString(cursor.getColumnIndex("firstchar")));
        contactBean.setDatetime(cursor.getLong(cursor.getColumnIndex("datetime")));
        contactBean.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
        contactBean.setUnreadCount(cursor.getLong(cursor.getColumnIndex("unreadCount")));
        contactBean.setMsgCount(cursor.getLong(cursor.getColumnIndex("msgCount")));
        contactBean.setOther(cursor.getString(cursor.getColumnIndex("other")));
        contactBean.setLatestStatus(cursor.getInt(cursor.getColumnIndex("latestStatus")));
        contactBean.setMsgid(cursor.getInt(cursor.getColumnIndex("msgid")));
        contactBean.setStick(cursor.getInt(cursor.getColumnIndex("stick")));
        contactBean.setStickTime(cursor.getLong(cursor.getColumnIndex("stickTime")));
        contactBean.setTagId(cursor.getInt(cursor.getColumnIndex("tagId")));
        contactBean.setAccostStatus(cursor.getInt(cursor.getColumnIndex("accostStatus")));
        contactBean.setMysteryOnline(cursor.getInt(cursor.getColumnIndex("isMysteryOnline")) == 1);
        contactBean.setExtJson(cursor.getString(cursor.getColumnIndex("extJson")));
        contactBean.setIsBook(cursor.getInt(cursor.getColumnIndex("isBook")) == 1);
        contactBean.setIsOnline(cursor.getInt(cursor.getColumnIndex("isOnline")) == 1);
        Trace.endSection();
        return contactBean;
    }

    public void notifyUserIsFriend(String userId) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        try {
            DbUtils.i.writeLock().lock();
            dbManager.getDbUtils().v().beginTransaction();
            StringBuffer stringBuffer = new StringBuffer("update ContactBean ").append("set isFriend=1")
                    .append(" where userid=" + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId());
            dbManager.execSQL(stringBuffer.toString());
            StringBuffer stringBuffer2 = new StringBuffer("update RecentlyContactBean ").append("set isFriend=1")
                    .append(" where userid = " + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId());
            dbManager.execSQL(stringBuffer2.toString());
            LogManagerLite.getInstance().log(TAG, "--notifyUserIsFriend--delete RecentlyContact");
            dbManager.execSQL("delete from RecentlyContactBean where followed=0 and replied=0 and exposed = 0 and owner=" + UserUtilsLite.getUserId());
            ContactBean latest = findLatestStrangerContact();
            if (latest != null) {
                saveOrUpdateRecentlyContact(toRecentlyContact(latest));
            }
            dbManager.getDbUtils().v().setTransactionSuccessful();
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            dbManager.getDbUtils().v().endTransaction();
            DbUtils.i.writeLock().unlock();
        }
    }

    public String getUid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("uid"));
    }

    public void replenishDelMsgToContact(MessageBean messageBean) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        ContactBean contactBean = findContactByUserId(messageBean.getUid());
        if (contactBean != null) {
            contactBean.setDatetime(messageBean.getDate());
            if (messageBean.getStatus() == 3) {
                contactBean.setSnippet(messageBean.getDesc());
            } else {
                contactBean.setSnippet(messageBean.getContent());
            }
            contactBean.setMsgid(messageBean.getId());
            contactBean.setLatestStatus(messageBean.getStatus());
            contactBean.setReplied(MsgManager.getInstance().getOutgoingCount(messageBean.getUid()) > 0);
            saveOrUpdateContact(contactBean);
            saveOrUpdateRecentlyContact(toRecentlyContact(contactBean));
            LogManagerLite.getInstance().log(TAG, "--replenishDelMsgToContact--delete RecentlyContact");
            dbManager.execSQL("delete from RecentlyContactBean where followed=0 and replied=0 and exposed = 0 and owner=" + UserUtilsLite.getUserId());
            ContactBean latest = findLatestStrangerContact();
            if (latest != null) {
                saveOrUpdateRecentlyContact(toRecentlyContact(latest));
            }
        }
    }

    public String getOwner(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("owner"));
    }

    public void saveSendContact(ContactBean contactBean, MessageBean messageBean) {
        ContactBean existing = findContactByUserId(contactBean.getUserid());
        if (existing != null) {
            boolean wasStranger = !existing.isFollowed() && !existing.isReplied();
            existing.setMsgCount(existing.getMsgCount() + 1L);
            existing.setDatetime(messageBean.getDate());
            if (messageBean.getType() == 13) {
                if (TextUtils.isEmpty(messageBean.getUrl1())) {
                    existing.deleteExtJson("url1");
                } else {
                    try {
                        existing.appendExtJson("url1", new JSONObject(messageBean.getUrl1()));
                    } catch (JSONException ignored) {
                    }
                }
            }
            if (messageBean.getStatus() == 3) {
                existing.setSnippet(messageBean.getDesc());
            } else {
                existing.setSnippet(messageBean.getContent());
            }
            existing.setMsgid(messageBean.getId());
            existing.setUnreadCount(0L);
            existing.setReplied(true);
            existing.setLatestStatus(messageBean.getStatus());
            saveOrUpdateContact(existing);
            saveOrUpdateRecentlyContact(toRecentlyContact(existing));
            if (wasStranger) {
                ContactBean latest = findLatestStrangerContact();
                if (latest != null) {
                    saveOrUpdateRecentlyContact(toRecentlyContact(latest));
                }
            }
        } else {
            contactBean.setDatetime(messageBean.getDate());
            if (messageBean.getType() == 13 && !TextUtils.isEmpty(messageBean.getUrl1())) {
                try {
                    contactBean.appendExtJson("url1", new JSONObject(messageBean.getUrl1()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (messageBean.getStatus() == 3) {
                contactBean.setSnippet(messageBean.getDesc());
            } else {
                contactBean.setSnippet(messageBean.getContent());
            }
            contactBean.setMsgid(messageBean.getId());
            contactBean.setUnreadCount(0L);
            contactBean.setReplied(true);
            saveOrUpdateContact(contactBean);
            saveReceiveContactToRecentlyContact(contactBean);
        }
    }

    public RecentlyContactBean convertCursorToRecentlyContact(Cursor cursor) {
        RecentlyContactBean recentlyContactBean = new RecentlyContactBean();
        recentlyContactBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        recentlyContactBean.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
        recentlyContactBean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        recentlyContactBean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        recentlyContactBean.setVerified(cursor.getInt(cursor.getColumnIndex("verified")) == 1);
        recentlyContactBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        recentlyContactBean.setError(cursor.getString(cursor.getColumnIndex("error")));
        recentlyContactBean.setOfficial(cursor.getInt(cursor.getColumnIndex("official")) == 1);
        recentlyContactBean.setSystemGroup(cursor.getInt(cursor.getColumnIndex("systemGroup")) == 1);
        recentlyContactBean.setCredentials(cursor.getString(cursor.getColumnIndex("credentials")));
        recentlyContactBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
        recentlyContactBean.setVerifiedType(cursor.getInt(cursor.getColumnIndex("verifiedType")));
        recentlyContactBean.setRealname(cursor.getString(cursor.getColumnIndex("realname")));
        recentlyContactBean.setExp(cursor.getLong(cursor.getColumnIndex("exp")));
        recentlyContactBean.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        recentlyContactBean.setFollowed(cursor.getInt(cursor.getColumnIndex("followed")) == 1);
        recentlyContactBean.setExposed(cursor.getInt(cursor.getColumnIndex("exposed")) == 1);
        recentlyContactBean.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
        recentlyContactBean.setIsFriend(cursor.getInt(cursor.getColumnIndex("isFriend")) == 1);
        recentlyContactBean.setBlocked(cursor.getInt(cursor.getColumnIndex("blocked")) == 1);
        recentlyContactBean.setReplied(cursor.getInt(cursor.getColumnIndex("replied")) == 1);
        recentlyContactBean.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        recentlyContactBean.setFirstchar(cursor.getString(cursor.getColumnIndex("firstchar")));
        recentlyContactBean.setDatetime(cursor.getLong(cursor.getColumnIndex("datetime")));
        recentlyContactBean.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
        recentlyContactBean.setUnreadCount(cursor.getLong(cursor.getColumnIndex("unreadCount")));
        recentlyContactBean.setMsgCount(cursor.getLong(cursor.getColumnIndex("msgCount")));
        recentlyContactBean.setOther(cursor.getString(cursor.getColumnIndex("other")));
        recentlyContactBean.setLatestStatus(cursor.getInt(cursor.getColumnIndex("latestStatus")));
        recentlyContactBean.setStick(cursor.getInt(cursor.getColumnIndex("stick")));
        recentlyContactBean.setStickTime(cursor.getLong(cursor.getColumnIndex("stickTime")));
        recentlyContactBean.setTagId(cursor.getInt(cursor.getColumnIndex("tagId")));
        recentlyContactBean.setAccostStatus(cursor.getInt(cursor.getColumnIndex("accostStatus")));
        recentlyContactBean.setMysteryOnline(cursor.getInt(cursor.getColumnIndex("isMysteryOnline")) == 1);
        recentlyContactBean.setExtJson(cursor.getString(cursor.getColumnIndex("extJson")));
        recentlyContactBean.setIsBook(cursor.getInt(cursor.getColumnIndex("isBook")) == 1);
        recentlyContactBean.setIsOnline(cursor.getInt(cursor.getColumnIndex("isOnline")) == 1);
        return recentlyContactBean;
    }

    public void saveDraftContact(MessageBean messageBean) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        ContactBean contactBean = findContactByUserId(messageBean.getUid());
        if (contactBean != null) {
            boolean wasStranger = !contactBean.isFollowed() && !contactBean.isReplied();
            contactBean.setDatetime(messageBean.getDate());
            contactBean.setSnippet(messageBean.getContent());
            contactBean.setMsgid(messageBean.getId());
            contactBean.setLatestStatus(messageBean.getStatus());
            contactBean.setReplied(true);
            saveOrUpdateContact(contactBean);
            saveOrUpdateRecentlyContact(toRecentlyContact(contactBean));
            if (wasStranger) {
                LogManagerLite.getInstance().log(TAG, "--saveDraftContact--delete RecentlyContact");
                dbManager.execSQL("delete from RecentlyContactBean where followed=0 and replied=0 and exposed = 0 and owner=" + UserUtilsLite.getUserId());
                ContactBean latest = findLatestStrangerContact();
                if (latest != null) {
                    saveOrUpdateRecentlyContact(toRecentlyContact(latest));
                }
            }
        }
    }

    public int getTotalUnreadCount() {
        int count = 0;
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return 0;
        }
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery("select sum(unreadCount) from ContactBean where  unreadCount >0 and owner = "
                    + UserUtilsLite.getUserId());
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return count;
    }

    public void saveOrUpdateContact(ContactBean contactBean) {
        saveOrUpdateContact(contactBean, false);
    }

    public int getUnreadCount(String userId) {
        int count = 0;
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return 0;
        }
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery("select unreadCount from ContactBean where  userid = " + sqlValue(userId) + " and owner = "
                    + UserUtilsLite.getUserId());
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return count;
    }

    public void saveOrUpdateContact(ContactBean contactBean, boolean resetExposed) {
        if (contactBean == null || TextUtils.isEmpty(contactBean.getUserid()) || TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        contactBean.setExposed(contactBean.isExposed() && PreferenceManagerIM.isExposedEnabled());
        Cursor cursor = null;
        try {
            DbUtils.i.writeLock().lock();
            String userid = contactBean.getUserid();
            String sql = "select id,other,exposed,accostStatus,extJson from ContactBean where userid = "
                    + sqlValue(userid) + " and owner = " + UserUtilsLite.getUserId();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null) {
                contactBean.setPinyin(ContactUtil.getPinyinSortKey(contactBean.getVerifiedName(20)));
                contactBean.setFirstchar(ContactUtil.getInitial(contactBean.getVerifiedName(20)));
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    contactBean.setId(id);
                    if (TextUtils.isEmpty(contactBean.getOther())) {
                        contactBean.setOther(cursor.getString(cursor.getColumnIndex("other")));
                    }
                    if (!resetExposed && !contactBean.isExposed()) {
                        contactBean.setExposed(cursor.getInt(cursor.getColumnIndex("exposed")) == 1);
                    }
                    contactBean.setAccostStatus(cursor.getInt(cursor.getColumnIndex("accostStatus"))
                            | contactBean.getAccostStatus());
                    dbManager.update(contactBean);
                    if (cursor.getCount() > 1) {
                        LogManagerLite.getInstance().log(TAG, "--saveOrUpdateContact--delete ContactBean userid = " + userid);
                        dbManager.execSQL("delete from ContactBean where id <> " + id + " and userid = " + sqlValue(userid)
                                + " and owner = " + UserUtilsLite.getUserId());
                    }
                } else {
                    DbManager.getInstance().save(contactBean);
                }
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.writeLock().unlock();
        }
    }

    public void saveOrUpdateContacts(List<ContactBean> list, String owner) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(owner)) {
            return;
        }
        try {
            DbUtils.i.writeLock().lock();
            for (ContactBean next : list) {
                if (next != null && !TextUtils.isEmpty(next.getUserid())) {
                    saveOrUpdateOneContact(next, owner);
                }
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            DbUtils.i.writeLock().unlock();
        }
    }

    public void deleteContact(String userId, String owner) {
        try {
            DbUtils.i.writeLock().lock();
            String sql = "delete from ContactBean where userid = " + sqlValue(userId) + " and owner = " + sqlValue(owner);
            dbManager.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.i.writeLock().unlock();
        }
    }

    public void deleteContactByRecentlyContact(String userId, String from) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        try {
            DbUtils.i.writeLock().lock();
            ContactBean recentlyContact = findRecentlyContactAsContactBean(userId);
            if (recentlyContact != null) {
                if (!recentlyContact.isFollowed() && !recentlyContact.isReplied()) {
                    ContactBean latest = findLatestStrangerContact();
                    if (latest != null) {
                        saveOrUpdateRecentlyContact(toRecentlyContact(latest));
                    }
                }
                if (recentlyContact.getAccostStatus() == 1) {
                    ContactBean latest = findLatestAccostContact();
                    if (latest != null) {
                        saveOrUpdateRecentlyContact(toRecentlyContact(latest));
                    }
                }
            }
            LogManagerLite.getInstance().log(TAG, "--deleteContactByRecentlyContact--delete RecentlyContact userid = " + userId + ", from:" + from);
            dbManager.execSQL("delete from RecentlyContactBean where userid = " + sqlValue(userId) + " and owner=" + UserUtilsLite.getUserId());
            EventBusManager.getInstance().getEventBus().post(new ChatContentDeleteBean());
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            DbUtils.i.writeLock().unlock();
        }
    }

    protected void saveOrUpdateRecentlyContact(RecentlyContactBean recentlyContactBean) {
        if (recentlyContactBean == null || TextUtils.isEmpty(recentlyContactBean.getUserid()) || TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        recentlyContactBean.setExposed(recentlyContactBean.isExposed() && PreferenceManagerIM.isExposedEnabled());
        Cursor cursor = null;
        try {
            DbUtils.i.writeLock().lock();
            String userid = recentlyContactBean.getUserid();
            String sql = "select id,stick,stickTime,other,exposed,replied,followed,accostStatus from RecentlyContactBean where userid = "
                    + sqlValue(userid) + " and owner = " + UserUtilsLite.getUserId();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null) {
                recentlyContactBean.setPinyin(ContactUtil.getPinyinSortKey(recentlyContactBean.getVerifiedName(20)));
                recentlyContactBean.setFirstchar(ContactUtil.getInitial(recentlyContactBean.getVerifiedName(20)));
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int stick = cursor.getInt(cursor.getColumnIndex("stick"));
                    long stickTime = cursor.getLong(cursor.getColumnIndex("stickTime"));
                    recentlyContactBean.setId(id);
                    recentlyContactBean.setStick(stick);
                    recentlyContactBean.setStickTime(stickTime);
                    if (TextUtils.isEmpty(recentlyContactBean.getOther())) {
                        recentlyContactBean.setOther(cursor.getString(cursor.getColumnIndex("other")));
                    }
                    int exposed = cursor.getInt(cursor.getColumnIndex("exposed"));
                    int replied = cursor.getInt(cursor.getColumnIndex("replied"));
                    int followed = cursor.getInt(cursor.getColumnIndex("followed"));
                    int accostStatus = cursor.getInt(cursor.getColumnIndex("accostStatus"));
                    if (exposed == 1 && !recentlyContactBean.isExposed()) {
                        recentlyContactBean.setExposed(true);
                    }
                    boolean becameExposed = exposed == 0 && replied == 0 && followed == 0 && recentlyContactBean.isExposed();
                    boolean leftAccost = accostStatus == 1 && recentlyContactBean.getAccostStatus() > 1;
                    dbManager.update(recentlyContactBean);
                    if (!recentlyContactBean.isFollowed() && !recentlyContactBean.isReplied() && !recentlyContactBean.isExposed()) {
                        LogManagerLite.getInstance().log(TAG, "--saveOrUpdateRecentlyContact 1--delete RecentlyContact followed = 0 userid <> " + userid);
                        dbManager.execSQL("delete from RecentlyContactBean where followed = 0 and replied = 0 and exposed = 0 and type<>7 and owner="
                                + UserUtilsLite.getUserId() + " and userid <> " + sqlValue(userid));
                    }
                    if (cursor.getCount() > 1) {
                        LogManagerLite.getInstance().log(TAG, "--saveOrUpdateRecentlyContact 2--delete RecentlyContact userid = " + userid);
                        dbManager.execSQL("delete from RecentlyContactBean where id <> " + id + " and userid = " + sqlValue(userid)
                                + " and owner = " + UserUtilsLite.getUserId());
                    }
                    if (becameExposed) {
                        ContactBean latest = findLatestStrangerContact();
                        if (latest != null) {
                            DbManager.getInstance().save(toRecentlyContact(latest));
                        }
                    }
                    if (leftAccost) {
                        ContactBean latest = findLatestAccostContact();
                        if (latest != null) {
                            DbManager.getInstance().save(toRecentlyContact(latest));
                        }
                    }
                } else {
                    DbManager.getInstance().save(recentlyContactBean);
                    if (!recentlyContactBean.isFollowed() && !recentlyContactBean.isReplied() && !recentlyContactBean.isExposed()) {
                        LogManagerLite.getInstance().log(TAG, "--saveOrUpdateRecentlyContact 3--delete RecentlyContact followed = 0 userid <> " + userid);
                        dbManager.execSQL("delete from RecentlyContactBean where followed = 0 and replied = 0 and exposed = 0 and type<>7 and owner="
                                + UserUtilsLite.getUserId() + " and userid <> " + sqlValue(userid));
                    }
                    if (recentlyContactBean.getAccostStatus() == 1) {
                        LogManagerLite.getInstance().log(TAG, "--saveOrUpdateRecentlyContact 4--delete RecentlyContact accostStatus = 0 userid <> " + userid);
                        dbManager.execSQL("delete from RecentlyContactBean where accostStatus = 1 and type<>7 and owner="
                                + UserUtilsLite.getUserId() + " and userid <> " + sqlValue(userid));
                    }
                }
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.writeLock().unlock();
        }
    }

    public void clearContact(String userId) {
        ContactBean contactBean = findContactByUserId(userId);
        if (contactBean != null) {
            contactBean.setReplied(false);
            contactBean.setUnreadCount(0L);
            contactBean.setMsgCount(0L);
            contactBean.setDatetime(0L);
            contactBean.setSnippet(null);
            contactBean.setMsgid(0);
            contactBean.setLatestStatus(0);
            contactBean.setStick(0);
            contactBean.setStickTime(0L);
            contactBean.setExposed(false);
            contactBean.setAccostStatus(0);
            saveOrUpdateContact(contactBean, true);
        }
    }

    public void clearCachedContacts() {
        List<ContactBean> list = this.cachedContacts;
        if (list != null) {
            list.clear();
        }
    }

    public void deleteUnFollowAndUnRepliedByRecentlyContactBean() {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        LogManagerLite.getInstance().log(TAG, "--deleteUnFollowAndUnRepliedByRecentlyContactBean--delete RecentlyContact");
        dbManager.execSQL("delete from RecentlyContactBean where followed=0 and replied=0 and exposed=0 and owner="
                + UserUtilsLite.getUserId());
    }

    public List<String> findAllOwnerUids() {
        Trace.beginSection("findAllOwnerUids");
        List<String> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            Trace.endSection();
            return list;
        }
        String sql = new StringBuilder("SELECT DISTINCT owner from ContactBean").toString();
        new StringBuilder().append("DeleteOldIMSessions:findAllOwnerUids:").append(sql);
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            Trace.beginSection("findAllOwnerUidsExec");
            cursor = dbManager.rawQuery(sql);
            Trace.endSection();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(getOwner(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        Trace.endSection();
        return list;
    }

    public void saveReceiveContact(ContactBean contactBean, MessageBean messageBean, boolean keepCounts, boolean replied) {
        if (contactBean == null) {
            LivingLog.log(TAG, "saveReceiveContact--contactBean is null");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        LogManagerLite.getInstance().log(TAG, "--saveReceiveContact--starttime:" + currentTimeMillis + "ms");
        ContactBean existing = findContactByUserId(contactBean.getUserid());
        long msgCount = 0L;
        if (existing != null) {
            if (messageBean.getType() == 13) {
                if (TextUtils.isEmpty(messageBean.getUrl1())) {
                    contactBean.deleteExtJson("url1");
                } else {
                    try {
                        contactBean.appendExtJson("url1", new JSONObject(messageBean.getUrl1()));
                    } catch (JSONException ignored) {
                    }
                }
            }
            if (keepCounts) {
                contactBean.setReplied(contactBean.isReplied());
                contactBean.setUnreadCount(contactBean.getUnreadCount());
                contactBean.setMsgCount(contactBean.getMsgCount());
            } else {
                if (replied) {
                    existing.setReplied(true);
                    updateContactWithContent(existing, messageBean);
                    new StringBuilder().append("--saveReceiveContact--costtime:")
                            .append(System.currentTimeMillis() - currentTimeMillis).append(" ms");
                    return;
                }
                contactBean.setReplied(existing.isReplied());
                contactBean.setStick(existing.getStick());
                contactBean.setStickTime(existing.getStickTime());
                if (messageBean.getStatus() == 3) {
                    long unreadCount = existing.getUnreadCount() - (long) (!messageBean.isRead() ? 1 : 0);
                    if (unreadCount < 0L) {
                        unreadCount = 0L;
                    }
                    long remaining = existing.getMsgCount() - 1L;
                    if (remaining >= 0L) {
                        msgCount = remaining;
                    }
                    if (existing.getMsgid() != messageBean.getId()) {
                        existing.setUnreadCount(unreadCount);
                        existing.setMsgCount(msgCount);
                        saveContactOrCache(existing);
                        return;
                    }
                    contactBean.setUnreadCount(unreadCount);
                    contactBean.setMsgCount(msgCount);
                } else {
                    contactBean.setUnreadCount(existing.getUnreadCount() + 1L);
                    contactBean.setMsgCount(existing.getMsgCount() + 1L);
                }
            }
        } else {
            if (messageBean.getType() == 13 && !TextUtils.isEmpty(messageBean.getUrl1())) {
                try {
                    contactBean.appendExtJson("url1", new JSONObject(messageBean.getUrl1()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (replied) {
                contactBean.setReplied(true);
                contactBean.setUnreadCount(0L);
                contactBean.setMsgCount(0L);
            } else {
                contactBean.setReplied(false);
                contactBean.setUnreadCount(1L);
                contactBean.setMsgCount(1L);
            }
        }
        updateContactWithMessage(existing, contactBean, messageBean);
        new StringBuilder().append("--saveReceiveContact--costtime:")
                .append(System.currentTimeMillis() - currentTimeMillis).append(" ms");
    }

    protected List<RecentlyContactBean> findAllRecentlyContacts() {
        List<RecentlyContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from RecentlyContactBean where owner=" + UserUtilsLite.getUserId()
                + " and (snippet IS NOT NULL) order by datetime desc";
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToRecentlyContact(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return list;
    }

    public void saveReceiveContactToRecentlyContact(ContactBean contactBean) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        RecentlyContactBean recentlyContactBean = toRecentlyContact(contactBean);
        try {
            DbUtils.i.writeLock().lock();
            saveOrUpdateRecentlyContact(recentlyContactBean);
            List<RecentlyContactBean> recentlyContacts = findAllRecentlyContacts();
            int limit = PreferenceManagerIM.getRecentlyContactLimit();
            // Over the limit: drop the oldest entry, skipping a last one that is a stranger or of type 7
            if (recentlyContacts.size() > limit) {
                int size = recentlyContacts.size();
                int lastIndex = size - 1;
                ContactBean last = recentlyContacts.get(lastIndex);
                String userid;
                int type;
                if (!last.isReplied() && !last.isFollowed() || last.getType() == 7) {
                    size -= 2;
                    userid = recentlyContacts.get(size).getUserid();
                    type = recentlyContacts.get(size).getType();
                } else {
                    userid = recentlyContacts.get(lastIndex).getUserid();
                    type = recentlyContacts.get(lastIndex).getType();
                }
                LogManagerLite.getInstance().log(TAG, "--saveReceiveContactToRecentlyContact--delete RecentlyContact userid = " + userid
                        + " and type = " + type + " recentlyContacts:" + recentlyContacts.size() + " > " + limit);
                dbManager.execSQL("delete from RecentlyContactBean where userid = " + sqlValue(userid) + " and type = " + type
                        + " and owner=" + UserUtilsLite.getUserId());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            DbUtils.i.writeLock().unlock();
        }
    }

    public List<ContactBean> findAllContacts() {
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from ContactBean where owner=" + UserUtilsLite.getUserId()
                + " and (snippet IS NOT NULL) order by datetime desc";
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return list;
    }

    public void saveAccostedContact(MessageBean messageBean) {
        ContactBean contactBean = findContactByUserId(messageBean.getUid());
        if (contactBean != null) {
            contactBean.setAccostStatus(2);
            boolean wasStranger = !contactBean.isFollowed() && !contactBean.isReplied();
            contactBean.setMsgCount(contactBean.getMsgCount() + 1L);
            contactBean.setDatetime(messageBean.getDate());
            if (messageBean.getStatus() == 3) {
                contactBean.setSnippet(messageBean.getDesc());
            } else {
                contactBean.setSnippet(messageBean.getContent());
            }
            if (TextUtils.isEmpty(messageBean.getUrl1())) {
                contactBean.deleteExtJson("url1");
            } else {
                try {
                    contactBean.appendExtJson("url1", new JSONObject(messageBean.getUrl1()));
                } catch (JSONException ignored) {
                }
            }
            contactBean.setMsgid(messageBean.getId());
            contactBean.setUnreadCount(0L);
            contactBean.setReplied(true);
            contactBean.setLatestStatus(messageBean.getStatus());
            saveOrUpdateContact(contactBean);
            saveOrUpdateRecentlyContact(toRecentlyContact(contactBean));
            if (wasStranger) {
                ContactBean latest = findLatestStrangerContact();
                if (latest != null) {
                    saveOrUpdateRecentlyContact(toRecentlyContact(latest));
                }
            }
        }
    }

    public List<ContactBean> findAllUser(boolean excludeSystem, int limit) {
        Trace.beginSection("findAllUser");
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            Trace.endSection();
            return list;
        }
        StringBuilder builder = new StringBuilder("select * from ContactBean where owner=" + UserUtilsLite.getUserId());
        if (excludeSystem) {
            builder.append(" and systemGroup=0 and official=0");
        }
        String sql = builder.append(" and (snippet IS NOT NULL)  order by datetime desc limit ").append(limit).toString();
        new StringBuilder().append("findAllUser:").append(sql);
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            Trace.beginSection("findAllExec");
            cursor = dbManager.rawQuery(sql);
            Trace.endSection();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        Trace.endSection();
        return list;
    }

    public boolean syncStickFromRecentlyContacts() {
        Map<String, Long> stickMap = findStickedRecentlyContacts();
        if (!stickMap.isEmpty()) {
            for (String userId : stickMap.keySet()) {
                updateStick(userId, 1, stickMap.get(userId).longValue());
            }
        }
        return !stickMap.isEmpty();
    }

    public List<ContactBean> findAllUserByOwner(String owner) {
        Trace.beginSection("findAllUserByOwner");
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            Trace.endSection();
            return list;
        }
        String sql = new StringBuilder("select * from ContactBean where owner=" + sqlValue(owner))
                .append(" and systemGroup=0 and official=0").append(" order by datetime desc").toString();
        new StringBuilder().append("findAllUserByOwner:").append(sql);
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            Trace.beginSection("findAllUserByOwnerExec");
            cursor = dbManager.rawQuery(sql);
            Trace.endSection();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        Trace.endSection();
        return list;
    }

    public void resetContactCounts(String userId, int count) {
        ContactBean contactBean = findContactByUserId(userId);
        if (contactBean != null) {
            long value = count;
            contactBean.setUnreadCount(value);
            contactBean.setMsgCount(value);
            contactBean.setStick(0);
            contactBean.setStickTime(0L);
            contactBean.setAccostStatus(0);
            saveOrUpdateContact(contactBean);
        }
    }

    public HashMap<String, ContactBean> findAllUserMap(String owner) {
        HashMap<String, ContactBean> hashMap = new HashMap<>();
        if (TextUtils.isEmpty(owner)) {
            return hashMap;
        }
        String sql = "select * from ContactBean where owner=" + sqlValue(owner) + " order by datetime desc";
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactBean contactBean = convertCursorToContactBean(cursor);
                    hashMap.put(contactBean.getUserid(), contactBean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return hashMap;
    }

    public void resetRecentlyContactCounts(String userId, int count) {
        RecentlyContactBean recentlyContactBean = findRecentlyContact(userId);
        if (recentlyContactBean != null) {
            long value = count;
            recentlyContactBean.setUnreadCount(value);
            recentlyContactBean.setMsgCount(value);
            recentlyContactBean.setStick(0);
            recentlyContactBean.setStickTime(0L);
            recentlyContactBean.setAccostStatus(0);
            saveOrUpdateRecentlyContact(recentlyContactBean);
        }
    }

    public List<String> findAllUserUids() {
        Trace.beginSection("findAllUserUids");
        List<String> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = new StringBuilder("select DISTINCT uid from MessageBean where owner = " + UserUtilsLite.getUserId())
                .toString();
        new StringBuilder().append("RecoveryContacts:findAllUserUids:").append(sql);
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            Trace.beginSection("findAllUserUidsExec");
            cursor = dbManager.rawQuery(sql);
            Trace.endSection();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(getUid(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        Trace.endSection();
        return list;
    }

    public void updateLastCachedStick(int stick, long stickTime) {
        ContactBean contactBean = getLastCachedContact();
        if (contactBean != null) {
            contactBean.setStick(stick);
            contactBean.setStickTime(stickTime);
        }
    }

    public List<ContactBean> findFriendAndFollow(String userId, long lastDate, int maxUser) {
        new StringBuilder().append("findFriendAndFollow() called with: userId = [").append(userId).append("], lastDate = [")
                .append(lastDate).append("], maxUser = [").append(maxUser).append("]");
        Trace.beginSection("findFriendAndFollow");
        List<ContactBean> list = new LinkedList<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return list;
        }
        String sql = "select * from ContactBean where owner=" + sqlValue(userId) + " and systemGroup=0 and datetime<" + lastDate
                + " and (isFriend=1 or followed=1 or stick=1) and (snippet IS NOT NULL) order by datetime desc limit "
                + maxUser;
        new StringBuilder().append("findFriendAndFollow:").append(sql);
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            Trace.beginSection("findAllExec");
            cursor = dbManager.rawQuery(sql);
            Trace.endSection();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(convertCursorToContactBean(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        Trace.endSection();
        return list;
    }

    public void updateStick(String userId, int stick, long stickTime) {
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return;
        }
        try {
            DbUtils.i.writeLock().lock();
            dbManager.getDbUtils().v().beginTransaction();
            StringBuffer stringBuffer = new StringBuffer("update ContactBean ")
                    .append("set stick = " + stick + " , stickTime = " + stickTime)
                    .append(" where userid = " + sqlValue(userId) + " and owner = " + UserUtilsLite.getUserId());
            dbManager.execSQL(stringBuffer.toString());
            dbManager.getDbUtils().v().setTransactionSuccessful();
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            dbManager.getDbUtils().v().endTransaction();
            DbUtils.i.writeLock().unlock();
        }
    }

    public Map<String, Long> findStickedRecentlyContacts() {
        Map<String, Long> hashMap = new HashMap<>();
        String sql = "select userid,stickTime from RecentlyContactBean where stick=1 and owner=" + UserUtilsLite.getUserId();
        Cursor cursor = null;
        try {
            DbUtils.i.readLock().lock();
            cursor = dbManager.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int userIdIndex = cursor.getColumnIndex("userid");
                    int stickTimeIndex = cursor.getColumnIndex("stickTime");
                    hashMap.put(cursor.getString(userIdIndex), cursor.getLong(stickTimeIndex));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log(TAG, Log.getStackTraceString(e));
        } finally {
            IOUtils.a(cursor);
            DbUtils.i.readLock().unlock();
        }
        return hashMap;
    }
}
