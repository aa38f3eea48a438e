/*
 * Sends private messages, image shares, batch acknowledgements, recalls and customer-service
 * messages over HTTP, and loads the friend list from the cloud into the local contact store. Most
 * send paths work on a clone of the caller's MessageBean. When offline they fail at once: status
 * 2, a description, a write through ImApi and an EventBus post. Otherwise they send an async
 * JsonRequest whose result reaches handleSendResponse or markMessageFailed, usually on a
 * PriorityQueueSource task. Those two methods persist the changed fields and post a fresh clone.
 * The singleton holds a volatile flag guarding the friend load, plus the contact-change and recall
 * listeners set through setters.
 */
package com.bralefen.imchat.dealing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.engine.logfile.LogManagerLite;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.cac.CacManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.ImEventBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.SmsVerifyEvent;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.utils.CommonUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; its results go out through EventBus posts,
 * toasts and the optional callbacks and listeners below.
 */
public class ImDealing {

    /**
     * Created lazily inside getInstance while holding the class lock.
     */
    private static ImDealing instance;

    /**
     * Fired after a successful cloud friend load has replaced the contact source in ImApi; it runs
     * on the priority-queue task, not the caller's thread.
     */
    public interface OnContactChangeCallback {
        void onContactsChanged();
    }

    /**
     * Used only by sendMessageWithCallback. onSent follows handleSendResponse for any non-null
     * async response, onVerifyRequired is used for errno 9001, and onError covers offline,
     * blacklisted and other failed sends.
     */
    public interface SendMessageCallback {
        void onSent(MessageBean message);
        void onVerifyRequired(String mobile);
        void onError(int errorCode, String errorMsg);
    }

    /**
     * Set through setContactChangeCallback and read when a friend load finishes; a single slot, so
     * a new setter call replaces the old callback.
     */
    private OnContactChangeCallback contactChangeCallback;
    /**
     * Single slot set through setRecallListener; recallMessage reports every outcome to it and
     * skips reporting when it is null.
     */
    private RecallListener recallListener;

    /**
     * Volatile because it is set by the caller of loadFriendsFromCloudAsync2 and cleared on a
     * network or queue thread. It stays true from the request until the response or failure
     * arrives.
     */
    private volatile boolean loadingFriendsFromCloud = false;
    private String defaultText = "图片分享";
    /**
     * Taken from AppEnvLite once at construction and used for network checks and toasts.
     */
    private Context appContext;

    private ImDealing() {
        appContext = AppEnvLite.getContext();
    }

    /**
     * Builds one ContactBean per array element, stamping each with owner. Required fields are read
     * with getX calls, which throw when a key is missing or has the wrong type. The catch then
     * drops only that element, so the other contacts are still returned. A null array yields an
     * empty list.
     */
    private List<ContactBean> parseContactBeans(JSONArray users, String owner) {
        List<ContactBean> contactBeans = new LinkedList<>();
        if (users == null) {
            return contactBeans;
        }
        for (int i = 0; i < users.length(); i++) {
            try {
                ContactBean contactBean = new ContactBean();
                JSONObject userObj = users.getJSONObject(i);
                String uid = userObj.getString("uid");
                contactBean.setUserid(uid);
                String nickname = userObj.getString("nickname");
                contactBean.setNickname(nickname);
                String avatar = userObj.getString("avatar");
                contactBean.setAvatar(avatar);

                // verified and the verifiedinfo object are required; verifiedinfo.type is written
                // to both type and verifiedType.
                contactBean.setVerified(userObj.getBoolean("verified"));
                JSONObject verifiedInfo = userObj.getJSONObject("verifiedinfo");
                contactBean.setType(verifiedInfo.getInt("type"));
                contactBean.setStatus(verifiedInfo.getInt("status"));
                contactBean.setError(verifiedInfo.getString("error"));
                contactBean.setOfficial(verifiedInfo.getBoolean("official"));
                // systemGroup is optional and defaults to false when absent.
                if (verifiedInfo.has("systemGroup")) {
                    contactBean.setSystemGroup(verifiedInfo.getBoolean("systemGroup"));
                } else {
                    contactBean.setSystemGroup(false);
                }
                contactBean.setCredentials(verifiedInfo.getString("credentials"));
                contactBean.setVerifiedType(verifiedInfo.getInt("type"));
                String realName = verifiedInfo.getString("realname");
                // An empty realname falls back to the nickname, e.g. realname "" with nickname
                // "abc" stores realname "abc".
                realName = TextUtils.isEmpty(realName) ? nickname : realName;
                contactBean.setRealname(realName);
                int exp = userObj.getInt("exp");
                contactBean.setExp(exp);
                int level = userObj.getInt("level");
                contactBean.setLevel(level);

                // Every parsed contact is marked followed and in the book. is_friend defaults to
                // false, and only online_show 1 counts as online, so 0, 2 or a missing key all
                // give offline.
                contactBean.setFollowed(true);
                contactBean.setIsFriend(userObj.optBoolean("is_friend", false));
                contactBean.setOwner(owner);
                int onlineShow = userObj.optInt("online_show", 0);
                contactBean.setIsOnline(onlineShow == 1);
                contactBean.setIsBook(true);
                // mystery_online is set only when member is present and non-empty; otherwise the
                // bean keeps its default.
                JSONObject member = userObj.optJSONObject("member");
                if (member != null && member.length() > 0){
                    contactBean.setMysteryOnline(member.optBoolean("mystery_online"));
                }
                // Reached only after every required field parsed, so a half-filled bean is never
                // added.
                contactBeans.add(contactBean);
            } catch (Exception e) {
                // 跳过解析失败的联系人
            }
        }
        return contactBeans;
    }

    /**
     * Maps the numeric message type to a report label: 1 gives text, or pre_word when the flag is
     * set; 3 gives picture, or hotexpression for hot emoji; 8 gives emoji; 2 gives voice. Any
     * other type leaves the label empty. The label is then sent with the sender and peer uids
     * through FinderEventsManager.
     */
    private void reportSendEvent(MessageBean bean, boolean pre_word) {
        if (bean == null) {
            return;
        }
        String messageType = "";
        Map<String, String> eventMap = new HashMap<>();
        switch (bean.getType()) {
            case 1:
                if (pre_word) {
                    messageType = "pre_word";
                } else {
                    messageType = "text";
                }
                break;
            case 3:
                if (bean.isHotEmoji()) {
                    messageType = "hotexpression";
                } else {
                    messageType = "picture";
                }
                break;
            case 8:
                messageType = "emoji";
                break;
            case 2:
                messageType = "voice";
                break;
        }
        eventMap.put("uid", UserUtilsLite.getUid());
        eventMap.put("to_uid", bean.getUid());
        eventMap.put("messagetype", messageType);
        FinderEventsManager.reportPrivateMessage(UserUtilsLite.getUid(), bean.getUid(), messageType);
    }

    private void reportRecallEvent() {
        String messageType = "recall";
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("messagetype", messageType);
    }

    /**
     * Both the null check and the creation happen inside the class lock, so concurrent first calls
     * create one instance; every call takes the lock.
     */
    public static ImDealing getInstance() {
        synchronized (ImDealing.class) {
            if (null == instance) {
                instance = new ImDealing();
            }
        }
        return instance;
    }

    /**
     * Reads the whole file into memory and encodes it with Base64.DEFAULT, which wraps lines. Any
     * Throwable, including a null byte array reaching encodeToString, yields an empty string, so
     * callers never get null.
     */
    public static String encodeFileToBase64(String filePath) {
        String bytes = null;
        try {
            byte[] byteArs = CommonUtils.getFileBytes(filePath);
            bytes = Base64.encodeToString(byteArs, Base64.DEFAULT);
        } catch (Throwable t) {
            t.printStackTrace();
            bytes = "";
        }
        return bytes;
    }

    /**
     * 0: 全部成功, 1: 全部失败, 2: 部分成功, -1: 没有发送目标
     */
    private int compareSendCount(JSONArray arrays, int Num) {
        // Num is the number of intended targets and arrays is the server's success list. Num 0 or
        // less gives -1 whatever the array holds; a null array with Num > 0 gives 1. For example,
        // with Num 3, an array of 3 gives 0, an empty array gives 1, and an array of 1 gives 2.
        // Any other length, larger ones included, also gives 2.
        int sendToIden = -1;
        if (Num > 0) {
            sendToIden = 1;
            if (arrays != null) {
                if (Num == arrays.length()) {
                    sendToIden = 0;
                } else if (arrays.length() == 0) {
                    sendToIden = 1;
                } else {
                    sendToIden = 2;
                }
            }
        }
        return sendToIden;
    }

    /**
     * Returns true, so the immediately flag of loadFriendsFromCloudAsync2 does not change whether
     * a request starts.
     */
    private boolean canLoadFriends() {
        return true;
    }

    /**
     * Fetches one page of friends with offset and num as GET parameters. The uid is captured
     * before the request, so the parsed contacts are stored under the account that started the
     * load. The success body is handled on a MsgUnCallbackTask created with 253.
     */
    private void requestFriendsFromCloud(final int offset, int number) {
        final String uid = UserUtilsLite.getUid();
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(final JSONObject response) {
                PriorityQueueSource.submit(new MsgUnCallbackTask(253) {

                    @Override
                    public void asyncInvoke() {
                        // Cleared before parsing so that a parse exception cannot leave the
                        // loading flag stuck at true.
                        loadingFriendsFromCloud = false;
                        try {
                            JSONObject data = response.getJSONObject("data");
                            // offset and more are read with required getters, so a body missing
                            // either one, or users, goes to the catch and posts a load error
                            // without touching the contact store.
                            int offset = data.getInt("offset");
                            boolean more = data.getBoolean("more");
                            JSONArray users = data.getJSONArray("users");
                            List<ContactBean> contactBeans = parseContactBeans(users, uid);
                            LogManagerLite.getInstance().logWithTag("ImDealing",
                                    "loadFriendsFromCloud size:" + contactBeans.size());
                            // Replaces ImApi's contact source for this uid with the parsed list
                            // before the callback fires, so the callback sees the new contacts.
                            ImApi.getInstance().setContactsSource(contactBeans, uid);
                            if (contactChangeCallback != null) {
                                contactChangeCallback.onContactsChanged();
                            }
                            // The load timestamp is written only after a successful parse and
                            // store.
                            PreferenceManagerLite.putLongPref("key_latest_time_load_friends_from_cloud",
                                    System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                            postFriendsLoadError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject rsp) {
                // A network or server failure clears the flag and posts the error event without a
                // retry.
                loadingFriendsFromCloud = false;
                postFriendsLoadError();
            }
        };

        JsonRequest request = new JsonRequest(HttpConstant.USER.FRIENDS, listener);
        request.addGetParameter("offset", String.valueOf(offset));
        request.addGetParameter("num", String.valueOf(number));
        HttpClient.executeAsync(request);
    }

    /**
     * Serialises text, type, url1 and url2 into one JSON string for the content parameter.
     * org.json's put drops a key whose value is null, so a message without url1 gives JSON with no
     * url1 key. If a put throws, the fields already written are returned.
     */
    private String buildJsonContent(MessageBean msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", msg.getContent());
            jsonObject.put("type", msg.getType());
            jsonObject.put("url1", msg.getUrl1());
            jsonObject.put("url2", msg.getUrl2());
        } catch (JSONException e) {
            // 返回已写入的字段
        }
        return jsonObject.toString();
    }

    /**
     * Subscribers to ImEventBean learn that the friend load failed through this event.
     */
    private void postFriendsLoadError() {
        ImEventBean bean = new ImEventBean(ImEventBean.Event_Load_Friends_From_Cloud_Error);
        EventBusManager.getInstance().getEventBus().post(bean);
    }

    /**
     * Posted instead of starting a second request while a friend load is in flight.
     */
    private void postFriendsLoading() {
        ImEventBean bean = new ImEventBean(ImEventBean.Event_Load_Friends_From_Cloud_Loading);
        EventBusManager.getInstance().getEventBus().post(bean);
    }

    /**
     * Same as sendMessageWithFlag with pre_word false and no callback.
     */
    public void sendMessage(final MessageBean msg) {
        sendMessageWithFlag(msg, false);
    }

    public void sendMessageWithFlag(final MessageBean msg, final boolean pre_word) {
        sendMessageWithCallback(msg, pre_word, null);
    }

    /**
     * An empty receiver uid returns silently: no event, no callback, no request. The fixed uid
     * below is routed to sendKefuMessage, and the callback is never invoked on that path. Later
     * steps work on a clone, so the caller's bean is not mutated by the send.
     */
    public void sendMessageWithCallback(final MessageBean msg, final boolean pre_word, @Nullable final SendMessageCallback callback) {
        if (TextUtils.isEmpty(msg.getUid())) {
            return;
        }
        if ("26398756".equals(msg.getUid())) {
            sendKefuMessage(msg);
            return;
        }
        final MessageBean clone = msg.clone();
        // Offline path: status 2, ImConst.shareLinkText as description and toast, persist, then
        // onError(-1) and an event post; no request and no report.
        if (!HttpUtilsLite.isNetworkConnected(appContext)) {
            clone.setStatus(2);
            String text = ImConst.shareLinkText;
            clone.setDesc(text);
            ToastUtils.showToast(appContext, text);
            LogManagerLite.getInstance().log("send msg fail! net unavailable");
            // Voice messages (type 2) also persist url1 and url2; every other type writes only
            // status and desc. The same split recurs in the other failure paths.
            if (clone.getType() == 2)
                ImApi.getInstance().updateMessageFields(clone, "status", "desc", "url1", "url2");
            else
                ImApi.getInstance().updateMessageFields(clone, "status", "desc");
            if (null != callback) {
                callback.onError(-1, text);
            }
            // A further clone is posted so subscribers hold a snapshot that later changes to clone
            // do not affect.
            EventBusManager.getInstance().getEventBus().post(clone.clone());
            return;
        } else {
            // When online, type 3 is not posted before sending; every other type is posted so the
            // pending message can show at once.
            if (msg.getType() != 3) {
                EventBusManager.getInstance().getEventBus().post(clone.clone());
            }
        }

        // A blacklisted peer fails like the offline case but with ImConst.giftSentText. The toast
        // is moved to the UI thread through JobWorker. No request is sent and no send event is
        // reported.
        if (BlackManager.getInstance().isBlacked(clone.getUid())) {
            final String text = ImConst.giftSentText;
            clone.setStatus(2);
            clone.setDesc(text);
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object o) {
                    ToastUtils.showToast(appContext, text);
                }
            });
            LogManagerLite.getInstance().log("send msg fail! black peer");
            if (clone.getType() == 2)
                ImApi.getInstance().updateMessageFields(clone, "status", "desc", "url1", "url2");
            else
                ImApi.getInstance().updateMessageFields(clone, "status", "desc");
            if (null != callback) {
                callback.onError(-1, text);
            }
            EventBusManager.getInstance().getEventBus().post(clone.clone());
        } else {
            JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

                @Override
                public void onAsyncResponse(final JSONObject response) {
                    // A null async body is dropped: no status change, no callback and no post, so
                    // the message keeps the state last posted.
                    if (response == null) {
                        return;
                    }

                    // Processing moves to the priority queue, so the store update runs off the
                    // network callback. onSent receives the clone even when errno is nonzero,
                    // because handleSendResponse only logs its own errors.
                    PriorityQueueSource.submit(new MsgUnCallbackTask() {

                        @Override
                        public void asyncInvoke() {
                            handleSendResponse(clone, response);
                            if (null != callback) {
                                callback.onSent(clone);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, final JSONObject rsp) {
                    LogManagerLite.getInstance().log("send msg fail! " + errno + ":" + errmsg);
                    clone.setStatus(2);
                    clone.setErrorcode(errno);
                    if (TextUtils.isEmpty(errmsg)) {
                        if (errno == 1639)
                            clone.setDesc("该消息已屏蔽，请注意社交礼仪");
                        if (errno != 1189) {
                            ToastUtils.showToast(appContext, StringUtilsLite.getString(R.string.im_send_fail_toast));
                            clone.setDesc(StringUtilsLite.getString(R.string.im_send_fail));
                        }
                    } else {
                        if (errno != 1639 && errno != 1189) {
                            ToastUtils.showToast(appContext, errmsg);
                        }
                        clone.setDesc(errmsg);
                    }

                    // For errno 9001 the mobile comes from rsp.data.mobile and is empty when
                    // absent. It goes to the callback when one is given; otherwise an
                    // SmsVerifyEvent carrying the clone is posted.
                    if (errno == 9001) {//接口需要校验手机
                        String mobile = "";
                        if (rsp != null) {
                            try {
                                JSONObject data = rsp.optJSONObject("data");
                                if (data != null) {
                                    mobile = data.optString("mobile");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != callback) {
                            callback.onVerifyRequired(mobile);
                        } else {
                            EventBusManager.getInstance().getEventBus().post(new SmsVerifyEvent(mobile, clone));
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(errno, errmsg);
                        }
                    }

                    // The failed state is persisted on a queue task for every errno, after the
                    // callback or event above has already fired.
                    PriorityQueueSource.submit(new MsgUnCallbackTask() {

                        @Override
                        public void asyncInvoke() {
                            markMessageFailed(clone);
                        }
                    });

                    // For errno 1189 a CacManager is started after the failure handling has been
                    // queued.
                    if (errno == 1189) {
                        new CacManager().start();
                    }
                }

                // Left empty; this listener's results are handled in onAsyncResponse and
                // onFailure.
                @Override
                public void onResponse(JSONObject response) {

                }
            };

            // Sends receiver, the JSON content built from the clone and the client seqid as post
            // parameters.
            JsonRequest request = new JsonRequest(1, HttpConstant.FEED.SEND_MESSAGE,
                    listener);
            request.addPostParameter("receiver", clone.getUid());
            String json = buildJsonContent(clone);
            request.addPostParameter("content", json);
            request.addPostParameter("seqid", clone.getSeqid());

            HttpClient.executeAsync(request);

            // Reported with the caller's original bean and only on this dispatch path, so offline
            // and blacklisted attempts are never reported.
            reportSendEvent(msg, pre_word);
        }
    }


    /**
     * Shares an image file to IM receivers and group ids in one request. Unlike
     * sendMessageWithCallback, it has no uid or blacklist check and no callback. The listener
     * handles the body in two overrides: onAsyncResponse updates the message state, and onResponse
     * shows a toast summarising per-target success.
     */
    public void sendMessageWithImage(final MessageBean msg, String mediaPath) {
        final MessageBean clone = msg.clone();
        if (!HttpUtilsLite.isNetworkConnected(appContext)) {
            clone.setStatus(2);
            String text = ImConst.shareLinkText;
            clone.setDesc(text);
            ToastUtils.showToast(appContext, text);
            LogManagerLite.getInstance().log("send msg fail! net unavailable");
            if (clone.getType() == 2)
                ImApi.getInstance().updateMessageFields(clone, "status", "desc", "url1", "url2");
            else
                ImApi.getInstance().updateMessageFields(clone, "status", "desc");
            EventBusManager.getInstance().getEventBus().post(clone.clone());
            return;
        } else {
            if (msg.getType() != 3) {
                EventBusManager.getInstance().getEventBus().post(clone.clone());
            }
        }
        // The async and failure handlers follow sendMessageWithCallback, but failures show no
        // toast here and never start CacManager.
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncResponse(final JSONObject response) {
                if (response == null) {
                    return;
                }

                PriorityQueueSource.submit(new MsgUnCallbackTask() {

                    @Override
                    public void asyncInvoke() {
                        handleSendResponse(clone, response);
                    }
                });
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject rsp) {
                LogManagerLite.getInstance().log("send msg fail! " + errno + ":" + errmsg);
                clone.setStatus(2);
                clone.setErrorcode(errno);
                if (TextUtils.isEmpty(errmsg)) {
                    // With an empty errmsg, 1639 keeps the fixed notice text and every other errno
                    // gets im_send_fail; a non-empty errmsg is used as it is.
                    if (errno == 1639)
                        clone.setDesc("该消息已屏蔽，请注意社交礼仪");
                    else
                        clone.setDesc(StringUtilsLite.getString(R.string.im_send_fail));
                } else {
                    clone.setDesc(errmsg);
                }

                PriorityQueueSource.submit(new MsgUnCallbackTask() {

                    @Override
                    public void asyncInvoke() {
                        markMessageFailed(clone);
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // Only errno 0 is summarised. A missing data object throws into the catch,
                        // so no summary toast appears.
                        int errno = response.optInt("errno");
                        if (errno == 0) {
                            JSONObject dataJson = response.getJSONObject("data");
                            if (dataJson != null) {
                                JSONArray imSuccLists = dataJson
                                        .optJSONArray("successList");
                                JSONArray qhSuccLists = dataJson
                                        .optJSONArray("groupSuccessList");
                                // Messages with from 27 get an extra toast before the summary
                                // toast below.
                                if (msg.getFrom() == 27) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "分享成功");
                                }
                                // Each list is compared with its target count. Success needs every
                                // non-empty side at 0, such as 0/0, -1/0 or 0/-1. Failure needs
                                // every non-empty side at 1, such as 1/1, -1/1 or 1/-1. Every
                                // other pair gets the partial toast: for example imNum 2 with 2
                                // successes gives 0, and qhNum 3 with 1 group success gives 2.
                                int imSucc = compareSendCount(imSuccLists, clone.getImNum());
                                int qhSucc = compareSendCount(qhSuccLists, clone.getQhNum());
                                if ((imSucc == 0 && qhSucc == 0)
                                        || (imSucc == -1 && qhSucc == 0)
                                        || (imSucc == 0 && qhSucc == -1)) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "已分享成功");
                                } else if ((imSucc == 1 && qhSucc == 1)
                                        || (imSucc == -1 && qhSucc == 1)
                                        || (imSucc == 1 && qhSucc == -1)) {
                                    // On total failure, a non-empty forbiddenGroupList picks the
                                    // muted-in-group toast over the plain failure toast.
                                    JSONArray forbiddenlist = dataJson
                                            .optJSONArray("forbiddenGroupList");
                                    if (forbiddenlist != null
                                            && forbiddenlist.length() > 0) {
                                        ToastUtils.showToast(AppEnvLite.getContext(), "您已被禁言，分享失败");
                                    } else {
                                        ToastUtils.showToast(AppEnvLite.getContext(), "分享失败");
                                    }
                                } else {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "部分分享成功");
                                }
                                LogManagerLite.getInstance().logWithTag("imgshare", "imSucc= " + imSucc
                                        + "qhSucc=" + qhSucc);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        JsonRequest request = new JsonRequest(1, HttpConstant.FEED.SHARE_IMAGE,
                listener);
        request.addPostParameter("receiverIdListStr", clone.getImRecevierID());
        request.addPostParameter("groupIdListStr", clone.getQhRecevierID());
        String json = buildJsonContent(clone);
        request.addPostParameter("content", json);
        // The seqid is sent under subtype, and contentBin carries the Base64 file, which is empty
        // when the file could not be read.
        request.addPostParameter("subtype", clone.getSeqid());
        request.addPostParameter("contentBin", encodeFileToBase64(mediaPath));

        HttpClient.executeAsync(request);

        // Reported as non-pre_word at dispatch time, before any result is known.
        reportSendEvent(msg, false);
    }

    /**
     * Replaces the single contact-change callback; passing null stops notifications.
     */
    public void setContactChangeCallback(OnContactChangeCallback callback) {
        this.contactChangeCallback = callback;
    }

    /**
     * Replaces the single recall listener; with null, recall results reach no listener.
     */
    public void setRecallListener(RecallListener listener) {
        this.recallListener = listener;
    }

    /**
     * Acknowledges to the receivers in msg.getUid() and posts the list of uids the server reports
     * as sent. Unlike the send methods it works on msg itself, so the offline path changes the
     * caller's bean to status 2 and posts that bean, not a list.
     */
    public void batchSendSecretAck(final MessageBean msg) {
        if (!HttpUtilsLite.isNetworkConnected(appContext)) {
            msg.setStatus(2);
            EventBusManager.getInstance().getEventBus().post(msg);
        } else {
            JsonRequestListener listener = new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    List<String> uidsReplied = new LinkedList<>();
                    boolean replied = false;
                    try {
                        int errno = response.optInt("errno");
                        if (errno == 0) {
                            JSONObject data = response.optJSONObject("data");
                            // If data is null, has() throws into the catch, replied stays false
                            // and an empty list is posted.
                            if (data.has("sended")) {
                                JSONArray sended = data.optJSONArray("sended");
                                for (int i = 0; sended != null && i < sended.length(); i++) {
                                    String uid = sended.getString(i);
                                    uidsReplied.add(uid);
                                }
                                replied = true;
                            } else if (data.has("errmsg")){
                                String errmsg =  data.optString("errmsg");
                                ToastUtils.showToast(AppEnvLite.getContext(),errmsg);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // 解析失败时仍然通知已回复列表
                    }
                    // markRead runs whenever the sended key exists, even with an empty array.
                    if (replied) {
                        ImApi.getInstance().markRead(uidsReplied);
                    }
                    // Subscribers receive a List<String> here and an empty list on network
                    // failure, so an empty list stands for both cases.
                    EventBusManager.getInstance().getEventBus().post(uidsReplied);
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, JSONObject rsp) {
                    List<String> temp = new LinkedList<String>();
                    EventBusManager.getInstance().getEventBus().post(temp);
                }
            };

            JsonRequest request = new JsonRequest(1,
                    HttpConstant.FEED.BATCH_SECRET_ACK,
                    listener);
            request.addPostParameter("receivers", msg.getUid());
            String json = buildJsonContent(msg);
            request.addPostParameter("content", json);
            request.addPostParameter("seqid", msg.getSeqid());

            HttpClient.executeAsync(request);
        }
    }

    /**
     * 私信发送失败处理
     */
    public void markMessageFailed(MessageBean message) {
        // Persists whatever status and desc the caller already set on message, so they must be set
        // before this call; it then posts a clone. Callers in this class run it on a
        // priority-queue task.
        if (message.getType() == 2)
            ImApi.getInstance().updateMessageFields(message, "status", "desc", "url1", "url2");
        else
            ImApi.getInstance().updateMessageFields(message, "status", "desc");
        EventBusManager.getInstance().getEventBus()
                .post(message.clone());
    }

    /**
     * 私信发送成功回调处理
     */
    public void handleSendResponse(MessageBean message, JSONObject response) {
        // errno and errmsg are required; a missing one throws, is logged, and the trailing
        // persistence still writes the message's current fields. A nonzero errno leaves status and
        // desc as they were. Errno 0 sets status 1 and the success text, saves the whole message,
        // then applies the messageid and the contact flags.
        int errno;
        String errmsg;
        try {
            errno = response.getInt("errno");
            errmsg = response.getString("errmsg");
            if (errno == 0) {
                message.setStatus(1);
                message.setDesc(StringUtilsLite.getString(R.string.im_send_success));
                // The full update runs before messageid is set, so the new id reaches storage only
                // through the field update after the try block.
                ImApi.getInstance().updateMessage(message);
                if (response.has("data")) {
                    JSONObject dataJson = response.getJSONObject("data");
                    if (dataJson != null) {
                        if (dataJson.has("messageid")) {
                            String messageId = dataJson.getString("messageid");
                            message.setMessageid(messageId);
                        }

                        String peer = message.getUid();
                        // The contact flags are updated only when both followed and isfriends are
                        // present.
                        if (dataJson.has("followed") && dataJson.has("isfriends")) {
                            // 返回了是否关注和是否好友，这里更新
                            boolean isFollowed = dataJson.getBoolean("followed");
                            boolean isFriend = dataJson.getBoolean("isfriends");
                            ImApi.getInstance().updateContactFlags(
                                    peer, isFollowed, isFriend);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log("send msg error! " + e.getMessage());
        }

        // errorcode is reset to 0 on every path through this method, including parse errors and
        // nonzero errno.
        message.setErrorcode(0);
        if (message.getType() == 2)
            ImApi.getInstance().updateMessageFields(message, "status", "desc", "messageid",
                    "errorcode", "url1", "url2");
        else
            ImApi.getInstance().updateMessageFields(message, "status", "desc", "messageid",
                    "errorcode");

        EventBusManager.getInstance().getEventBus().post(message.clone());
    }

    /**
     * Reads the volatile flag, so any thread sees the latest load state.
     */
    public boolean isLoadingFriends() {
        return loadingFriendsFromCloud;
    }

    /**
     * Does nothing when logged out. While a load is in flight it posts the loading event instead
     * of sending a second request. Otherwise it sets the flag and asks for up to 3000 friends from
     * offset 0 in one page.
     */
    public void loadFriendsFromCloudAsync2(boolean immediately) {
        if (!UserUtilsLite.isLogin()) {
            return;
        }
        if (loadingFriendsFromCloud) {
            postFriendsLoading();
            return;
        }
        if (immediately || canLoadFriends()) {
            loadingFriendsFromCloud = true;
            requestFriendsFromCloud(0, 3000);
        }
    }

    /**
     * Recalls msg by server messageId and updates msg in place, not a clone. Every outcome is
     * reported to recallListener: offline and parse errors use im_recall_fail, and server refusals
     * pass the server errmsg. Only success changes storage and posts an event.
     */
    public void recallMessage(final MessageBean msg) {
        if (!HttpUtilsLite.isNetworkConnected(appContext)) {
            String errmsg = StringUtilsLite.getString(R.string.im_recall_fail);
            if (recallListener != null) {
                recallListener.onRecallFailed(msg, errmsg);
            }
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errno = response.getInt("errno");
                    String errmsg = response.getString("errmsg");
                    if (errno == 0) {
                        // A successful recall sets status 3 with the recalled text, persists it,
                        // tells the listener, then posts a clone.
                        msg.setStatus(3);
                        String desc = StringUtilsLite.getString(R.string.im_recalled);
                        msg.setDesc(desc);
                        ImApi.getInstance().updateMessageFields(msg, "status", "desc");
                        if (recallListener != null) {
                            recallListener.onRecallSuccess(msg);
                        }
                        EventBusManager.getInstance().getEventBus().post(msg.clone());
                    } else {
                        if (recallListener != null) {
                            recallListener.onRecallFailed(msg, errmsg);
                        }
                    }
                } catch (Exception e) {
                    String errmsg = StringUtilsLite.getString(R.string.im_recall_fail);
                    if (recallListener != null) {
                        recallListener.onRecallFailed(msg, errmsg);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject rsp) {
                String text = StringUtilsLite.getString(R.string.im_recall_fail);
                // An empty transport errmsg is replaced with the generic recall-failure text.
                if (TextUtils.isEmpty(errmsg)) {
                    errmsg = text;
                }
                if (recallListener != null) {
                    recallListener.onRecallFailed(msg, errmsg);
                }
            }
        };

        JsonRequest request = new JsonRequest(HttpConstant.FEED.RECALL_MESSAGE, listener);
        request.addGetParameter("messageId", msg.getMessageid());
        HttpClient.executeAsync(request);
        // Reported at dispatch, before the outcome is known.
        reportRecallEvent();
    }


    /**
     * Sends plain text with the content as the text parameter, not JSON content. It has no
     * blacklist check, no callback and no send report. While online it does not post a pending
     * event first. The offline path persists only status and desc for every type.
     */
    public void sendTextMessage(final MessageBean msg) {
        if (TextUtils.isEmpty(msg.getUid())) {
            return;
        }
        final MessageBean clone = msg.clone();
        if (!HttpUtilsLite.isNetworkConnected(appContext)) {
            clone.setStatus(2);
            String text = ImConst.shareLinkText;
            clone.setDesc(text);
            ToastUtils.showToast(appContext, text);
            LogManagerLite.getInstance().log("send msg fail! net unavailable");
            ImApi.getInstance().updateMessageFields(clone, "status", "desc");
            EventBusManager.getInstance().getEventBus().post(clone.clone());
            return;
        }

        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncResponse(final JSONObject response) {
                if (response == null) {
                    return;
                }

                // Success handling runs on a queue task, as in sendMessageWithCallback.
                PriorityQueueSource.submit(new MsgUnCallbackTask() {

                    @Override
                    public void asyncInvoke() {
                        handleSendResponse(clone, response);
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject rsp) {
                LogManagerLite.getInstance().log("send msg fail! " + errno + ":" + errmsg);
                clone.setStatus(2);
                clone.setErrorcode(errno);
                if (TextUtils.isEmpty(errmsg)) {
                    if (errno == 1639)
                        clone.setDesc("该消息已屏蔽，请注意社交礼仪");
                    if (errno != 1189) {
                        ToastUtils.showToast(appContext, StringUtilsLite.getString(R.string.im_send_fail_toast));
                        clone.setDesc(StringUtilsLite.getString(R.string.im_send_fail));
                    }
                } else {
                    if (errno != 1639 && errno != 1189) {
                        ToastUtils.showToast(appContext, errmsg);
                    }
                    clone.setDesc(errmsg);
                }

                PriorityQueueSource.submit(new MsgUnCallbackTask() {

                    @Override
                    public void asyncInvoke() {
                        markMessageFailed(clone);
                    }
                });

                if (errno == 1189) {
                    new CacManager().start();
                }
            }
        };

        JsonRequest request = new JsonRequest(1, HttpConstant.FEED.SEND_TEXT,
                listener);
        request.addPostParameter("receiver", clone.getUid());
        request.addPostParameter("text", msg.getContent());
        request.addPostParameter("seqid", clone.getSeqid());

        HttpClient.executeAsync(request);
    }

    /**
     * Sends to the customer-service endpoint and handles the result directly on the listener
     * thread, without the priority queue. It is the only send path that posts the pending clone
     * for every type. The request carries receiver and content but no seqid.
     */
    protected void sendKefuMessage(final MessageBean msg) {
        if (TextUtils.isEmpty(msg.getUid())) {
            return;
        }
        final MessageBean clone = msg.clone();
        if (!HttpUtilsLite.isNetworkConnected(appContext)) {
            clone.setStatus(2);
            String text = ImConst.shareLinkText;
            clone.setDesc(text);
            ToastUtils.showToast(appContext, text);
            ImApi.getInstance().updateMessageFields(clone, "status", "desc");
            EventBusManager.getInstance().getEventBus().post(clone.clone());
            return;
        } else {
            EventBusManager.getInstance().getEventBus().post(clone.clone());
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Errno 0 gives status 1. Errnos 1105 and 1616 fail with their ImConst texts. Any
                // other errno, or a missing errno or errmsg, falls to ImConst.defaultGreeting as a
                // failure. Each outcome persists status, desc and messageid and posts a clone.
                boolean isError = false;
                try {
                    int errno = response.getInt("errno");
                    String errmsg = response.getString("errmsg");
                    if (errno == 0) {
                        // The inner catch keeps the success status even when the messageid cannot
                        // be read.
                        try {
                            clone.setStatus(1);
                            clone.setDesc(StringUtilsLite.getString(R.string.im_send_success));
                            if (response.has("data")) {
                                JSONObject dataJson = response.getJSONObject("data");
                                if (dataJson.has("messageid")) {
                                    String messageId = dataJson.getString("messageid");
                                    clone.setMessageid(messageId);
                                }
                            }
                        } catch (Exception e) {
                            // 已标记为发送成功，忽略messageid解析失败
                        }
                    } else if (errno == 1105) {
                        String thanks = ImConst.giftThanksText;
                        clone.setStatus(2);
                        clone.setDesc(thanks);
                        ToastUtils.showToast(appContext, thanks);
                    } else if (errno == 1616) {
                        String received = ImConst.giftReceivedText;
                        clone.setStatus(2);
                        clone.setDesc(received);
                        ToastUtils.showToast(appContext, received);
                    } else {
                        isError = true;
                    }
                } catch (Exception e) {
                    isError = true;
                }

                if (isError) {
                    String defaultGreeting = ImConst.defaultGreeting;
                    clone.setStatus(2);
                    clone.setDesc(defaultGreeting);
                    ToastUtils.showToast(appContext, defaultGreeting);
                }

                ImApi.getInstance().updateMessageFields(clone, "status", "desc", "messageid");
                EventBusManager.getInstance().getEventBus().post(clone.clone());
            }

            @Override
            public void onFailure(HttpError error, int errno, final String errmsg, JSONObject rsp) {
                // With an empty errmsg, 1639 sets the fixed notice text without a toast, and other
                // errnos toast and set im_send_fail. A non-empty errmsg becomes the description,
                // with the generic toast unless errno is 1639.
                clone.setStatus(2);
                clone.setErrorcode(errno);
                if (TextUtils.isEmpty(errmsg)) {
                    if (errno == 1639)
                        clone.setDesc("该消息已屏蔽，请注意社交礼仪");
                    else {
                        ToastUtils.showToast(appContext, "私信发送失败");
                        clone.setDesc(StringUtilsLite.getString(R.string.im_send_fail));
                    }
                } else {
                    if (errno != 1639) {
                        ToastUtils.showToast(appContext, StringUtilsLite.getString(R.string.im_send_fail_toast));
                    }
                    clone.setDesc(errmsg);
                }
                // Only status and desc are persisted on failure; errorcode is set on the clone but
                // is not among the written fields.
                ImApi.getInstance().updateMessageFields(clone, "status", "desc");
                EventBusManager.getInstance().getEventBus().post(clone.clone());
            }
        };

        JsonRequest request = new JsonRequest(1, HttpConstant.FEED.SEND_KEFU_MESSAGE,
                listener);
        request.addPostParameter("receiver", clone.getUid());
        String json = buildJsonContent(clone);
        request.addPostParameter("content", json);
        HttpClient.executeAsync(request);
    }
}
