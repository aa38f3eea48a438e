package com.bralefen.view.payBean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;

/**
 * Shows or hides the store indicator icons of the IM chat gift panel's pay view while the panel
 * is open for an anchor's feed, and keeps the extra title the panel was given.
 */
public class StoreIndicatorChangeHelper {
    private final ImageView primaryIcon;
    private final ImageView secondaryIcon;
    private GiftExtraTitleBean extraTitle;
    private boolean running;

    public StoreIndicatorChangeHelper(ImageView primaryIcon, ImageView secondaryIcon) {
        this.primaryIcon = primaryIcon;
        this.secondaryIcon = secondaryIcon;
    }

    public void start(String anchorUid, String feedId, Context context) {
        running = true;
    }

    public void stop(String anchorUid, String feedId, Context context) {
        running = false;
        setIndicatorVisible(false);
    }

    public void setExtraTitle(GiftExtraTitleBean data) {
        extraTitle = data;
    }

    public GiftExtraTitleBean getExtraTitle() {
        return extraTitle;
    }

    public void setIndicatorVisible(boolean show) {
        if (primaryIcon != null && !show) primaryIcon.setVisibility(View.GONE);
        if (secondaryIcon != null && !show) secondaryIcon.setVisibility(View.GONE);
        if (show && running && primaryIcon != null) primaryIcon.setVisibility(View.VISIBLE);
    }
}
