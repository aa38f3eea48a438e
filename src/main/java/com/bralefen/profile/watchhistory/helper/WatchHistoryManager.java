package com.bralefen.profile.watchhistory.helper;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The live rooms the signed-in user has watched, newest first, kept in the preferences under the
 * user's id. Watching a room again moves it to the top; only the last {@link #MAX_RECORDS} rooms
 * are kept.
 */
public class WatchHistoryManager {

    /** One watched room: the room, its anchor, the room's title and when it was watched (ms). */
    public static class WatchRecord {
        public String liveid;
        public String anchoruserid;
        public String title;
        public long time;
    }

    static final int MAX_RECORDS = 100;
    private static final String KEY_PREFIX = "watch_history_";

    private static final WatchHistoryManager INSTANCE = new WatchHistoryManager();

    public static WatchHistoryManager getInstance() {
        return INSTANCE;
    }

    private WatchHistoryManager() {
    }

    /** Records that the room was watched now. A room without an id is not recorded. */
    public synchronized void addWatchHistory(String liveId, String anchorUid, String title) {
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        List<WatchRecord> records = load();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (liveId.equals(records.get(i).liveid)) {
                records.remove(i);
            }
        }
        WatchRecord record = new WatchRecord();
        record.liveid = liveId;
        record.anchoruserid = anchorUid;
        record.title = title;
        record.time = System.currentTimeMillis();
        records.add(0, record);
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        save(records);
    }

    /** Up to {@code limit} records from {@code offset} on, newest first. */
    public synchronized List<WatchRecord> getHistory(int limit, int offset) {
        List<WatchRecord> records = load();
        if (offset >= records.size() || limit <= 0) {
            return new ArrayList<>();
        }
        int end = Math.min(records.size(), offset + limit);
        return new ArrayList<>(records.subList(Math.max(0, offset), end));
    }

    /** Every record from {@code offset} on, newest first. */
    public synchronized List<WatchRecord> findAllWatchHistory(int offset) {
        return getHistory(MAX_RECORDS, offset);
    }

    private static String key() {
        return KEY_PREFIX + UserUtilsLite.getUserId();
    }

    private static List<WatchRecord> load() {
        List<WatchRecord> records = new ArrayList<>();
        String json = PreferenceManagerLite.getStringPref(key());
        if (TextUtils.isEmpty(json)) {
            return records;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                WatchRecord record = new WatchRecord();
                record.liveid = obj.optString("liveid", null);
                record.anchoruserid = obj.optString("anchoruserid", null);
                record.title = obj.optString("title", null);
                record.time = obj.optLong("time");
                records.add(record);
            }
        } catch (Exception e) {
            return records;
        }
        return records;
    }

    private static void save(List<WatchRecord> records) {
        JSONArray array = new JSONArray();
        try {
            for (WatchRecord record : records) {
                JSONObject obj = new JSONObject();
                obj.put("liveid", record.liveid);
                obj.put("anchoruserid", record.anchoruserid);
                obj.put("title", record.title);
                obj.put("time", record.time);
                array.put(obj);
            }
        } catch (Exception e) {
            return;
        }
        PreferenceManagerLite.putStringPref(key(), array.toString());
    }
}
