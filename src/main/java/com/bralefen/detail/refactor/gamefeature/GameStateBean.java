package com.bralefen.detail.refactor.gamefeature;

import com.bralefen.detail.refactor.BaseStateBean;

/**
 * State of a watched game room: the common room state (the game room reads nothing more).
 */
public class GameStateBean extends BaseStateBean {
}
