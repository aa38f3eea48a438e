package com.bralefen.gift.notice;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.comment.Pag;

/**
 * One item of the room's notice bar, made from a chat message: its type, its text and, for world
 * gifts and world activities, the PAG animation that plays it.
 */
public class Notice {
    public int type;
    public String text;
    public Pag pag;
    public BaseChat chat;

    public static Notice from(BaseChat chat) {
        if (chat == null) {
            return null;
        }
        Notice notice = new Notice();
        notice.chat = chat;
        notice.type = chat.type;
        notice.text = chat.text;
        if (chat instanceof ChatGiftWorld) {
            notice.pag = ((ChatGiftWorld) chat).pag;
        } else if (chat instanceof ChatActiveNotice) {
            notice.pag = ((ChatActiveNotice) chat).pag;
        }
        return notice;
    }
}
