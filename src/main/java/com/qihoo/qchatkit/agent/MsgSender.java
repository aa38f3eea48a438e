package com.qihoo.qchatkit.agent;

import android.text.TextUtils;

import com.bralefen.uploadS3.UploadS3Manager;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the kit's group messages: the message is stored first (SENDING), a voice or a picture
 * that is only on this device is uploaded, then the message goes to the server
 * (QChatKitAgent.sendMsgToServer) and ends SUCCESS, with the server's id, or FAIL. Each change
 * is stored and told to the status callback given with the message.
 */
public class MsgSender {

    private static final String TAG = "MsgSender";
    private static MsgSender mInstance;

    private final ConcurrentHashMap<String, QChatKitAgent.MsgStatusCallback> mCallbacks = new ConcurrentHashMap<>();
    private final UploadS3Manager mUploader = new UploadS3Manager();

    public static synchronized MsgSender getInstance() {
        if (mInstance == null) {
            mInstance = new MsgSender();
        }
        return mInstance;
    }

    private static ChatManager chatManager() {
        return QChatAgent.getInstance().getChatManager();
    }

    public void send(final Message msg, QChatKitAgent.MsgStatusCallback callback) {
        if (msg == null) {
            return;
        }
        if (TextUtils.isEmpty(msg.getTraceId())) {
            msg.setTraceId(CommonUtils.genTraceId());
        }
        if (callback != null) {
            mCallbacks.put(msg.getTraceId(), callback);
        }
        if (msg.getStatus() != Message.Status.UPLOADED_FILE) {
            msg.setStatus(Message.Status.SENDING);
        }
        ChatManager mgr = chatManager();
        if (mgr == null) {
            onFailCallback(msg);
            return;
        }
        mgr.sendMessage(msg, new QChatCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                notifyStatus(msg);
                dispatch(msg);
            }

            @Override
            public void onError(int errno, String errmsg) {
                onFailCallback(msg);
            }
        });
    }

    /** Uploads what is only on this device, then sends. */
    private void dispatch(final Message msg) {
        if (msg.getType() == Message.Type.VOICE && msg.getBody() instanceof AudioMeaasgeBody
                && !((AudioMeaasgeBody) msg.getBody()).hasUpload()) {
            GroupAudioMsgDealing.getInstance().sendAudioMessage(msg);
            return;
        }
        if (msg.getType() == Message.Type.IMAGE && msg.getBody() instanceof ImageMessageBody) {
            final ImageMessageBody body = (ImageMessageBody) msg.getBody();
            if (TextUtils.isEmpty(body.getRemoteUrl()) && !TextUtils.isEmpty(body.getLocalUrl())) {
                mUploader.uploadImage("group", new File(body.getLocalUrl()), new UploadS3Manager.UploadS3Listener() {
                    @Override
                    public void onSuccess(UploadS3Manager.UploadS3Task task) {
                        String url = task != null && task.getUrls() != null && !task.getUrls().isEmpty()
                                ? task.getUrls().get(0) : null;
                        if (TextUtils.isEmpty(url)) {
                            onFailCallback(msg);
                            return;
                        }
                        body.setRemoteUrl(url);
                        msg.setStatus(Message.Status.UPLOADED_FILE);
                        onStatusCallback(msg, "uploaded");
                        doSendMessage(msg);
                    }

                    @Override
                    public void onFailed(int errorState, int statusCode, String errorMsg, String extra) {
                        onFailCallback(msg);
                    }
                });
                return;
            }
        }
        doSendMessage(msg);
    }

    /** Sends the message (its files already uploaded) to the server. */
    public void doSendMessage(final Message msg) {
        if (msg == null) {
            return;
        }
        QChatKitAgent.sendMsgToServer(msg, new QChatCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                try {
                    long svrId = new JSONObject(String.valueOf(data)).optLong("msg_id");
                    if (svrId > 0) {
                        msg.setMsgSvrId(svrId);
                    }
                } catch (Throwable ignore) {
                }
                msg.setStatus(Message.Status.SUCCESS);
                onStatusCallback(msg, "sent");
                mCallbacks.remove(msg.getTraceId());
            }

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i(TAG, "send failed traceId:" + msg.getTraceId() + ", errno:" + errno + ", " + errmsg);
                onFailCallback(msg);
            }
        });
    }

    /** Stores the message's new state and tells its status callback (tip names the step, for logs). */
    public void onStatusCallback(Message msg, String tip) {
        if (msg == null) {
            return;
        }
        Logger.i(TAG, "status " + msg.getStatus() + " traceId:" + msg.getTraceId() + " " + tip);
        ChatManager mgr = chatManager();
        if (mgr != null) {
            mgr.updateMessage(msg);
        }
        notifyStatus(msg);
    }

    /** The message failed: stored as FAIL and told to its status callback, which is then forgotten. */
    public void onFailCallback(Message msg) {
        if (msg == null) {
            return;
        }
        msg.setStatus(Message.Status.FAIL);
        onStatusCallback(msg, "failed");
        if (msg.getTraceId() != null) {
            mCallbacks.remove(msg.getTraceId());
        }
    }

    private void notifyStatus(Message msg) {
        QChatKitAgent.MsgStatusCallback callback = msg.getTraceId() == null ? null : mCallbacks.get(msg.getTraceId());
        if (callback != null) {
            callback.onMsgStatusChanged(msg);
        }
    }

    /** Forgets the waiting callbacks (logout). */
    public void destroy() {
        mCallbacks.clear();
    }
}
