package com.bralefen.views.listener;

/**
 * Written for the build: the buttons of the chat area's link-control bar (GradualLayout's
 * DanmuLinkControlView) tell their clicks here.
 */
public interface IDanmuLinkControlListener {
    void onMicClick();

    void onMuteChanged(boolean mute);

    void onCuttingWheat();

    void onDanmuClick();

    void onSwitchClick();

    void onSettingClick();

    void onRoomChangeClick();

    void onAddClick();

    void onManagementClick();

    /** The link apply, link management and link list buttons of the legacy room's bar. */
    default void onApplyLinkClick() {
    }

    default void onLinkManageClick() {
    }

    default void onLinkListClick() {
    }
}
