package com.bralefen.xiehou.bean;

import java.util.List;

/** The anchors the user liked in the meet stack. */
public class XiehouLikeBean {
    public List<ListBean> list;

    public static class ListBean {
        public String uid;
        public String nickname;
        public String avatar;
    }
}
