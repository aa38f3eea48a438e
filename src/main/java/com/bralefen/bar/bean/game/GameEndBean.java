package com.bralefen.bar.bean.game;

import com.lidroid.xutils.BaseBean;

/**
 * Answer of BarGame/GAME_END: res is the hall message that tells how the game ended.
 */
public class GameEndBean extends BaseBean {
    public String res;
}
