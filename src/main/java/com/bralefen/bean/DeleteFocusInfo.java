/*
 * Holds one BaseFocusFeed reference, set at construction and replaceable through the setter, with
 * no copying or checks.
 */
package com.bralefen.bean;

import com.bralefen.bean.feed.BaseFocusFeed;

public class DeleteFocusInfo {
    private BaseFocusFeed focusInfo;

    public DeleteFocusInfo(BaseFocusFeed info) {
        focusInfo = info;
    }

    public BaseFocusFeed getFocusInfo() {
        return focusInfo;
    }

    public void setFocusInfo(BaseFocusFeed focusInfo) {
        this.focusInfo = focusInfo;
    }
}
