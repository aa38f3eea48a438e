/*
 * Tracks one user's mic-link request in a room and wraps the prepare, apply, cancel, connect and
 * end calls of ProomNetUtils, each answered through an asynchronous ModelRequestListener. Prepare,
 * apply, cancel and connect each guard themselves with their own in-flight flag, set before the
 * call and cleared in both onResponse and onFailure, so repeated calls while a request is out are
 * dropped. roomId must be set before prepareLink, checkLinkState or applyLink. linkId must be set
 * before cancel, connect or end; it comes from a successful apply, from a prepare that reports an
 * existing application, or from setLinkId. Results reach the optional LinkMicListener, and the
 * state field, read through isApplied and isConnected, moves between idle, applied and connected.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class LinkMicManager {
    private static final String TAG = "LinkMicManager";
    /**
     * Starts idle and becomes LINK_APPLIED only after a successful apply and LINK_CONNECTED only
     * after a successful connect; several prepare, apply and cancel paths, resetState and
     * clearState put it back to LINK_IDLE.
     */
    private LinkState state = LinkState.LINK_IDLE;
    private String roomId;
    /**
     * Null until first set, and an empty string after a successful cancel, resetState or
     * clearState; cancel, connect and end all return early while it is null or empty.
     */
    private String linkId;
    /**
     * In-flight flags, one per request kind: each is set just before its network call and cleared
     * at the start of both callbacks, so a second call meanwhile returns at once.
     */
    private boolean cancelling;
    /**
     * Also read by checkLinkState, which skips its own query while this is true.
     */
    boolean preparing = false;
    private boolean applying = false;
    private boolean connecting = false;
    /**
     * Optional; every callback checks it for null, and once clearListener drops it, later results
     * still change flags, state and toasts but notify no one.
     */
    private LinkMicListener listener;

    public void setListener(LinkMicListener listener) {
        this.listener = listener;
    }

    public void setRoomId(String str) {
        roomId = str;
    }

    public void setLinkId(String id) {
        linkId = id;
    }

    public String getLinkId() {
        return linkId;
    }

    /**
     * 查询连麦准备信息。
     */
    public boolean prepareLink() {
        // A second call while one is in flight returns true without a new request, the same as a
        // started one; only an empty roomId returns false.
        if (preparing) {
            return true;
        }
        if (TextUtils.isEmpty(roomId)) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.link_room_empty);
            return false;
        }
        // Set only after the roomId check, so the early return cannot leave the flag stuck.
        preparing = true;
        ProomNetUtils.prepareLink("", roomId, new ModelRequestListener<LinkPrepareBean>() {
            @Override
            public void onAsyncResponse(LinkPrepareBean linkPrepareBean) {
            }

            @Override
            public void onResponse(LinkPrepareBean linkPrepareBean) {
                // Cleared before the listener runs, so the listener may start another prepare from
                // inside its callback.
                preparing = false;
                // Success needs a non-null bean, a non-empty data string and errno 0; anything
                // else resets state and goes to onError with code -1.
                if (linkPrepareBean != null && !TextUtils.isEmpty(linkPrepareBean.data) && linkPrepareBean.errno == 0) {
                    // An existing application with a link id is adopted, so cancel or connect can
                    // use it without a fresh apply; state itself is not changed here.
                    if (linkPrepareBean.applied && !TextUtils.isEmpty(linkPrepareBean.linkid)) {
                        linkId = linkPrepareBean.linkid;
                    }
                    // With applied false and num 0 the state drops to idle; with applied true, or
                    // with num 1, the state is left as it was.
                    if (!linkPrepareBean.applied && linkPrepareBean.num <= 0) {
                        state = LinkState.LINK_IDLE;
                    }
                    if (listener != null) {
                        listener.onPrepareSuccess(linkPrepareBean);
                    }
                } else {
                    state = LinkState.LINK_IDLE;
                    if (listener != null) {
                        listener.onError(-1, BaseApplication.getContext().getString(R.string.link_check_error));
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkPrepareBean linkPrepareBean) {
                preparing = false;
                state = LinkState.LINK_IDLE;
                if (listener != null) {
                    // errno is passed through, and the text falls back to link_check_error when
                    // the server sends no message.
                    if (TextUtils.isEmpty(msg)) {
                        listener.onError(errno, BaseApplication.getContext().getString(R.string.link_check_error));
                    } else {
                        listener.onError(errno, msg);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Quiet form of the prepare query: it may reset state to idle but never changes linkId, calls
     * the listener or shows a toast. It is skipped while prepareLink runs and never takes or
     * clears prepareLink's flag, so a prepare asked for meanwhile still reaches the listener.
     */
    public void checkLinkState() {
        if (preparing) {
            return;
        }

        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        ProomNetUtils.prepareLink("", roomId, new ModelRequestListener<LinkPrepareBean>() {
            @Override
            public void onAsyncResponse(LinkPrepareBean linkPrepareBean) {
            }

            @Override
            public void onResponse(LinkPrepareBean linkPrepareBean) {
                // Same success test as prepareLink: a failed or empty answer resets state to idle,
                // while a valid one does so only when applied is false and num is at or below
                // zero.
                if (linkPrepareBean == null || TextUtils.isEmpty(linkPrepareBean.data) || linkPrepareBean.errno != 0) {
                    state = LinkState.LINK_IDLE;
                } else {
                    if (!linkPrepareBean.applied && linkPrepareBean.num <= 0) {
                        state = LinkState.LINK_IDLE;
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkPrepareBean linkPrepareBean) {
                state = LinkState.LINK_IDLE;
            }
        });
    }

    /**
     * 申请连麦。
     */
    public void applyLink(String phonenum, boolean isShangmai) {
        if (applying) {
            return;
        }
        if (TextUtils.isEmpty(roomId)) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.link_room_empty);
            return;
        }
        applying = true;
        // Passes 3 when isShangmai is true and 1 otherwise; the two false flags and the empty
        // strings are the same for every apply.
        ProomNetUtils.applyForLink("", roomId, phonenum, false, false, isShangmai ? 3 : 1, "", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean basebean) {
                applying = false;
                // Records whether a link id was obtained; it stays false on a bad bean, a missing
                // linkid or a JSON parse error, and all those cases end in the same idle state,
                // toast and onApplyFailed.
                boolean flag = false;
                if (basebean != null && !TextUtils.isEmpty(basebean.data) && basebean.errno == 0) {
                    try {
                        JSONObject json = new JSONObject(basebean.data);
                        // optString returns an empty string when the key is missing, which the
                        // check below treats as failure.
                        String id = json.optString("linkid");
                        if (!TextUtils.isEmpty(id)) {
                            linkId = id;
                            // linkId and state are set before onApplySuccess runs, so the listener
                            // already sees isApplied as true.
                            state = LinkState.LINK_APPLIED;
                            flag = true;
                            if (listener != null) {
                                listener.onApplySuccess();
                            }
                            LivingLog.e(TAG, "linkApply success, linkID:" + linkId);
                        }
                    } catch (Exception e) {
                    }
                }
                if (!flag) {
                    state = LinkState.LINK_IDLE;
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.link_apply_error);
                    if (listener != null) {
                        listener.onApplyFailed();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean basebean) {
                applying = false;
                state = LinkState.LINK_IDLE;
                // Unlike the failure path in onResponse, this one shows the server's message when
                // it has one.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.link_apply_error);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
                if (listener != null) {
                    listener.onApplyFailed();
                }
                LivingLog.e(TAG, "linkApply failed, errno:" + errno);
            }
        });
    }

    /**
     * 取消连麦。
     */
    public void cancelLink() {
        if (cancelling) {
            return;
        }
        // Needs a link id from apply, prepare or setLinkId; roomId is not used by cancel.
        if (TextUtils.isEmpty(linkId)) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.link_info_empty);
            return;
        }
        cancelling = true;

        ProomNetUtils.cancelLink("", linkId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean basebean) {
                cancelling = false;
                // Only errno is checked here; unlike apply and prepare, an empty data string still
                // counts as success.
                if (basebean == null || basebean.errno != 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.link_cancel_error);
                    if (listener != null) {
                        listener.onCancelFailed();
                    }
                    return;
                }
                // The listener is told before state and linkId are reset, so inside
                // onCancelSuccess isApplied and getLinkId still report the old link.
                if (listener != null) {
                    listener.onCancelSuccess();
                }
                state = LinkState.LINK_IDLE;
                linkId = "";
                LivingLog.e(TAG, "linkCancel success");
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                // A network failure leaves state and linkId unchanged, so the cancel can be sent
                // again.
                cancelling = false;
                if (listener != null) {
                    listener.onCancelFailed();
                }
                LivingLog.e(TAG, "linkCancel falied, errno:" + errno + ", msg:" + msg);
            }
        });
    }

    /**
     * 连接连麦，成功后返回连麦布局。
     */
    public void connectLink(String sn, boolean isShangmai) {
        if (connecting) {
            return;
        }

        // Both a link id and a non-empty sn are required, and the same toast is shown whichever is
        // missing.
        if (TextUtils.isEmpty(linkId) || TextUtils.isEmpty(sn)) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.link_info_empty);
            return;
        }

        LivingLog.e(TAG, "linkConnect start, isShangmai:" + isShangmai + ", linkId:" + linkId + ", sn:" + sn);
        connecting = true;
        ProomNetUtils.connectLink("", linkId, sn, new ModelRequestListener<LiveMicLayoutBean>() {

            @Override
            public void onAsyncResponse(LiveMicLayoutBean liveMicLayoutBean) {
            }

            @Override
            public void onResponse(LiveMicLayoutBean liveMicLayoutBean) {
                // isShangmai is only echoed back to the listener; the connect request does not
                // send it.
                connecting = false;
                if (liveMicLayoutBean == null || liveMicLayoutBean.errno != 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.link_connect_error);
                    if (listener != null) {
                        listener.onConnectFailed(isShangmai);
                    }
                    return;
                }

                // Only a non-null layout with errno 0 marks the link connected; a failure leaves
                // state as it was, for example still LINK_APPLIED after an apply.
                state = LinkState.LINK_CONNECTED;
                if (listener != null) {
                    listener.onConnectSuccess(isShangmai, liveMicLayoutBean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LiveMicLayoutBean liveMicLayoutBean) {
                connecting = false;
                if (listener != null) {
                    listener.onConnectFailed(isShangmai);
                }
                if (TextUtils.isEmpty(msg)) {
                    // These toasts take their context from AppEnvLite, while the rest of the class
                    // uses BaseApplication.
                    ToastUtils.showToast(AppEnvLite.getContext(), R.string.link_connect_error);
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                }
            }
        });
    }

    /**
     * Callbacks of requests still in flight keep running after this, but their listener calls are
     * skipped.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * 结束连麦。
     */
    public void endLink() {
        // There is no in-flight flag and no listener here: repeated calls send repeated requests,
        // and success changes neither state nor linkId, which only resetState, clearState or a
        // successful cancel reset.
        if (TextUtils.isEmpty(linkId)) {
            return;
        }

        ProomNetUtils.endLinkById(linkId, new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean basebean) {
                if (basebean == null || basebean.errno != 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.link_end_error);
                    return;
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean basebean) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.link_end_error);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }
        });
    }

    /**
     * resetState and clearState do the same thing: empty linkId and return state to idle, leaving
     * the in-flight flags and the listener untouched.
     */
    public void resetState() {
        linkId = "";
        state = LinkState.LINK_IDLE;
    }

    public void clearState() {
        linkId = "";
        state = LinkState.LINK_IDLE;
    }

    public boolean isConnected() {
        return state == LinkState.LINK_CONNECTED;
    }

    public boolean isApplied() {
        return state == LinkState.LINK_APPLIED;
    }

    public enum LinkState {
        LINK_IDLE,
        LINK_APPLIED,
        LINK_INVITED,
        LINK_CONNECTED;
    }

    /**
     * Each method runs from onResponse or onFailure of a request; onError serves only prepareLink,
     * the other request kinds have paired success and failure callbacks, and endLink reports
     * through toasts alone.
     */
    public interface LinkMicListener {
        void onPrepareSuccess(LinkPrepareBean bean);

        void onConnectSuccess(boolean isShangmai, LiveMicLayoutBean bean);

        void onConnectFailed(boolean isShangmai);

        void onApplySuccess();

        void onApplyFailed();

        void onCancelSuccess();

        void onCancelFailed();

        void onError(int errno, String errStr);
    }

}
