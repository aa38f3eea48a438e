package com.bralefen.mytask.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to claiming a task's reward: the task's new award text (award_desc) and the dialog
 * that shows what was received (title, the items, its buttons, and how many seconds it stays).
 */
public class TaskRewardBean implements Serializable {
    public String award_desc;
    public RewardDialog dialog;

    /** The reward dialog: an empty use_award_uri shows a single confirm button. */
    public static class RewardDialog implements Serializable {
        public String title;
        public String cancel_txt;
        public String use_award_uri;
        public String use_award_text;
        /** Seconds before the dialog closes by itself; 0 or less keeps it open. */
        public int toast_duration;
        public RewardContent content;
    }

    public static class RewardContent implements Serializable {
        public List<RewardItem> item_list;
    }

    /** One received item: its picture, name, description and count. */
    public static class RewardItem implements Serializable {
        public String icon;
        public String title;
        public String desc;
        public int num;
    }
}
