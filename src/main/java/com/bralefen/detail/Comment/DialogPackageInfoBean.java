package com.bralefen.detail.Comment;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * State of a red packet as the server reports it: its status (2: opened by the asking user), who
 * received how much of it, and what the asking user received.
 */
public class DialogPackageInfoBean extends BaseBean {
    public int status;
    public List<Receiver> receivers;
    /** What the asking user received from the packet (0: nothing yet). */
    public int mamountself;
    /** The asking user's real-name state (2 and 3 send a group packet's opener to certification first) and its text. */
    public int certificationStatus;
    public String certificationStatusMessage;

    public static class Receiver {
        public String uid;
        public String nickname;
        public String avatar;
        public int amount;
    }
}
