package com.bralefen.detail.refactor.livefeature.actionbar;

/**
 * The game room's own bottom bar buttons: its game menu and its link button.
 */
public interface IPlayGameAction {

    void onGameMenuClick();

    void onLinkClick();
}
