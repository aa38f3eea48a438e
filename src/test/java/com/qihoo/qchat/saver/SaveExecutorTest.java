package com.qihoo.qchat.saver;

import static org.junit.Assert.assertEquals;

import com.qihoo.qchat.model.Message;

import org.junit.Test;

import java.util.List;

/** The chat store pages a conversation newest first and counts only received unread messages. */
public class SaveExecutorTest {

    private static Message msg(long cid, long time, Message.Direct direct, Message.ReadType read) {
        Message m = new Message();
        m.setConversationId(cid);
        m.setMsgTime(time);
        m.setDirect(direct);
        m.setReadType(read);
        return m;
    }

    @Test
    public void pagesNewestFirstAndCountsReceivedUnread() {
        SaveExecutor store = new SaveExecutor();
        long a = store.saveMessage(msg(1, 100, Message.Direct.RECEIVE, Message.ReadType.UNREAD));
        long b = store.saveMessage(msg(1, 200, Message.Direct.SEND, Message.ReadType.UNREAD));
        long c = store.saveMessage(msg(1, 300, Message.Direct.RECEIVE, Message.ReadType.UNREAD));
        store.saveMessage(msg(2, 400, Message.Direct.RECEIVE, Message.ReadType.UNREAD));

        List<Message> page = store.queryMessagesByConversationId(1, c, 5);
        assertEquals(2, page.size());
        assertEquals(b, page.get(0).getMsgId());
        assertEquals(a, page.get(1).getMsgId());

        assertEquals(2, store.queryUnReadMsgCount(1));
        store.updateMessageRead(c, true);
        assertEquals(0, store.queryUnReadMsgCount(1));
        assertEquals(1, store.queryUnReadMsgCount(2));
        assertEquals(300, store.queryLastMsg(1).getMsgTime());
    }
}
