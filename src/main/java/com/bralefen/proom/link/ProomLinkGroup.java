package com.bralefen.proom.link;

import android.app.Dialog;

import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

/**
 * The public room's link seat of the legacy room view: it keeps the room's link manager, whether
 * the viewer has the link switched on, and the link panel while it shows.
 */
public class ProomLinkGroup {
    public static final String ACTION_CLICK_MAIXU = "onClickMaixu";

    private final ProomLinkManager linkManager = new ProomLinkManager();
    private PlayGameCallBack gameCallback;
    private TargetScreenSurface targetSurface;
    private Dialog linkPanel;
    private boolean linkEnabled;

    /** An action of the room's link controls by name (the mic queue's click switches the link on). */
    public void onAction(String action) {
        if (ACTION_CLICK_MAIXU.equals(action) && !linkEnabled) {
            toggleLink();
        }
    }

    /** Switches the viewer's link on or off; switching off leaves a running link. */
    public void toggleLink() {
        linkEnabled = !linkEnabled;
        if (!linkEnabled) {
            cutMic();
        }
    }

    /** Ends the viewer's own link, if one runs. */
    public void cutMic() {
        if (linkManager.isLinking()) {
            linkManager.stopLink(false, null);
        }
    }

    /** The engine of a running link; none runs in this build's link layer. */
    public QHLiveCloudHostInEngine getHostInEngine() {
        return null;
    }

    public boolean isPanelShowing() {
        return linkPanel != null && linkPanel.isShowing();
    }

    public void showLinkPanel(Dialog panel) {
        hideLinkPanel();
        linkPanel = panel;
        panel.show();
    }

    public void hideLinkPanel() {
        if (linkPanel != null && linkPanel.isShowing()) {
            linkPanel.dismiss();
        }
        linkPanel = null;
    }

    public void setTargetSurface(TargetScreenSurface surface) {
        targetSurface = surface;
        if (surface != null) {
            linkManager.bindTargetScreen(surface, null);
        }
    }

    public void setGameCallback(PlayGameCallBack gameCallback) {
        this.gameCallback = gameCallback;
    }

    public void release() {
        hideLinkPanel();
        linkManager.release();
        gameCallback = null;
        targetSurface = null;
    }
}
