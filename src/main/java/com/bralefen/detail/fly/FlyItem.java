package com.bralefen.detail.fly;

import com.bralefen.bean.AuchorBean;

/**
 * One message of the fly screen: who sent it, what it says, and for a shared recording (type 84)
 * the video it opens.
 */
public class FlyItem {
    public int type;
    public AuchorBean user;
    public CharSequence text;
    public String videoUrl;
    public String coverUrl;
    public String videoId;

    public FlyItem(int type, AuchorBean user, CharSequence text) {
        this.type = type;
        this.user = user;
        this.text = text;
    }

    @Override
    public String toString() {
        return "FlyItem{type=" + type + ", user=" + (user == null ? null : user.uid) + ", text=" + text + '}';
    }
}
