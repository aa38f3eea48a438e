package com.bralefen.dialog.user;

import com.lidroid.xutils.BaseBean;

/**
 * The achievement wall entry of a user's mini card (AchievementWall.ACHIEVEMENT_WALL), read from the
 * answer's data: the wall's icon and how many achievements it holds.
 */
public class MiniAchievementWallBean extends BaseBean {

    public String icon;
    public int count;
}
