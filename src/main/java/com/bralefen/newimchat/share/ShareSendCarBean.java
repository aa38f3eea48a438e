package com.bralefen.newimchat.share;

import com.bralefen.share.ShareInfo;

import java.io.Serializable;

/**
 * The card a share sends to friends in the chat: its title, text, picture and the in-app link.
 */
public class ShareSendCarBean implements Serializable {
    public String title;
    public String desc;
    public String imageUrl;
    public String url;

    /** The card of a share's in-app copy (the share menu's friendsShareInfo). */
    public static ShareSendCarBean from(ShareInfo info) {
        ShareSendCarBean bean = new ShareSendCarBean();
        bean.title = info.title;
        bean.desc = info.desc;
        bean.imageUrl = info.imageUrl;
        bean.url = info.url;
        return bean;
    }

    /** The chat text that carries the card: its title, then its link. */
    public String messageText() {
        StringBuilder text = new StringBuilder();
        if (title != null && !title.isEmpty()) text.append(title);
        if (url != null && !url.isEmpty()) {
            if (text.length() > 0) text.append('\n');
            text.append(url);
        }
        return text.toString();
    }
}
