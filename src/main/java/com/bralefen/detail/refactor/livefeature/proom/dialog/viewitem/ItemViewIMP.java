package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.view.View;

/** One page of the party room's manager dialog: the view the dialog shows for it. */
public interface ItemViewIMP {
    View getRootView();
}
