/*
 * Loads more friends as the list scrolls: when scrolling stops while the list can still move back
 * toward its start, it asks the dialog for the next page, unless a load is already running. The
 * log lines only trace these values.
 */
package com.prinono.zego.widgets;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.LivingLog;

class GiftPkInviteDialog$3 extends RecyclerView.OnScrollListener {
    final GiftPkInviteDialog dialog;

    GiftPkInviteDialog$3(GiftPkInviteDialog giftPkInviteDialog) {
        this.dialog = giftPkInviteDialog;
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LivingLog.d(GiftPkInviteDialog.TAG, "-----------onScrollStateChanged-----------");
        LivingLog.d(GiftPkInviteDialog.TAG, "SCROLL_STATE_IDLE: " + newState);
        LivingLog.d(GiftPkInviteDialog.TAG, "canScrollHorizontally: " + recyclerView.canScrollHorizontally(-1));
        LivingLog.d(GiftPkInviteDialog.TAG, "mIsLoadingFriends: " + this.dialog.loadingFriends);
        // A newState of 0 is RecyclerView.SCROLL_STATE_IDLE; canScrollHorizontally(-1) is true
        // only when the list has moved away from its leftmost position.
        if (newState == 0 && recyclerView.canScrollHorizontally(-1)) {
            // loadFriends checks this flag again; this check only keeps the log line from printing
            // for a call that would be skipped.
            if (!this.dialog.loadingFriends) {
                LivingLog.d(GiftPkInviteDialog.TAG, "loadFriendsRequest()");
                this.dialog.loadFriends();
            }
        }
    }
}
