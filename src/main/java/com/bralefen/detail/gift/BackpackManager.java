package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the items of the user's backpack: asks the server (WALLET/BACKPACK_USE) to use one for the
 * chosen receivers and tells the backpack panels (BackpackListenerManager) how it went. Also holds
 * which backpack tab was selected last.
 */
public class BackpackManager {

    /** Reasons handed to the listeners. */
    public static final int REASON_USE = 1;

    public interface BackpackItemUseListener {
        void onDismiss();

        void onRefresh();

        void onUseFailed(int reason, BackpackItem backpackItem, int errno, String error, String json, boolean isSubmit);

        void onRepeatUse(BackpackUseBean backpackUseBean, BackpackItem backpackItem, String dataId, boolean isSubmit);

        void onUseSuccess(int reason, BackpackItem backpackItem, String useNumber, boolean lastOne, int ddl, String checkHashCode);

        void onItemUpdated(BackpackItem backpackItem);
    }

    private static volatile int selectedCategoryId;
    private static volatile int selectedTabIndex;
    private static GetLinkMembersListener linkMembersListener;

    /** The category whose first page the backpack opens on. */
    public static int getSelectedCategoryId() {
        return selectedCategoryId;
    }

    public static int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public static void setSelectedTabIndex(int index) {
        selectedTabIndex = index;
    }

    public static void setLinkMembersListener(GetLinkMembersListener listener) {
        linkMembersListener = listener;
    }

    /** The receivers of a link-PK use: the chosen members plus those of the link. */
    static List<MultipkGiftAuthorViewManager.PKMember> membersFor(BackpackUseBean bean) {
        ArrayList<MultipkGiftAuthorViewManager.PKMember> members = new ArrayList<>();
        if (bean.author_array != null) {
            members.addAll(bean.author_array);
        }
        if (bean.isLinkPk && linkMembersListener != null) {
            return linkMembersListener.getLinkMembers(members);
        }
        return members;
    }

    /** The body of the use request; {@code extra} (JSON text, may be empty) goes along as is. */
    static SecurityPostJsonRequest buildUseRequest(BackpackUseBean bean, BackpackItem item, String extra, JsonRequestListener listener) {
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(HttpConstant.WALLET.BACKPACK_USE, listener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("item_id", item.item_id);
        request.addSecurityPostParameter("ext_id", bean.ext_id != 0 ? bean.ext_id : item.ext_id);
        request.addSecurityPostParameter("platform", bean.platform);
        request.addSecurityPostParameter("liveid", bean.liveid);
        request.addSecurityPostParameter("userid", bean.userid);
        request.addSecurityPostParameter("hostuid", bean.hostuid);
        request.addSecurityPostParameter("is_quanmai", bean.isQuanMai ? 1 : 0);
        if (bean.isProom) {
            request.addSecurityPostParameter("public_room_id", bean.proomId);
        }
        if (bean.isLinkPk || bean.isMultiPK) {
            request.addSecurityPostParameter("link_pk_id", bean.link_pk_id);
            request.addSecurityPostParameter("link_room_id", bean.link_room_id);
            JSONArray array = new JSONArray();
            for (MultipkGiftAuthorViewManager.PKMember member : membersFor(bean)) {
                JSONObject o = new JSONObject();
                try {
                    o.put("uid", member.uid);
                    o.put("feedid", member.feedid);
                } catch (Exception ignored) {
                }
                array.put(o);
            }
            request.addSecurityPostParameter("author_array", array.toString());
        }
        // An item used on another user's behalf names that user.
        if (!TextUtils.isEmpty(bean.payforUid)) {
            request.addSecurityPostParameter("payfor_uid", bean.payforUid);
        }
        if (!TextUtils.isEmpty(bean.tjdot)) {
            request.addSecurityPostParameter("tjdot", bean.tjdot);
        }
        if (!TextUtils.isEmpty(bean.rewardExtra)) {
            request.addSecurityPostParameter("reward_extra", bean.rewardExtra);
        }
        if (!TextUtils.isEmpty(extra)) {
            request.addSecurityPostParameter("extra", extra);
        }
        return request;
    }

    /**
     * Uses {@code item} for the receivers of {@code bean}. On success the panels hear
     * onUseSuccess (with the use number the server gives, whether it was the last one, the
     * deadline and the check hash), or onRepeatUse for a repeatable item that came back with a
     * data id; on failure onUseFailed.
     */
    public static void useItem(final BackpackUseBean bean, final BackpackItem item, final JSONObject extra) {
        if (bean == null || item == null) {
            return;
        }
        HttpClient.executeAsync(buildUseRequest(bean, item, extra == null ? null : extra.toString(), new JsonRequestListener() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject jsonObject) {
                BackpackListenerManager.notifyUseFailed(REASON_USE, item, errno, msg,
                        jsonObject == null ? null : jsonObject.toString(), true);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                String dataId = data.optString("data_id");
                if (item.isRepeat() && !TextUtils.isEmpty(dataId)) {
                    BackpackListenerManager.notifyRepeatUse(bean, item, dataId, true);
                }
                BackpackListenerManager.notifyUseSuccess(REASON_USE, item, data.optString("use_number"),
                        data.optBoolean("last_one"), data.optInt("ddl"), data.optString("check_hash_code"));
            }
        }));
    }
}
