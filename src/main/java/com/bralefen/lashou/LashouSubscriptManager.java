package com.bralefen.lashou;

import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.prinono.zego.SyncValue;
import com.prinono.zego.bean.Icon_list;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity badges of the current live room: the users' activity icons (sorted) and the
 * anchor's own one, shown last, and the server time (seconds) of the last sync, against which
 * badges expire.
 */
public class LashouSubscriptManager {
    /** How many user icons the room shows at once. */
    public static final int SHOWN_ICONS = 2;

    private static volatile LashouSubscriptManager instance;

    public Icon_list authorIcon;
    public final List<Icon_list> userIcons = new CopyOnWriteArrayList<>();
    private volatile long syncTime;

    public static LashouSubscriptManager getInstance() {
        if (instance == null) {
            synchronized (LashouSubscriptManager.class) {
                if (instance == null) {
                    instance = new LashouSubscriptManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        authorIcon = null;
        userIcons.clear();
    }

    /** The server time (seconds) the last sync gave; a later time only. */
    public void updateSyncTime(long time) {
        if (time > syncTime) {
            syncTime = time;
        }
    }

    public long getSyncTime() {
        return syncTime;
    }

    /** Whether there are more user icons than the room shows. */
    public boolean hasMoreActivities() {
        return userIcons.size() > SHOWN_ICONS;
    }

    /** The user icons, then the anchor's icon. */
    public List<Icon_list> getIcons() {
        List<Icon_list> icons = new ArrayList<>(userIcons);
        if (authorIcon != null) {
            icons.add(authorIcon);
        }
        return icons;
    }

    public void removeExpiredIcons(List<Icon_list> expired) {
        if (expired == null) {
            return;
        }
        userIcons.removeAll(expired);
        if (authorIcon != null && expired.contains(authorIcon)) {
            authorIcon = null;
        }
    }

    /**
     * Puts the template and data of {@code bean} into the icon of its activity; returns whether
     * this room has such an icon.
     */
    public boolean updateIcon(LashouSubscriptTangramBean bean) {
        if (bean == null) {
            return false;
        }
        boolean found = false;
        for (int i = 0; i < userIcons.size(); i++) {
            Icon_list icon = userIcons.get(i);
            if (icon != null && icon.activity_id == bean.activity_id) {
                userIcons.set(i, icon.update(bean.templateUrl, bean.iconData));
                found = true;
            }
        }
        if (authorIcon != null && authorIcon.activity_id == bean.activity_id) {
            authorIcon = authorIcon.update(bean.templateUrl, bean.iconData);
            found = true;
        }
        return found;
    }

    /**
     * The badges of an activity sync: each entry of its "list" ({activity_id, templateUrl,
     * iconData}) as a badge sent at {@code time}.
     */
    public static List<LashouSubscriptTangramBean> parseSubscriptBeans(long time, SyncValue value) {
        List<LashouSubscriptTangramBean> beans = new ArrayList<>();
        if (value == null) {
            return beans;
        }
        JSONArray list = value.getData().optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            LashouSubscriptTangramBean bean = new LashouSubscriptTangramBean();
            bean.activity_id = o.optInt("activity_id");
            bean.templateUrl = o.optString("templateUrl");
            bean.iconData = o.optString("iconData");
            bean.serverTime = time;
            beans.add(bean);
        }
        return beans;
    }
}
