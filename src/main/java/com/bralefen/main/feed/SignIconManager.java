package com.bralefen.main.feed;

import java.util.ArrayList;
import java.util.List;

/** The sign-in icons of the feed as the cloud control's "sign2icon" sends them. */
public class SignIconManager {

    private static final SignIconManager INSTANCE = new SignIconManager();

    public static SignIconManager getInstance() {
        return INSTANCE;
    }

    private List<SignBean> icons = new ArrayList<>();

    public void setIcons(List<SignBean> icons) {
        this.icons = icons;
    }

    /** One sign's icon. */
    public static class SignBean {
        public String sign;
        public String icon;
    }
}
