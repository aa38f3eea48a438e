package com.bralefen.xiehou.bean;

import java.util.List;

/** The last chat messages of a live room, oldest first. */
public class HistoryMsgBean {
    public List<MessagesBean> messages;

    public static class MessagesBean {
        public String nickname;
        public String content;
    }
}
