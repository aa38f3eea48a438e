package com.bralefen.main;

import com.bralefen.main.home.util.TipsHelper;

/** After the "updated" note, GlobalFragment's list goes back to its first row. */
class GlobalTipsCallback implements TipsHelper.Callback {
    private final GlobalFragment fragment;

    GlobalTipsCallback(GlobalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTipsShown() {
        fragment.scrollToTop();
    }
}
