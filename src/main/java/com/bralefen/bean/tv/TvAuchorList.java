package com.bralefen.bean.tv;

import java.util.List;

/** A TV room's program list: the room (name, the account behind it, followed by me) and its hosts in order. */
public class TvAuchorList {
    public Proom proom;
    public List<TvAuchorBean> list;

    public static class Proom {
        public String proomname;
        /** The uid that following the room follows. */
        public String bind_uid;
        public boolean followed;
    }
}
