package com.bralefen.guard.model;

import com.bralefen.bean.equipments.EquipmentsBean;

/** A user on the arena ranking: 0-based position, level, score and looks. */
public class ArenaRankListBean {
    public String uid;
    public String nickname;
    public String avatar;
    public EquipmentsBean equipments;
    public int level;
    public int position;
    public String score;
}
