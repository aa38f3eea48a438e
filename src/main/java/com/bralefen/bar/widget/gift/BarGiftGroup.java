/*
 * Links the gift panel and surface views found under a root view, then forwards the host's calls
 * to the panel. The constructor needs both views in the root, since it uses them right away. Every
 * later method checks for a null panel first and otherwise does nothing, and isPannelShown returns
 * false.
 */
package com.bralefen.bar.widget.gift;

import android.view.ViewGroup;

import com.bralefen.bar.R;
import com.bralefen.bar.message.BarGiftMessage;

public class BarGiftGroup {
    private BarGiftPannel pannel;
    private BarSurface surface;

    public BarGiftGroup(ViewGroup root) {
        pannel = (BarGiftPannel) root.findViewById(R.id.bar_giftpannel_view);
        surface = (BarSurface) root.findViewById(R.id.bar_gift_surface);

        // The surface is attached before requestVibrate, so the panel has its surface from the
        // start.
        pannel.setBarSurface(surface);
        pannel.requestVibrate();
    }

    public void setPannelVisible(boolean visible) {
        if (pannel != null) {
            pannel.setPanelVisible(visible);
        }
    }

    public void showMessage(BarGiftMessage message) {
        if (pannel != null) {
            pannel.receiveGiftMessage(message);
        }
    }

    public void setReceiverData(String guest_id, String guest_uid, String guest_nickname, String guest_path) {
        if (pannel != null) {
            pannel.setReceiverData(guest_id, guest_uid, guest_nickname, guest_path);
        }
    }

    /**
     * Uses View.isShown, which is true only when the panel and all its ancestors are visible and
     * it is attached to a window.
     */
    public boolean isPannelShown() {
        if (pannel != null) {
            return pannel.isShown();
        }
        return false;
    }

    public void setSendListener(BarGiftSender.BarGiftSendListener sendListener) {
        if (pannel != null) {
            pannel.setSenderLisener(sendListener);
        }
    }

    public void setHeartRepeatListener(BarGiftPannel.HeartSendRepeatListener heartRepeatListener) {
        if (pannel != null) {
            pannel.setSendRepeatLisener(heartRepeatListener);
        }
    }

    public void setHeartStarListener(BarGiftSender.BarHeartStarListener heartStarListener) {
        if (pannel != null) {
            pannel.setHeartStarListener(heartStarListener);
        }
    }

    /**
     * On entering, the panel's open dialogs are dismissed. On exiting, its send loop is stopped.
     */
    public void enterPannel() {
        if (pannel != null) {
            pannel.dismissDialogs();
        }
    }

    public void exitPannel() {
        if (pannel != null) {
            pannel.stopSendLoop();
        }
    }

    public void release() {
        if (pannel != null) {
            pannel.release();
        }
    }
}
