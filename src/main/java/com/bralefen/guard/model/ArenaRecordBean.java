package com.bralefen.guard.model;

import com.bralefen.bean.equipments.EquipmentsBean;

import java.util.List;

/**
 * The user's arena fights: offSeason between seasons, amount the price of a revenge (-1 when none
 * is left), and one row per fight.
 */
public class ArenaRecordBean {
    public boolean offSeason;
    public int amount;
    public List<UserInfoListBean> userInfoList;

    /** A fight: the other user, the score won or lost, whether the user was hit, and revenge. */
    public static class UserInfoListBean {
        /** 0 a fight row, 1 the list's footer. */
        public int type;
        public String uid;
        public String nickname;
        public String avatar;
        public EquipmentsBean equipments;
        public int level;
        public int score;
        public boolean win;
        public boolean beHit;
        public boolean canRevenge;
        public boolean revenge;
        public long addTime;
    }
}
