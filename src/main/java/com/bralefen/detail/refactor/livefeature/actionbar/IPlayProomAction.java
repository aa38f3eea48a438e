package com.bralefen.detail.refactor.livefeature.actionbar;

import android.view.View;

/**
 * What the live room's bottom bar asks a party room to do (written from LivePRoomBase, which the
 * bar is handed with setProomAction): the mic-up button's tap and its hiding, the collect
 * button shown in the bar and the room settings button.
 */
public interface IPlayProomAction {

    void onWatchViewClick(View view);

    void hideWatchView();

    void onCollectClick();

    /** The bar's room settings button (shown to users allowed to edit the room). */
    default void onSettingClick() {
    }
}
