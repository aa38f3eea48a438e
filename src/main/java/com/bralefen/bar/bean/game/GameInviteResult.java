package com.bralefen.bar.bean.game;

import com.lidroid.xutils.BaseBean;

/**
 * Answer of BarGame/INVITE_GAME: the id of the game invitation that was sent.
 */
public class GameInviteResult extends BaseBean {
    public String invite_game_id;
}
