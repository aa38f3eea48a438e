/*
 * Receives the friend-list response for a request started by loadFriends. Success and failure both
 * store the returned bean on the dialog, clear loadingFriends so another page may be requested,
 * and call refreshFriendList. Only success moves offset. onAsyncResponse forwards to an empty
 * hook, so that callback changes nothing.
 */
package com.prinono.zego.widgets;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.prinono.zego.bean.FriendsLinkBean;

class GiftPkInviteDialog$4 implements ModelRequestListener<FriendsLinkBean> {
    final GiftPkInviteDialog dialog;

    GiftPkInviteDialog$4(GiftPkInviteDialog giftPkInviteDialog) {
        this.dialog = giftPkInviteDialog;
    }

    public void onAsyncResponse(FriendsLinkBean friendsLinkBean) {
        onAsyncBean(friendsLinkBean);
    }

    public void onFailure(HttpError httpError, int errorCode, String msg, FriendsLinkBean friendsLinkBean) {
        handleError(httpError, errorCode, msg, friendsLinkBean);
    }

    public void onResponse(FriendsLinkBean friendsLinkBean) {
        handleResult(friendsLinkBean);
    }

    public void onAsyncBean(FriendsLinkBean friendsLinkBean) {
    }

    public void handleResult(FriendsLinkBean friendsLinkBean) {
        GiftPkInviteDialog giftPkInviteDialog = this.dialog;
        giftPkInviteDialog.friendsBean = friendsLinkBean;
        giftPkInviteDialog.loadingFriends = false;
        // The server's offset becomes the start of the next getFriendLinks call.
        giftPkInviteDialog.offset = friendsLinkBean.getOffset();
        this.dialog.refreshFriendList();
    }

    public void handleError(HttpError httpError, int errorCode, String msg, FriendsLinkBean friendsLinkBean) {
        GiftPkInviteDialog giftPkInviteDialog = this.dialog;
        // Offset is not touched here, so the next load asks for the same page again;
        // refreshFriendList treats a null bean like an empty page.
        giftPkInviteDialog.friendsBean = friendsLinkBean;
        giftPkInviteDialog.loadingFriends = false;
        this.dialog.refreshFriendList();
    }
}
