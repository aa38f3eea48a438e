package com.bralefen.dialog.user;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;

/**
 * What the user profile cards share: whether the virtual image shows on them, and the listener of
 * a tap on that image.
 */
public class DialogUserProfileManager {

    /** Whether the virtual image shows on the card (the virtual image switch, off by default). */
    public static boolean isVirtualImageEnabled() {
        return PreferenceManager.isVirtualImageEnabled();
    }

    /** Takes a tap on the card's virtual image: whose card it is and the image shown (may be null). */
    public interface ClickVirtualListener {
        void onClickVirtual(String uid, VirtualHallImageInfo virtualHallImageInfo);
    }
}
