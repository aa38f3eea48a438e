package com.bralefen.guard.model;

import com.bralefen.bean.equipments.EquipmentsBean;

/** A user on the arena ranking: 0-based position, level, score, power, looks and the reward of the place. */
public class ArenaRankListBean {
    public String uid;
    public String nickname;
    public String avatar;
    public EquipmentsBean equipments;
    public int level;
    public int position;
    public String score;
    public String pow;
    public String rewardIcon;
    public String rewardText;
}
