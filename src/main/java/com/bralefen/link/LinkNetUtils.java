package com.bralefen.link;

import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.prinono.zego.bean.FriendsLinkBean;
import com.prinono.zego.bean.RecLinkBean;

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

    /** A page of the anchors that the PK fight dialog offers to the anchor of sourceId's live. */
    public static void getPkCandidates(String sourceId, int offset, ModelRequestListener<RecLinkBean> listener) {
        requestPkPage(HttpConstant.MultiPk.PK_CANDIDATES, sourceId, offset, listener);
    }

    /** A page of the anchors that the anchor of sourceId's live fought before. */
    public static void getPkRecords(String sourceId, int offset, ModelRequestListener<RecLinkBean> listener) {
        requestPkPage(HttpConstant.MultiPk.PK_RECORDS, sourceId, offset, listener);
    }

    /**
     * A page of the anchor's friends for the gift PK invite dialog; withWatching asks for their
     * watcher counts too.
     */
    public static void getFriendLinks(String relateId, int offset, boolean withWatching, ModelRequestListener<FriendsLinkBean> listener) {
        ModelRequest<FriendsLinkBean> request = new ModelRequest<>(HttpConstant.MultiPk.PK_FRIENDS, listener);
        request.addGetParameter("relateid", relateId == null ? "" : relateId);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("watching", withWatching ? "1" : "0");
        HttpClient.executeAsync(request);
    }

    private static void requestPkPage(String url, String sourceId, int offset, ModelRequestListener<RecLinkBean> listener) {
        ModelRequest<RecLinkBean> request = new ModelRequest<>(url, listener);
        request.addGetParameter("liveid", sourceId == null ? "" : sourceId);
        request.addGetParameter("offset", String.valueOf(offset));
        HttpClient.executeAsync(request);
    }
}
