package com.bralefen.main.home;

import com.sina.weibo.sdk.net.i;

/** The Weibo request listener of the live notice screen; the share sends nothing back to it. */
class SinaAuthListener implements i {
    private final PickToTimeImgActivity activity;

    SinaAuthListener(PickToTimeImgActivity activity) {
        this.activity = activity;
    }
}
