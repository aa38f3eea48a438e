/*
 * Tracks bursts of repeated backpack gift sends, keyed by a repeat id, and reports each finished
 * burst's total to the server once. onSendRequest counts each request and caches the gift
 * parameters on an id's first request. onSendSuccess and onSendFailure count results; successes
 * also add up kept counts and unitAmount. When the results equal the requests, the id is marked
 * ended. callbackServer posts the summary only once responseReceived is also true for that id,
 * then drops the cached parameters and tells the listener.
 */
package com.bralefen.giftnew.manager.center.backpack.repeat;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.XpackConfig;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtilsLite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BackpackRepeatHelper {
    /**
     * Per id, true once every request issued so far has reported a result; each new result resets
     * it to false before checking.
     */
    public ConcurrentHashMap<String, Boolean> requestEnded = new ConcurrentHashMap<>();
    /**
     * Set by outside code. A post needs both this and requestEnded to be true, so whichever
     * becomes true last has to call callbackServer.
     */
    public ConcurrentHashMap<String, Boolean> responseReceived = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> successCounts = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> failureCounts = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> requestCounts = new ConcurrentHashMap<>();

    /**
     * keepCounts sums keepCount over successes and is sent as repeat_number; keepAmounts adds
     * unitAmount once per success.
     */
    public ConcurrentHashMap<String, Integer> keepCounts = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> keepAmounts = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, HashMap<String, Object>> giftParams = new ConcurrentHashMap<>();
    /**
     * Marks ids already posted. Nothing here removes entries, so each id is posted at most once
     * per helper.
     */
    private final ConcurrentHashMap<String, Boolean> callbackStarted = new ConcurrentHashMap<>();
    /**
     * Read at each success, so changing it partway through a burst mixes the old and new amounts
     * in keepAmounts.
     */
    public int unitAmount = 0;
    private RepeatHelperListener listener;
    /**
     * Shared by all ids: each success overwrites it, and a post sends whatever the latest success
     * set.
     */
    private String itemDcsn = "";

    /**
     * Records a successful send for the repeat id and accumulates its count and amount.
     */
    public void onSendSuccess(String repeatId, boolean isMerge, int keepCount, String itemDcsn) {
        // Merged sends and empty ids are not tracked. Example: two successes with keepCount 5 each
        // and unitAmount 10 leave successCounts 2, keepCounts 10 and keepAmounts 20.
        if (!TextUtils.isEmpty(repeatId) && !isMerge && successCounts != null) {
            this.itemDcsn = itemDcsn;
            int successCount = (successCounts.get(repeatId) == null) ? 0 : successCounts.get(repeatId);
            successCounts.put(repeatId, successCount + 1);

            int successKeepNum = (keepCounts.get(repeatId) == null) ? 0 : keepCounts.get(repeatId);
            keepCounts.put(repeatId, successKeepNum + keepCount);

            int successKeepAmount = (keepAmounts.get(repeatId) == null) ? 0 : keepAmounts.get(repeatId);
            keepAmounts.put(repeatId, successKeepAmount + unitAmount);

            handleSendResult(repeatId);
        }
    }

    public void onSendFailure(String repeatId, boolean isMerge) {
        // A failure still counts toward closing the burst, but it adds nothing to the kept count
        // or amount.
        if (!TextUtils.isEmpty(repeatId) && !isMerge && failureCounts != null) {
            int failureCount = (failureCounts.get(repeatId) == null) ? 0 : failureCounts.get(repeatId);
            failureCounts.put(repeatId, failureCount + 1);
            handleSendResult(repeatId);
        }
    }

    public void onSendRequest(BackpackUseBean backpackUseBean, BackpackItem item, String repeatId, boolean isMerge) {
        if (!TextUtils.isEmpty(repeatId) && !isMerge && item != null) {
            int requestCount = (requestCounts.get(repeatId) == null) ? 0 : requestCounts.get(repeatId);
            requestCounts.put(repeatId, requestCount + 1);
            // Parameters come only from an id's first request; later requests keep that first set.
            // backpackUseBean must not be null here.
            HashMap<String, Object> params = giftParams.get(repeatId);
            if (params == null) {
                String author_id = backpackUseBean.userid;
                //发送背包礼物，添加参数
                String useScene = GiftBaseCache.isProomPlatform(backpackUseBean.platform) ? "public_room" : "live";
                // Scene precedence: multi_pk beats double_pk, which beats the platform-based
                // public_room or live. For example, a link-PK send on a public room platform
                // becomes double_pk.
                if (backpackUseBean.isMultiPK) {
                    useScene = "multi_pk";
                } else if (backpackUseBean.isLinkPk || GiftBaseCache.isPkPlatform(backpackUseBean.platform)) {
                    useScene = "double_pk";
                }
                params = new HashMap<>();
                params.put("giftid", backpackUseBean.ext_id);
                params.put("scene", useScene);
                params.put("platform", item.gift_platform);
                params.put("feedid", backpackUseBean.liveid);
                params.put("receivers", author_id);
                params.put("payType", 517);
                //多人连线
                List<MultipkGiftAuthorViewManager.PKMember> authorArray = backpackUseBean.author_array;
                if (authorArray != null) {
                    params.put("author_array", authorArray);
                }
                //全麦连送
                if (backpackUseBean.isQuanMai) {
                    params.put("send_to_all", 1);
                }
                giftParams.put(repeatId, params);
            }
        }
    }

    private void handleSendResult(String repeatId) {
        if (failureCounts == null || successCounts == null || requestCounts == null || requestEnded == null || callbackStarted == null) {
            return;
        }
        int failureCount = (failureCounts.get(repeatId) == null) ? 0 : failureCounts.get(repeatId);
        int successCount = (successCounts.get(repeatId) == null) ? 0 : successCounts.get(repeatId);
        int requestCount = (requestCounts.get(repeatId) == null) ? 0 : requestCounts.get(repeatId);
        LogManager.getInstance().log("SendRepeatGiftMessage", "handleRepeatSendRequestResult---repeatId:" + repeatId + ",requestCount:" + requestCount + ",successCount:" + successCount + ",failureCount:" + failureCount);

        // Reset first, so the id only counts as ended when this result closes the count.
        requestEnded.put(repeatId, false);

        // Example: 3 requests, then results success, failure, success. After the third result, 3
        // == 2 + 1, so the id ends and callbackServer runs. Only requests issued so far are
        // compared, so if results keep pace with requests, an early result can already close the
        // count.
        if (requestCount > 0 && requestCount == (failureCount + successCount)) {
            LogManager.getInstance().log("SendRepeatGiftMessage", "handleRepeatSendRequestResult request end");
            requestEnded.put(repeatId, true);
            callbackServer(repeatId);
        }
    }

    public void callbackServer(String repeatId) {
        if (failureCounts == null || successCounts == null || requestCounts == null || requestEnded == null || callbackStarted == null) {
            return;
        }
        // Stops a second post when both completion paths call in.
        if (callbackStarted.containsKey(repeatId)) {
            return;
        }

        if (requestEnded.containsKey(repeatId) && requestEnded.get(repeatId) && responseReceived.containsKey(repeatId) && responseReceived.get(repeatId)) {
            // Marked before the request is built, so any later call returns at the guard above.
            callbackStarted.put(repeatId, true);

            int successKeepNum = (keepCounts.get(repeatId) == null) ? 0 : keepCounts.get(repeatId);
            LogManager.getInstance().log("SendRepeatGiftMessage", "handleRepeatSendRequestResult callbackServer start repeatId:" + repeatId + ",successKeepNum:" + successKeepNum);
            HashMap<String, Object> params = giftParams.get(repeatId);
            // If no parameters are cached, nothing is posted, but the id stays marked as started.
            if (params != null) {
                Map<String, String> urlParams = new HashMap<>();
                urlParams.put("f", XpackConfig.getSource());
                String url = HttpUtils.appendParams(HttpConstant.WALLET.REPEAT_ITEM_CALLBACK, urlParams);
                JsonRequestListener listener = new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a zero errno is logged; other responses are ignored.
                        if (response != null && response.optInt("errno") == 0) {
                            LogManager.getInstance().log("SendRepeatGiftMessage", "handleRepeatSendRequestResult callbackServer onResponse");
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, final JSONObject errData) {
                        LogManager.getInstance().log("SendRepeatGiftMessage", "handleRepeatSendRequestResult callbackServer onFailure errno:" + errno + ",errmsg:" + errmsg);
                    }
                };
                HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
                request.addSecurityPostParameter("token", UserUtilsLite.getToken());
                request.addSecurityPostParameter("giftid", params.get("giftid"));
                request.addSecurityPostParameter("scene", params.get("scene"));
                request.addSecurityPostParameter("is_item", 1);
                request.addSecurityPostParameter("item_dcsn", itemDcsn);

                request.addSecurityPostParameter("platform", params.get("platform"));
                request.addSecurityPostParameter("feedid", params.get("feedid"));
                Object receivers = params.get("receivers");
                // Receivers are sent as text with one trailing comma removed, so "12,34," becomes
                // "12,34".
                String userIds = (receivers != null) ? receivers.toString() : "";
                if (!TextUtils.isEmpty(userIds) && userIds.endsWith(",")) {
                    userIds = userIds.substring(0, userIds.length() - 1);
                }
                request.addSecurityPostParameter("receivers", userIds);
                request.addSecurityPostParameter("repeat_number", successKeepNum);
                if (params.containsKey("author_array")) {
                    request.addSecurityPostParameter("author_array", params.get("author_array"));
                }
                if (params.containsKey("send_to_all")) {
                    request.addSecurityPostParameter("send_to_all", params.get("send_to_all"));
                }
                // Retries are off, so a failed post is only logged in onFailure.
                request.setRetry(false);
                HttpClient.executeAsync(request);

                params.put("amount", (keepAmounts.get(repeatId) != null) ? keepAmounts.get(repeatId) : 0);
                params.put("count", successKeepNum);
                params.put("payType", params.get("payType"));
                // The cached parameters are removed, but the id's counters stay in their maps.
                giftParams.remove(repeatId);

                // The listener fires as soon as the post is queued, not when the server answers.
                if (this.listener != null) {
                    this.listener.onCallbackServer();
                }
            }
        }
    }

    public void setRepeatHelperListener(RepeatHelperListener listener) {
        this.listener = listener;
    }

    public interface RepeatHelperListener {
        void onCallbackServer();
    }
}
