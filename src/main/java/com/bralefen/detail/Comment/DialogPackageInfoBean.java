package com.bralefen.detail.Comment;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * State of a red packet as the server reports it: its status (2: opened by the asking user) and
 * who received how much of it.
 */
public class DialogPackageInfoBean extends BaseBean {
    public int status;
    public List<Receiver> receivers;

    public static class Receiver {
        public String uid;
        public String nickname;
        public String avatar;
        public int amount;
    }
}
