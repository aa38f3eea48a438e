package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.KnightBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chat history of a live room as the server answers it (/Other/CHAT_HISTORY): the messages,
 * oldest first, and the knight-group badges of their senders, keyed by the message's index in
 * the list.
 */
public class ChatHistoryMessagesData {

    public ArrayList<ChatHistoryMessage> messages;

    public HashMap<String, KnightBean> data;

    /**
     * One chat line of the history: its text, sender, riddle and coloured mentions.
     */
    public static class ChatHistoryMessage {
        public String content;
        public AuchorBean userinfo;
        public ChatRiddleBean riddle;
        public List<ChatAtPeople> specifyColour;
    }
}
