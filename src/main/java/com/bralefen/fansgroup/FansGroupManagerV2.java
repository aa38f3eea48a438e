package com.bralefen.fansgroup;


import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.JumpUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans-group (club) requests of the newer screens. Every request goes to
 * https://CLUB_HOST/Club/NAME; JSON answers go to a JsonRequestListener, model answers to a
 * ModelRequestListener whose type argument names the model.
 */
public class FansGroupManagerV2 {

    static final String BASE = "https://" + HttpConstant.CLUB_HOST + "/Club/";
    static final String MANAGEMENT_PAGE = "https://" + HttpConstant.H5_HOST + "/Club/management";

    /** Gets the banner cards of a position; null when there are none or the request failed. */
    public interface OnBannerCallBack {
        void onBannerLoaded(List<CardInfo> cardInfoList);
    }

    private static volatile FansGroupManagerV2 instance;

    public static FansGroupManagerV2 getInstance() {
        if (instance == null) {
            synchronized (FansGroupManagerV2.class) {
                if (instance == null) {
                    instance = new FansGroupManagerV2();
                }
            }
        }
        return instance;
    }

    private static void send(HttpRequest<?> request) {
        HttpClient.executeAsync(request);
    }

    private static JsonRequest json(String name, JsonRequestListener listener) {
        return new JsonRequest(BASE + name, listener);
    }

    private static <T> ModelRequest<T> model(String name, ModelRequestListener<T> listener) {
        return new ModelRequest<>(BASE + name, listener);
    }

    // ---- ranks (static, as the list loaders call them) ----

    /** A page of the members of an anchor's group ranked by score; offset is the server's cursor. */
    public static <T> void getScoreRank(String uid, String anchorId, String groupId, int rankType, String offset,
                                        ModelRequestListener<T> listener) {
        memberRank("memberScoreRank", uid, anchorId, groupId, rankType, offset, listener);
    }

    /** A page of the members of an anchor's group ranked by the gold they brought in. */
    public static <T> void getJinzhuRank(String uid, String anchorId, String groupId, int rankType, String offset,
                                         ModelRequestListener<T> listener) {
        memberRank("memberJinzhuRank", uid, anchorId, groupId, rankType, offset, listener);
    }

    private static <T> void memberRank(String name, String uid, String anchorId, String groupId, int rankType,
                                       String offset, ModelRequestListener<T> listener) {
        ModelRequest<T> request = model(name, listener);
        request.addGetParameter("uid", uid);
        request.addGetParameter("anchor_uid", anchorId);
        request.addGetParameter("club_id", groupId);
        request.addGetParameter("type", String.valueOf(rankType));
        request.addGetParameter("offset", offset);
        send(request);
    }

    /** A page of the groups ranked by score. */
    public static <T> void requestScoreRank(String uid, int type, String offset, ModelRequestListener<T> listener) {
        groupRank("clubScoreRank", uid, type, offset, listener);
    }

    /** A page of the groups ranked by popularity. */
    public static <T> void requestRenqiRank(String uid, int type, String offset, ModelRequestListener<T> listener) {
        groupRank("clubRenqiRank", uid, type, offset, listener);
    }

    /** A page of the groups ranked by their fund. */
    public static <T> void requestJinkuRank(String uid, int type, String offset, ModelRequestListener<T> listener) {
        groupRank("clubJinkuRank", uid, type, offset, listener);
    }

    private static <T> void groupRank(String name, String uid, int type, String offset, ModelRequestListener<T> listener) {
        ModelRequest<T> request = model(name, listener);
        request.addGetParameter("uid", uid);
        request.addGetParameter("type", String.valueOf(type));
        request.addGetParameter("offset", offset);
        send(request);
    }

    // ---- group, tasks, sign-in ----

    /** The prices of joining (and renewing) the group of an anchor; the answer's data is an array. */
    public void getChargePrices(String anchorId, JsonRequestListener listener) {
        JsonRequest request = json("priceList", listener);
        request.addGetParameter("anchor_uid", anchorId);
        send(request);
    }

    /** Whether the user has signed in to the group today ({"data": {"is_sign"}}). */
    public void checkClubSign(String anchorUid, String clubId, JsonRequestListener listener) {
        JsonRequest request = json("isSign", listener);
        request.addGetParameter("anchor_uid", anchorUid);
        request.addGetParameter("club_id", clubId);
        send(request);
    }

    /** Signs the user in to the group for today. */
    public void clubSign(String anchorId, String clubId, JsonRequestListener listener) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, BASE + "sign", listener);
        request.addPostParameter("anchor_uid", anchorId);
        request.addPostParameter("club_id", clubId);
        send(request);
    }

    /** Saves the name and the notice of the group clubId of anchorUid (the card's editor). */
    public void modifyClubInfo(String anchorUid, String clubId, String name, String notice, JsonRequestListener listener) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, BASE + "modifyClubInfo", listener);
        request.addPostParameter("anchor_uid", anchorUid);
        request.addPostParameter("club_id", clubId);
        request.addPostParameter("club_name", name);
        request.addPostParameter("club_notice", notice);
        send(request);
    }

    /** The tasks of a member of a group. */
    public <T> void getMemberTasks(String anchorId, String clubId, String uid, ModelRequestListener<T> listener) {
        ModelRequest<T> request = model("memberTasks", listener);
        request.addGetParameter("anchor_uid", anchorId);
        request.addGetParameter("club_id", clubId);
        request.addGetParameter("uid", uid);
        send(request);
    }

    /** Collects the reward of a done task of a member of a group. */
    public void pickTaskReward(String anchorId, String clubId, String taskId, String uid, JsonRequestListener listener) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, BASE + "taskReward", listener);
        request.addPostParameter("anchor_uid", anchorId);
        request.addPostParameter("club_id", clubId);
        request.addPostParameter("task_id", taskId);
        request.addPostParameter("uid", uid);
        send(request);
    }

    /** The group-target tasks of an anchor. */
    public <T> void getTargetTask(String anchorUid, ModelRequestListener<T> listener) {
        ModelRequest<T> request = model("targetTask", listener);
        request.addGetParameter("anchor_uid", anchorUid);
        send(request);
    }

    /** Turns the group-target tasks on for the anchor who asks. */
    public void openMissionTask(ModelRequestListener<BaseBean> listener) {
        send(new ModelRequest<>(HttpRequest.METHOD_POST, BASE + "openTargetTask", listener));
    }

    /** A page (start, length) of a group's members; with superOnly, its super members alone. */
    public void getMemberList(String anchorUid, String clubId, int start, int length, boolean superOnly,
                              JsonRequestListener listener) {
        JsonRequest request = json("memberList", listener);
        request.addGetParameter("anchor_uid", anchorUid);
        request.addGetParameter("club_id", clubId);
        request.addGetParameter("start", String.valueOf(start));
        request.addGetParameter("length", String.valueOf(length));
        request.addGetParameter("only_super", superOnly ? "1" : "0");
        send(request);
    }

    /** A page (start, length) of the groups the user has joined. */
    public <T> void getMyJoinedClubList(int start, int length, ModelRequestListener<T> listener) {
        ModelRequest<T> request = model("getMyJoinedClubV2", listener);
        request.addGetParameter("start", String.valueOf(start));
        request.addGetParameter("length", String.valueOf(length));
        send(request);
    }

    /** Opens the page where an anchor manages the group. */
    public void openManagement(String anchorId) {
        JumpUtils.H5Inner.create(MANAGEMENT_PAGE).setAnchorId(anchorId).start();
    }

    /** The banner cards of a position (title, image, target). */
    public void requestBanner(String position, final OnBannerCallBack callBack) {
        JsonRequest request = new JsonRequest(HttpConstant.HOME.BANNER, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (callBack != null) {
                    callBack.onBannerLoaded(parseCards(json));
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
                if (callBack != null) {
                    callBack.onBannerLoaded(null);
                }
            }
        });
        request.addGetParameter("position", position);
        request.setRetry(false);
        send(request);
    }

    /** The cards of a banner answer; null when data or cards is missing. */
    static List<CardInfo> parseCards(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONArray cards = data == null ? null : data.optJSONArray("cards");
        if (cards == null) {
            return null;
        }
        List<CardInfo> list = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject item = cards.optJSONObject(i);
            if (item == null) {
                continue;
            }
            CardInfo card = new CardInfo();
            card.title = item.optString("title");
            card.image = item.optString("image");
            card.target = item.optString("target");
            list.add(card);
        }
        return list;
    }
}
