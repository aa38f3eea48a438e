package com.bralefen.mytask.bean;

/**
 * One mission of the task list: what it asks (title, desc, icon), how far it is (progress num of
 * goal), what it gives (award, award_desc), where its button leads (settings) and its state:
 * mission_status 1 = done, reward_status 1 = reward received.
 */
public class MissionBean {
    public int id;
    public String title;
    public String desc;
    public String icon;
    public int mission_status;
    public int reward_status;
    public Progress progress;
    public Settings settings;
    public String award_desc;
    public java.util.List<AwardItem> award;

    /** Progress as the server formats it, e.g. num "3" of goal "10". */
    public static class Progress {
        public String num;
        public String goal;
    }

    /** The button's target, whether it needs a bound phone, and the colour of a done mission. */
    public static class Settings {
        public String btn_uri;
        public boolean require_phone;
        public String completed_color;
    }

    /** One award of a mission. */
    public static class AwardItem {
        public String title;
        public String desc;
        public int num;
    }
}
