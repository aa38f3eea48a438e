package com.prinono.zego.linkapp.callback;

/**
 * The buttons of the link-mic control panel (camera, beauty, face effect, microphone, large
 * subtitles, virtual image and background, leaving the link). Each does nothing unless the
 * listener takes it, as not every room offers every button.
 */
public interface LianmaiCtrlCallback {

    default void onSwitchCameraClick() {
    }

    default void onMeiyanClick() {
    }

    default void onFaceUClick() {
    }

    /** isMute: the microphone is to be muted. */
    default void onAudioClick(boolean isMute) {
    }

    default void onLargeSubtitleClick() {
    }

    default void onQuitLianmaiClick() {
    }

    default void onVirtualSelect() {
    }

    default void onVirtualBgSelect() {
    }

    /** The link's on/off switch. */
    default void onSwitchClick() {
    }

    /** The link mode panel, in the given orientation. */
    default void onModeClick(boolean isLandscape) {
    }

    default void onVirtualLiveLandscapeClick() {
    }

    default void onMoreClick() {
    }
}
