package com.bralefen.link;

import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.user.UserUtilsLite;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests and reports of the link (multi-link, PK) features.
 */
public final class LinkNetUtils {

    private LinkNetUtils() {
    }

    /**
     * Reports one failed attempt to tell the server that the link is connected (LinkPro/connect),
     * with the link room, the live and the user; the model retries or gives up on its own.
     */
    public static void reportConnectFailure(String linkRoomId, String liveId) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserUtilsLite.getUserId());
        map.put("link_room_id", linkRoomId == null ? "" : linkRoomId);
        if (liveId != null) {
            map.put("liveId", liveId);
        }
        ReportManager.report("link_connect_fail", map);
    }
}
