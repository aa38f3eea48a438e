package com.bralefen.bar.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The signed-in user's own bar state (answer of Bar/USER_CONFIG): wine rate, hearts, unread
 * count, card count, the chosen image and the recorded voice with its topic.
 */
public class UserConfig extends BaseBean {
    public String uid;
    public String suid;
    public String gender;
    public String virtual;
    public int wine_rate;
    public int heart_num;
    public int uncheck_num;
    public int card_num;
    /** 1 when the user shows the camera to the other side. */
    public int open_video;
    /** 1 once a voice has been recorded. */
    public int voice_status;
    public String voice;
    public String voice_md5;
    /** Seconds. */
    public long voice_duration;
    public VoiceTopicBean voice_topic;

    public boolean isShowCamera() {
        return open_video == 1;
    }
}
