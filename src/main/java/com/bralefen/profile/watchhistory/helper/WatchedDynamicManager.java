package com.bralefen.profile.watchhistory.helper;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The dynamics the signed-in user has watched, newest first, kept in the preferences under the
 * user's id. Watching a dynamic again moves it to the top; only the last {@link #KEEP_DAYS} days
 * are kept (the watched list says it shows the last 90 days). The list reads them a page of
 * {@link #PAGE_SIZE} at a time.
 */
public class WatchedDynamicManager {

    static final int KEEP_DAYS = 90;
    static final int PAGE_SIZE = 40;
    private static final long KEEP_MS = KEEP_DAYS * 24L * 60 * 60 * 1000;
    private static final String KEY_PREFIX = "watched_dynamic_";

    private static final WatchedDynamicManager INSTANCE = new WatchedDynamicManager();

    public static WatchedDynamicManager getInstance() {
        return INSTANCE;
    }

    private WatchedDynamicManager() {
    }

    /** Records that the dynamic was watched now. A dynamic without an id is not recorded. */
    public synchronized void addWatched(String relateId) {
        if (TextUtils.isEmpty(relateId)) {
            return;
        }
        List<WatchedDynamicBean> dynamics = load();
        for (int i = dynamics.size() - 1; i >= 0; i--) {
            if (relateId.equals(dynamics.get(i).relateid)) {
                dynamics.remove(i);
            }
        }
        WatchedDynamicBean bean = new WatchedDynamicBean();
        bean.relateid = relateId;
        bean.time = System.currentTimeMillis();
        dynamics.add(0, bean);
        save(dynamics);
    }

    /** The page'th {@link #PAGE_SIZE} dynamics (page 0 first), newest first. */
    public synchronized List<WatchedDynamicBean> getDynamicsByPage(int page) {
        List<WatchedDynamicBean> dynamics = load();
        int start = page * PAGE_SIZE;
        if (page < 0 || start >= dynamics.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(dynamics.subList(start, Math.min(dynamics.size(), start + PAGE_SIZE)));
    }

    /** Forgets every watched dynamic of the signed-in user. */
    public synchronized void clear() {
        PreferenceManagerLite.putStringPref(key(), "");
    }

    private static String key() {
        return KEY_PREFIX + UserUtilsLite.getUserId();
    }

    /** The stored dynamics, without those watched more than {@link #KEEP_DAYS} days ago. */
    private static List<WatchedDynamicBean> load() {
        List<WatchedDynamicBean> dynamics = new ArrayList<>();
        String json = PreferenceManagerLite.getStringPref(key());
        if (TextUtils.isEmpty(json)) {
            return dynamics;
        }
        long oldest = System.currentTimeMillis() - KEEP_MS;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null || obj.optLong("time") < oldest) {
                    continue;
                }
                WatchedDynamicBean bean = new WatchedDynamicBean();
                bean.relateid = obj.optString("relateid", null);
                bean.time = obj.optLong("time");
                dynamics.add(bean);
            }
        } catch (Exception e) {
            return dynamics;
        }
        return dynamics;
    }

    private static void save(List<WatchedDynamicBean> dynamics) {
        JSONArray array = new JSONArray();
        try {
            for (WatchedDynamicBean bean : dynamics) {
                JSONObject obj = new JSONObject();
                obj.put("relateid", bean.relateid);
                obj.put("time", bean.time);
                array.put(obj);
            }
        } catch (Exception e) {
            return;
        }
        PreferenceManagerLite.putStringPref(key(), array.toString());
    }
}
