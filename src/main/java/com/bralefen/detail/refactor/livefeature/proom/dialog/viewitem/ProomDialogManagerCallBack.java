/*
 * Host hooks for the list panels: they poll isStopped and report loaded data and deleted links.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

public interface ProomDialogManagerCallBack  {

    boolean isStopped();
    void onDataLoaded();
    void onLinksDeleted();
    void onModeChanged(boolean mode);
}
