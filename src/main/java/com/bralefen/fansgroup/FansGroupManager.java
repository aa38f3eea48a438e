package com.bralefen.fansgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.JumpUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fans group (club) of the older screens and of the live room: requests to
 * https://CLUB_HOST/Club/NAME, the group pages (H5), and the user's membership per anchor, kept
 * from the answers so that the room can check it without asking again.
 */
public class FansGroupManager {

    /** What the app calls a fans group in titles. */
    public static String fansGroupName = "粉丝团";
    /** Shown for a group that has no name of its own. */
    public static final String DEFAULT_CLUB_NAME = "粉丝团";

    static final String PAGE = "https://" + com.bralefen.network.HttpConstant.H5_HOST + "/Club/";

    /** Gets the banner cards of a position; null when there are none or the request failed. */
    public interface OnBannerCallBack extends FansGroupManagerV2.OnBannerCallBack {
    }

    /** Told when the user enters the room of a group. */
    public interface OnEnterGroupListener {
        void onEnterGroup(long roomId);
    }

    /** Gets the user's membership of an anchor's group; null when it could not be loaded. */
    public interface OnClubLoaded {
        void onClubLoaded(ClubBean club);
    }

    private static volatile FansGroupManager instance;


    public static FansGroupManager getInstance() {
        if (instance == null) {
            synchronized (FansGroupManager.class) {
                if (instance == null) {
                    instance = new FansGroupManager();
                }
            }
        }
        return instance;
    }

    private final Map<String, ClubBean> joinedClubs = new HashMap<>();
    private final List<OnEnterGroupListener> enterGroupListeners = new CopyOnWriteArrayList<>();
    private boolean dialogShowing;

    // ---- membership per anchor ----

    /** The user's group of this anchor as last known, or null when the user is not a member. */
    public synchronized ClubBean getClub(String anchorUid) {
        return anchorUid == null ? null : joinedClubs.get(anchorUid);
    }

    /** Remembers (or, with null, forgets) the user's group of this anchor. */
    public synchronized void updateJoinedClub(String anchorUid, ClubBean club) {
        if (anchorUid == null) {
            return;
        }
        if (club == null) {
            joinedClubs.remove(anchorUid);
        } else {
            joinedClubs.put(anchorUid, club);
        }
    }

    /**
     * Loads the user's membership of the anchor's group (Club/getClubInfo, data: the club bean)
     * and hands it on; a failed request hands on what is known.
     */
    public void loadClubInfo(final String anchorUid, final OnClubLoaded callback) {
        if (TextUtils.isEmpty(anchorUid)) {
            if (callback != null) callback.onClubLoaded(null);
            return;
        }
        JsonRequest request = new JsonRequest(FansGroupManagerV2.BASE + "getClubInfo", new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                ClubBean club = parseClub(anchorUid, json == null ? null : json.optJSONObject("data"));
                updateJoinedClub(anchorUid, club != null && club.isMember ? club : null);
                if (callback != null) callback.onClubLoaded(club);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
                if (callback != null) callback.onClubLoaded(getClub(anchorUid));
            }
        });
        request.addGetParameter("anchor_uid", anchorUid);
        send(request);
    }

    static ClubBean parseClub(String anchorUid, JSONObject data) {
        if (data == null) {
            return null;
        }
        ClubBean club = new ClubBean();
        club.anchor_uid = data.optString("anchor_uid", anchorUid);
        club.club_id = data.optString("club_id");
        club.club_name = data.optString("club_name");
        club.member_level = data.optInt("member_level");
        club.vip_user = data.optBoolean("vip_user");
        club.vip_name = data.optString("vip_name");
        club.vip_position = data.optInt("vip_position");
        club.isMember = data.optBoolean("is_member");
        club.isSign = data.optBoolean("is_sign");
        club.status = data.optInt("status");
        club.group_type = data.optInt("group_type");
        return club;
    }

    // ---- requests ----

    private static void send(HttpRequest<?> request) {
        HttpClient.executeAsync(request);
    }

    private static JsonRequest get(String name, JsonRequestListener listener, String... params) {
        JsonRequest request = new JsonRequest(FansGroupManagerV2.BASE + name, listener);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addGetParameter(params[i], params[i + 1]);
        }
        return request;
    }

    private static JsonRequest post(String name, JsonRequestListener listener, String... params) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, FansGroupManagerV2.BASE + name, listener);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addPostParameter(params[i], params[i + 1]);
        }
        return request;
    }

    /** As {@link #model(String, ModelRequestListener, String...)}, answering a modelClass whatever the listener is typed as. */
    private static <T> ModelRequest<T> model(Class<?> modelClass, String name, ModelRequestListener<T> listener, String... params) {
        ModelRequest<T> request = model(name, listener, params);
        request.setModelClass(modelClass);
        return request;
    }

    private static <T> ModelRequest<T> model(String name, ModelRequestListener<T> listener, String... params) {
        ModelRequest<T> request = new ModelRequest<>(FansGroupManagerV2.BASE + name, listener);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addGetParameter(params[i], params[i + 1]);
        }
        return request;
    }

    /** The group of an anchor with the user's state in it. */
    public void requestFansGroupInfo(String anchorUid, JsonRequestListener listener) {
        send(get("getClubCard", listener, "anchor_uid", anchorUid));
    }

    /** The card of the group the user (an anchor) owns. */
    public void getClubCard(String uid, JsonRequestListener listener) {
        send(get("getClubCard", listener, "uid", uid));
    }

    /** The fund of a group. */
    public <T> void getClubFund(String clubId, String anchorUid, ModelRequestListener<T> listener) {
        send(model(com.bralefen.fansgroup.bean.ClubFundBean.class, "getClubFund", listener, "club_id", clubId, "anchor_uid", anchorUid));
    }

    /** The tasks of the user in a group. */
    public <T> void getTaskList(String anchorUid, String clubId, ModelRequestListener<T> listener) {
        send(model(com.bralefen.fansgroup.bean.ClubMemberTaskBean.class, "getTaskList", listener, "anchor_uid", anchorUid, "club_id", clubId));
    }

    /** A page (offset, size) of the groups the user has joined. */
    public <T> void getJoinedClubList(int offset, int size, ModelRequestListener<T> listener) {
        send(model(com.bralefen.fansgroup.bean.MyJoinedClubListData.class, "getMyJoinedClub", listener, "offset", String.valueOf(offset), "size", String.valueOf(size)));
    }

    /** A page of a group's members ranked by their score; type 2 is the whole time. */
    public void getClubRankList(String uid, String anchorUid, String offset, String clubId, int type,
                                JsonRequestListener listener) {
        send(get("memberRank", listener, "uid", uid, "anchor_uid", anchorUid, "offset", offset,
                "club_id", clubId, "type", String.valueOf(type)));
    }

    /** The contributors to a group's fund, from offset on; type 2 is the whole time. */
    public <T> void requestContributorRank(String clubId, String anchorUid, ModelRequestListener<T> listener,
                                           int offset, int type) {
        send(model("contributorRank", listener, "club_id", clubId, "anchor_uid", anchorUid,
                "offset", String.valueOf(offset), "type", String.valueOf(type)));
    }

    /** A page of the bonus records of a member of a group. */
    public static <T> void getBonusDetail(String uid, String anchorUid, String clubId, String offset,
                                          ModelRequestListener<T> listener) {
        send(model("bonusDetail", listener, "uid", uid, "anchor_uid", anchorUid, "club_id", clubId,
                "offset", offset));
    }

    /** A page of a group's members from offset on, with the group, the user's and the leader's member info. */
    public void getMemberList(String anchorUid, String clubId, int offset, JsonRequestListener listener) {
        send(get("memberList", listener, "anchor_uid", anchorUid, "club_id", clubId, "offset", String.valueOf(offset)));
    }

    /** Makes a member the group's leader (level "1") or takes the leader's place away (level "0"). */
    public void setColonel(String clubId, String uid, String level, JsonRequestListener listener) {
        send(post("setColonel", listener, "club_id", clubId, "uid", uid, "level", level));
    }

    /** Removes a member from the group; level is the acting role. */
    public void kickMember(String clubId, String uid, String level, JsonRequestListener listener) {
        send(post("kickMember", listener, "club_id", clubId, "uid", uid, "level", level));
    }

    /** Whether the user has signed in to the group today, and the sign-in award. */
    public void requestSignInfo(String anchorUid, String clubId, JsonRequestListener listener) {
        send(get("signInfo", listener, "anchor_uid", anchorUid, "club_id", clubId));
    }

    /** Signs the user in to the group for today. */
    public void signIn(String anchorUid, String clubId, JsonRequestListener listener) {
        send(post("sign", listener, "anchor_uid", anchorUid, "club_id", clubId));
    }

    /** Collects the user's share of the group's fund. */
    public void receiveClubFund(String anchorUid, String clubId, JsonRequestListener listener) {
        send(post("receiveFund", listener, "anchor_uid", anchorUid, "club_id", clubId));
    }

    /** Collects the user's share of the group's fund, dated with the time of the task list it was shown with. */
    public void receiveClubFund(String anchorUid, String clubId, JsonRequestListener listener, long time) {
        send(post("receiveFund", listener, "anchor_uid", anchorUid, "club_id", clubId, "time", String.valueOf(time)));
    }

    /** Collects the reward of the user's done task taskId in a group. */
    public void pickTaskReward(String anchorUid, String clubId, String taskId, JsonRequestListener listener) {
        FansGroupManagerV2.getInstance().pickTaskReward(anchorUid, clubId, taskId, com.bralefen.user.UserUtils.getUserId(), listener);
    }

    /** Joins the user to the anchor's group; the price is paid by the server from the wallet. */
    public void joinFansGroup(String anchorUid, String clubId, String uid, JsonRequestListener listener) {
        send(post("join", listener, "anchor_uid", anchorUid, "club_id", clubId, "uid", uid));
    }

    /** Joins (or renews) for one of the group's price options, day days long. */
    public void joinFansGroup(String anchorUid, String clubId, String uid, int day, JsonRequestListener listener) {
        send(post("join", listener, "anchor_uid", anchorUid, "club_id", clubId, "uid", uid, "day", String.valueOf(day)));
    }

    /** The banner cards of a position. */
    public void getBanner(String position, OnBannerCallBack callBack) {
        FansGroupManagerV2.getInstance().requestBanner(position, callBack);
    }

    // ---- pages ----

    private static void openPage(String page, String anchorUid, String clubId) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(clubId == null ? PAGE + page : PAGE + page + "?club_id=" + clubId);
        if (anchorUid != null) inner.setAnchorId(anchorUid);
        inner.start();
    }

    /** The fans-group home page of the user. */
    public static void openFansGroupPage(Context context) {
        openPage("index", null, null);
    }

    public void openFansGroupHelp(Context context) {
        openPage("help", null, null);
    }

    public void openRulePage(String anchorUid, String clubId) {
        openPage("rule", anchorUid, clubId);
    }

    public void openMission(String anchorUid, String clubId) {
        openPage("mission", anchorUid, clubId);
    }

    public void showMissionPage(Activity activity, String anchorUid, String clubId) {
        openPage("mission", anchorUid, clubId);
    }

    /** The user's tasks in the group, over the screen that context shows. */
    public void showMissionDialog(Context context, String anchorUid, String clubId,
                                  FansGroupMissionDialog.FansGroupMissionDialogListener listener) {
        FansGroupMissionDialog dialog = new FansGroupMissionDialog(context, R.style.BottomDialogStyle);
        dialog.setListener(listener);
        com.bralefen.fansgroup.view.FansGroupDialogManager.add(dialog);
        dialog.loadMission(anchorUid, clubId);
        dialog.show();
    }

    /** Whether the fans-group titles hide their mission entries (preference "mission_entry_hidden", off by default). */
    public static boolean isMissionEntryHidden() {
        return com.bralefen.manager.PreferenceManager.getBoolean("mission_entry_hidden", false);
    }

    /** The close button of a fans-group title: the fans-group dialogs that show are closed. */
    public void onCloseClicked(String primaryText, String secondaryText) {
        com.bralefen.fansgroup.view.FansGroupDialogManager.dismissAll();
    }

    /** Opens the chat of the group gid. */
    public void showGroupChat(long gid) {
        Context context = com.bralefen.base.BaseApplication.getContext();
        Intent intent = new Intent(context, com.qihoo.qchatkit.activity.PepperGroupChatActivity.class);
        intent.putExtra("chat_id", gid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showClubDetail(Context context, String anchorUid, String clubId, String userName) {
        openPage("detail", anchorUid, clubId);
    }

    public void showClubRenewal(Context context, String anchorUid, String clubId, String userName) {
        openPage("renewal", anchorUid, clubId);
    }

    public void editClubName(Context context, String anchorUid, String clubId, String name) {
        openPage("editName", anchorUid, clubId);
    }

    public void editClubDescription(Context context, String anchorUid, String clubId, String description) {
        openPage("editDescription", anchorUid, clubId);
    }

    public void editClub(Context context, String anchorUid, String clubId, String description) {
        openPage("edit", anchorUid, clubId);
    }

    public void showClubInfo(Context context, ClubInfo club) {
        if (club != null) openPage("info", club.anchor_uid, club.club_id);
    }

    public void showClubDescription(Context context, String anchorUid, String clubId, String description) {
        openPage("description", anchorUid, clubId);
    }

    public void openContributorRank(Context context, String anchorUid, String clubId, String clubName) {
        openPage("contributorRank", anchorUid, clubId);
    }

    /** The anchor's group as the anchor's fans see it. */
    public void showAnchorFansGroup(Context context, AuchorBean anchor) {
        if (anchor != null) openPage("detail", anchor.getUid(), null);
    }

    /** Offers the group page to others through the system's share sheet. */
    public void shareFansGroup(Context context, String anchorUid, String clubId, String groupName) {
        shareText(context, groupName, PAGE + "detail?anchorId=" + anchorUid + "&club_id=" + clubId);
    }

    public void inviteToFansGroup(Context context, String anchorUid, String clubId, String inviteText) {
        shareText(context, inviteText, PAGE + "detail?anchorId=" + anchorUid + "&club_id=" + clubId);
    }

    private static void shareText(Context context, String title, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + url);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    // ---- room state ----

    public void addOnEnterGroupListener(OnEnterGroupListener listener) {
        if (listener != null && !enterGroupListeners.contains(listener)) {
            enterGroupListeners.add(listener);
        }
    }

    public void removeOnEnterGroupListener(OnEnterGroupListener listener) {
        enterGroupListeners.remove(listener);
    }

    /** Tells every listener that the user entered the room of a group. */
    public void notifyEnterGroup(long roomId) {
        for (OnEnterGroupListener listener : enterGroupListeners) {
            listener.onEnterGroup(roomId);
        }
    }

    public void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }
}
