package com.bralefen.main.message.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralefen.manager.DbManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stored push messages of the signed-in user (rows whose selfId is the user), one table per
 * message class in the app database, and their unread state (read = 0 unread, 1 read).
 * <p>
 * The message centre groups them: mention notifications (mType {@link #MTYPE_MENTION}), followers,
 * followings, area-controller, privilege and date-play pushes are the secretary's; comments and the
 * other notifications are the dynamic messages; official pushes are the office's. A private chat is
 * unread while its contact row has an unread count.
 */
public class PushDataManager {
    public static final int MTYPE_MENTION = 233;

    private static final List<Class<? extends BasePushMessage>> SECRETARY_CLASSES = new ArrayList<>();
    private static final List<Class<? extends BasePushMessage>> ALL_CLASSES = new ArrayList<>();

    static {
        SECRETARY_CLASSES.add(PushFollowerBean.class);
        SECRETARY_CLASSES.add(PushFollowingBean.class);
        SECRETARY_CLASSES.add(PushAreaControllerBean.class);
        SECRETARY_CLASSES.add(PushPrivilegeBean.class);
        SECRETARY_CLASSES.add(PushDatePlayBean.class);
        ALL_CLASSES.addAll(SECRETARY_CLASSES);
        ALL_CLASSES.add(PushNotificationBean.class);
        ALL_CLASSES.add(PushCommentBean.class);
        ALL_CLASSES.add(PushOfficialBean.class);
    }

    /** Told on the manager's worker thread whether something is unread. */
    public interface UnreadCallback {
        void onResult(boolean hasUnread);
    }

    private static volatile PushDataManager instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "PushDataManager"));

    public static PushDataManager getInstance() {
        if (instance == null) {
            synchronized (PushDataManager.class) {
                if (instance == null) {
                    instance = new PushDataManager();
                }
            }
        }
        return instance;
    }

    private PushDataManager() {
    }

    private static WhereBuilder mine() {
        return WhereBuilder.b("selfId", "=", UserUtilsLite.getUserId());
    }

    private static <T extends BasePushMessage> List<T> newestFirst(List<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        List<T> sorted = new ArrayList<>(list);
        Collections.sort(sorted, (l, r) -> Long.compare(r.mTime, l.mTime));
        return sorted;
    }

    /** The user's messages of the class, newest first. */
    public <T extends BasePushMessage> List<T> findAll(Class<T> clazz) {
        List<T> list = DbManager.getInstance().queryByWhere(clazz, mine());
        return newestFirst(list);
    }

    /**
     * One page of the user's messages of the class: at most count messages older than time (all
     * times when time is 0 or less), newest first or oldest first.
     */
    public <T extends BasePushMessage> List<T> findPage(Class<T> clazz, boolean newestFirst, int count, long time) {
        WhereBuilder where = mine();
        if (time > 0) {
            where.a("mTime", "<", time);
        }
        List<T> page = newestFirst(DbManager.getInstance().<T>queryByWhere(clazz, where));
        if (page.size() > count) {
            page = new ArrayList<>(page.subList(0, Math.max(0, count)));
        }
        if (!newestFirst) {
            Collections.reverse(page);
        }
        return page;
    }

    /** The user's mention notifications, or the other notifications, newest first. */
    public <T extends BasePushMessage> List<T> findNotifications(Class<T> clazz, boolean mention) {
        WhereBuilder where = mine().a("mType", mention ? "=" : "!=", MTYPE_MENTION);
        return newestFirst(DbManager.getInstance().<T>queryByWhere(clazz, where));
    }

    /**
     * Stores a pushed message for the user when it is of a kind the message centre reads, and
     * empties ImApi's cached latest message of its kind (the "recently..." preference of the user),
     * so the session rows read the stored messages again.
     */
    public void save(BasePushMessage message) {
        if (message != null && ALL_CLASSES.contains(message.getClass())) {
            DbManager.getInstance().save(message);
            String cache = latestCacheKey(message);
            if (cache != null) {
                PreferenceManagerLite.putStringPref(cache + UserUtilsLite.getUserId(), "");
            }
        }
    }

    /** The preference in which ImApi keeps the latest message of the message's kind, null when none. */
    private static String latestCacheKey(BasePushMessage message) {
        if (message instanceof PushNotificationBean) {
            return message.mType == MTYPE_MENTION ? "recentlynotification_mention" : "recentlyNotification";
        } else if (message instanceof PushCommentBean) {
            return "recentlyComment";
        } else if (message instanceof PushFollowerBean) {
            return "recentlyFollower";
        } else if (message instanceof PushAreaControllerBean) {
            return "recentlyAreaController";
        } else if (message instanceof PushPrivilegeBean) {
            return "recentlyPrivilege";
        } else if (message instanceof PushDatePlayBean) {
            return "recently_dateplay";
        }
        return null;
    }

    public void deleteById(Class<?> clazz, int id) {
        DbManager.getInstance().deleteByWhere(clazz, WhereBuilder.b("_id", "=", id));
    }

    /** Writes each message's read flag back to its row. */
    public void updateAll(List<? extends BasePushMessage> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        for (BasePushMessage bean : beans) {
            bean.read = 1;
        }
        DbManager.getInstance().updateAll(beans, null, "read");
    }

    public long countUnread(Class<? extends BasePushMessage> clazz) {
        return DbManager.getInstance().countByWhere(clazz, mine().a("read", "=", 0));
    }

    public long countSecretaryUnread() {
        long count = DbManager.getInstance().countByWhere(PushNotificationBean.class,
                mine().a("read", "=", 0).a("mType", "=", MTYPE_MENTION));
        for (Class<? extends BasePushMessage> clazz : SECRETARY_CLASSES) {
            count += countUnread(clazz);
        }
        return count;
    }

    public long countDynamicUnread() {
        return DbManager.getInstance().countByWhere(PushNotificationBean.class,
                mine().a("read", "=", 0).a("mType", "!=", MTYPE_MENTION))
                + countUnread(PushCommentBean.class);
    }

    /** Unread messages of every kind. */
    public int getUnreadCount() {
        long count = 0;
        for (Class<? extends BasePushMessage> clazz : ALL_CLASSES) {
            count += countUnread(clazz);
        }
        return (int) Math.min(Integer.MAX_VALUE, count);
    }

    private void markRead(Class<? extends BasePushMessage> clazz, WhereBuilder where) {
        try {
            BasePushMessage read = clazz.newInstance();
            read.read = 1;
            DbManager.getInstance().updateAll(Collections.singletonList(read), where, "read");
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /** Marks the dynamic messages (comments and non-mention notifications) of the push type read. */
    public void markDynamicMessageRead(int dynamicType) {
        markRead(PushNotificationBean.class, mine().a("mType", "!=", MTYPE_MENTION).a("mType", "=", dynamicType));
        markRead(PushCommentBean.class, mine().a("mType", "=", dynamicType));
    }

    public void markOfficeMessageRead() {
        markRead(PushOfficialBean.class, mine());
    }

    public void markSecretaryMessageRead() {
        markRead(PushNotificationBean.class, mine().a("mType", "=", MTYPE_MENTION));
        for (Class<? extends BasePushMessage> clazz : SECRETARY_CLASSES) {
            markRead(clazz, mine());
        }
    }

    public void markAllRead() {
        for (Class<? extends BasePushMessage> clazz : ALL_CLASSES) {
            markRead(clazz, mine());
        }
    }

    /** Whether a private chat of the user has unread messages; false when there are no chats yet. */
    boolean hasChatUnread() {
        SQLiteDatabase db = DbManager.getInstance().getDbUtils().v();
        try (Cursor cursor = db.rawQuery("select count(*) from ContactBean where owner = ? and unreadCount > 0",
                new String[] {String.valueOf(UserUtilsLite.getUserId())})) {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } catch (RuntimeException noChatsYet) {
            return false;
        }
    }

    /** Tells the callback whether a private chat is unread. */
    public void queryChatUnread(UnreadCallback callback) {
        worker.execute(() -> callback.onResult(hasChatUnread()));
    }

    /** Tells the callback whether a private chat or a push message is unread. */
    public void checkUnread(UnreadCallback callback) {
        worker.execute(() -> callback.onResult(hasChatUnread() || getUnreadCount() > 0));
    }
}
