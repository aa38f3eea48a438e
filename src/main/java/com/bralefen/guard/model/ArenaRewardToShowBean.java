package com.bralefen.guard.model;

import java.util.List;

/** The arena rewards the panel shows: the current one and the next one. */
public class ArenaRewardToShowBean {
    public RewardBean current;
    public RewardBean next;

    /** A reward tier: its titles, its items, and the text shown when it has none. */
    public static class RewardBean {
        public String title;
        public String subTitle;
        public String emptyTitle;
        public List<ArenaAwardItemBean> rewardList;
    }
}
