package com.qihoo.qchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.protobuf.nano.MessageNano;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.proto.nano.Qchat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A group message pushed over the long link reads back from its bytes into a received chat
 * message; group notices the chat must not keep are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushedMessageTest {

    @Test
    public void pushedGroupTextBecomesReceivedMessage() throws Exception {
        Qchat.Msg msg = new Qchat.Msg();
        msg.msgType = Message.Type.TXT.getValue();
        msg.senderId = "777";
        msg.groupId = 42;
        msg.groupMsgId = 9;
        msg.sendTime = 1000;
        msg.content = "{\"content\":\"hi\",\"user\":{\"user_id\":\"777\",\"name\":\"Ann\"}}";
        Qchat.Packet packet = new Qchat.Packet();
        packet.msgType = 20;
        packet.resp = new Qchat.Response();
        packet.resp.pushMsg = new Qchat.PushMsg();
        packet.resp.pushMsg.groupMsg = new Qchat.Msg[]{msg};
        packet.resp.pushMsg.lastMsgIds = new Qchat.MsgIds();
        packet.resp.pushMsg.lastMsgIds.group = 9;

        Qchat.Packet read = Qchat.Packet.parseFrom(MessageNano.toByteArray(packet));
        assertEquals(9, read.resp.pushMsg.lastMsgIds.group);
        Message message = MessageUtils.getMessage(read.resp.pushMsg.groupMsg[0], Message.ChatType.GroupChat);

        assertEquals(Message.Direct.RECEIVE, message.getDirect());
        assertEquals(Message.ReadType.UNREAD, message.getReadType());
        assertEquals(42, message.getConversationId());
        assertEquals(9, message.getMsgSvrId());
        assertEquals("hi", ((TextMessageBody) message.getBody()).getMessage());
        assertEquals("Ann", message.getFrom().getNickname());
    }

    @Test
    public void noticesOfActions106To109AreNotKept() {
        Qchat.Msg msg = new Qchat.Msg();
        msg.msgType = Message.Type.NOTICE.getValue();
        msg.groupId = 42;
        msg.content = "{\"action\":107,\"data\":{\"gid\":42,\"operator\":\"5\"}}";
        assertFalse(MessageUtils.canSaveDBMsg(MessageUtils.getMessage(msg, Message.ChatType.GroupChat)));

        msg.content = "{\"action\":105,\"data\":{\"gid\":42,\"operator\":\"5\"}}";
        assertTrue(MessageUtils.canSaveDBMsg(MessageUtils.getMessage(msg, Message.ChatType.GroupChat)));
    }
}
