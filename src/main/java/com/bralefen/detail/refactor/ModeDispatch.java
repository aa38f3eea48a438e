package com.bralefen.detail.refactor;

import com.prinono.zego.MultiSyncData;

/**
 * Holds the mode that the watch screen is in (a live room or a game room) and hands room-wide
 * data to it. The play view and the watch wrapper reach the current mode's state and sync through
 * here, and ask it whether a popup of the mode is up before they show a guide.
 */
public class ModeDispatch {

    /** One mode of the watch screen. */
    public interface Mode {
        /** The room state this mode works on. */
        BaseStateBean getState();

        /** A sync pull result for the room. */
        void onMultiSync(MultiSyncData data);

        /** Whether a popup of this mode covers the room. */
        default boolean isPopupShowing() {
            return false;
        }

        /** The goods a viewer's virtual image now uses; a mode without a guard shows nothing. */
        default void onVirtualUseNotice(com.bralefen.push.bean.PushVirtualUseNotice notice) {
        }
    }

    private Mode currentMode;

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(Mode mode) {
        this.currentMode = mode;
    }

    public boolean isPopupShowing() {
        return currentMode != null && currentMode.isPopupShowing();
    }
}
