package com.bralefen.standin;

import com.google.protobuf.nano.MessageNano;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.net.longlink.LonglinkCallback;
import com.qihoo.qchat.net.longlink.TaskCmd;
import com.qihoo.qchat.net.longlink.UserInfo;
import com.qihoo.qchat.proto.nano.Qchat;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the chat long link's native core, whose entry points the first commit's
 * {@link LongLinkManager} declares (its library is not in the build). Registered for every run in
 * robolectric.properties: starting, configuring and logging in to the link are accepted, so the
 * chat SDK's init completes and the signed-in user logs in. The chat server's push is
 * {@link #pushGroupMsg}: one group message as a cmd-20 packet to the link's callback, as the core
 * hands it on.
 */
@Implements(LongLinkManager.class)
public class ShadowLongLinkManager {

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static void login(UserInfo userInfo) {
    }

    /** The pull after a push: every message was pushed at once, so none newer is held. */
    @Implementation
    protected static void getMsg(byte[] msg) {
    }

    /**
     * The server pushes one group message (fields as {@link Qchat.Msg} names them: msgType 1 text,
     * 5 notice; groupId, groupMsgId, senderId; content an object, sent as its text); sendTime is
     * now unless given, and the packet's newest group id is the message's.
     */
    public static void pushGroupMsg(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Qchat.Msg m = new Qchat.Msg();
        m.msgType = o.getInt("msgType");
        m.groupId = o.getLong("groupId");
        m.groupMsgId = o.optLong("groupMsgId", System.currentTimeMillis());
        m.senderId = o.getString("senderId");
        m.sendTime = o.optLong("sendTime", System.currentTimeMillis());
        m.content = o.get("content").toString();
        Qchat.Packet packet = new Qchat.Packet();
        packet.msgType = TaskCmd.PUSH_MSG;
        packet.resp = new Qchat.Response();
        packet.resp.pushMsg = new Qchat.PushMsg();
        packet.resp.pushMsg.groupMsg = new Qchat.Msg[] {m};
        packet.resp.pushMsg.lastMsgIds = new Qchat.MsgIds();
        packet.resp.pushMsg.lastMsgIds.group = m.groupMsgId;
        LonglinkCallback callback = ReflectionHelpers.callStaticMethod(LongLinkManager.class, "getCallback");
        if (callback == null) throw new IllegalStateException("the chat kit has not started the long link");
        callback.onLonglinkGetMsg(TaskCmd.PUSH_MSG, MessageNano.toByteArray(packet));
    }
}
