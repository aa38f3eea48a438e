package com.bralefen.profile.ta;

import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.ranklist.bean.RankGiftDataBean;

/** A personal page's loaded data: the user, the user's gift rank and medals (each may be null but the user). */
public class PersonalProfileBean {
    public AuchorBean auchorBean;
    public RankGiftDataBean rankGiftDataBean;
    public AchievementMedalListBean achievementMedalListBean;
}
