package com.bralefen.knightgroup;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * The knight-group requests. Each goes to https://HOST/KnightGroup/NAME and its answer is parsed
 * into the model that the listener's type argument names.
 */
public class NetManagerUtils {

    static final String BASE = "https://" + HttpConstant.HOST + "/KnightGroup/";

    private NetManagerUtils() {
    }

    private static <T> ModelRequest<T> request(String name, ModelRequestListener<T> listener) {
        return new ModelRequest<>(BASE + name, listener);
    }

    private static void send(ModelRequest<?> request) {
        HttpClient.executeAsync(request);
    }

    /** The knight group of the user (and whether the user has one). */
    /** Adds an anchor to the top (favourite) anchors of the user's knight group. */
    public static <T> void addTopAnchor(String anchorId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = new ModelRequest<>(com.bralefen.network.HttpRequest.METHOD_POST, BASE + "addTopAnchor", listener);
        request.addPostParameter("anchor_uid", anchorId);
        send(request);
    }

    public static <T> void getMyClubInfo(ModelRequestListener<T> listener) {
        send(request("myClubInfo", listener));
    }

    /** A page of the knight-group hall. */
    public static <T> void getGroupHall(String offset, String limit, ModelRequestListener<T> listener) {
        ModelRequest<T> request = request("groupHall", listener);
        request.addGetParameter("offset", offset);
        request.addGetParameter("limit", limit);
        send(request);
    }

    /** A group's information with a page of its members. */
    public static <T> void getGroupInfo(String offset, String limit, int groupId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = request("groupInfo", listener);
        request.addGetParameter("offset", offset);
        request.addGetParameter("limit", limit);
        request.addGetParameter("group_id", String.valueOf(groupId));
        send(request);
    }

    /** A page of the knight-group news. */
    public static <T> void getHotNews(String offset, String limit, ModelRequestListener<T> listener) {
        ModelRequest<T> request = request("hotNews", listener);
        request.addGetParameter("offset", offset);
        request.addGetParameter("limit", limit);
        send(request);
    }

    /** A page of the user's knight-card records. */
    public static <T> void getCardRecord(String offset, String limit, ModelRequestListener<T> listener) {
        ModelRequest<T> request = request("cardRecord", listener);
        request.addGetParameter("offset", offset);
        request.addGetParameter("limit", limit);
        send(request);
    }

    /** What belongs to a group (its anchors). */
    public static <T> void getBelongInfo(int groupId, ModelRequestListener<T> listener) {
        ModelRequest<T> request = request("belongInfo", listener);
        request.addGetParameter("group_id", String.valueOf(groupId));
        send(request);
    }

    /** A page of the requests to join a group. */
    public static <T> void getApplyList(int groupId, int offset, int limit, ModelRequestListener<T> listener) {
        ModelRequest<T> request = request("applyList", listener);
        request.addGetParameter("group_id", String.valueOf(groupId));
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("limit", String.valueOf(limit));
        send(request);
    }

    /** A page of the members' contributions to a group, sorted by sortType over dateType. */
    public static <T> void getContributionList(int offset, int limit, int sortType, int groupId, int dateType,
                                               ModelRequestListener<T> listener) {
        ModelRequest<T> request = request("contributionList", listener);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("limit", String.valueOf(limit));
        request.addGetParameter("sort_type", String.valueOf(sortType));
        request.addGetParameter("group_id", String.valueOf(groupId));
        request.addGetParameter("date_type", String.valueOf(dateType));
        send(request);
    }

    /** A page of the knight groups that recruit, matching the search key (empty for all). */
    public static <T> void getRecruitList(String offset, String limit, String recruitKey, ModelRequestListener<T> listener) {
        ModelRequest<T> request = request("recruitList", listener);
        request.addGetParameter("offset", offset);
        request.addGetParameter("limit", limit);
        request.addGetParameter("recruit_key", recruitKey);
        send(request);
    }

    /** Applies to join every recruiting group at once. */
    public static <T> void applyAllRecruit(String recruitKey, ModelRequestListener<T> listener) {
        ModelRequest<T> request = new ModelRequest<>(com.bralefen.network.HttpRequest.METHOD_POST, BASE + "applyAllRecruit", listener);
        request.addPostParameter("recruit_key", recruitKey);
        send(request);
    }
}
