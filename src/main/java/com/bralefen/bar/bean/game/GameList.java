package com.bralefen.bar.bean.game;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Answer of BarGame/GAME_LIST: the games that can be played.
 */
public class GameList extends BaseBean {
    public List<GameBean> res;

    public boolean hasData() {
        return res != null && !res.isEmpty();
    }
}
