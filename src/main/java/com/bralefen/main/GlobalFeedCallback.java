package com.bralefen.main;

import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.main.home.data.FeedManager;

/** Loads GlobalFragment's page from offset once the managers are bound, and shows it. */
class GlobalFeedCallback implements BindChecker.Callback {
    private final GlobalFragment fragment;
    private final int offset;

    GlobalFeedCallback(GlobalFragment fragment, int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    @Override
    public void onBound(ServiceManager serviceManager, DataManager dataManager) {
        FeedManager.getInstance().load(offset, new FeedManager.Listener() {
            @Override
            public void onLoaded(boolean success) {
                if (fragment.listView == null || fragment.adapter == null) {
                    return;
                }
                fragment.listView.stopRefresh(success);
                fragment.listView.stopLoadMore();
                fragment.listView.setNoMoreData(FeedManager.getInstance().getOffset() == 0);
                fragment.adapter.setData(FeedManager.getInstance().getFeeds());
                if (success && offset == 0 && fragment.visible) {
                    fragment.showTips();
                }
            }
        });
    }
}
