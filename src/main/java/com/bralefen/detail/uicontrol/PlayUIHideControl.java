package com.bralefen.detail.uicontrol;

/**
 * topBarHidden has no setter, so isTopBarHidden() always returns false.
 */
public class PlayUIHideControl {
    private PlayBottomHideControl bottomControl;
    private boolean topBarHidden;

    public boolean isTopBarHidden() {
        return topBarHidden;
    }

    public void setBottomControl(PlayBottomHideControl bottomControl) {
        this.bottomControl = bottomControl;
    }
}
