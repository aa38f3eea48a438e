package com.bralefen.detail.uicontrol;

import android.view.View;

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

    private View hideView;

    /**
     * The room's bottom bar, which hides and shows with the room's controls.
     */
    public void setHideView(View hideView) {
        this.hideView = hideView;
    }
}
