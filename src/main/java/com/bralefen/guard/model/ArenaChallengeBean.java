package com.bralefen.guard.model;

import com.bralefen.bean.equipments.EquipmentsBean;

import java.util.List;

/** The users the user can challenge; amount is the price of a challenge, -1 when none is left. */
public class ArenaChallengeBean {
    public int amount;
    public List<UserInfoListBean> userInfoList;

    public static class UserInfoListBean {
        public String uid;
        public String nickname;
        public String avatar;
        public EquipmentsBean equipments;
        public int level;
        public String score;
        public String pow;
    }
}
