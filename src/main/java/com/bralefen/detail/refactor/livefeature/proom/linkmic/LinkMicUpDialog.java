package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.content.Context;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;

/**
 * The invite to go up on a party room's mic: the link invite dialog with a countdown of the given
 * seconds. Accepting confirms; rejecting, the countdown's end or a cancel is the listener's cancel.
 */
public class LinkMicUpDialog extends LinkConnectDialog {

    public interface OnLinkMicUpListener {
        void onConfirm();

        void cancel();
    }

    public LinkMicUpDialog(Context context) {
        super(context);
    }

    public void setListener(final OnLinkMicUpListener upListener) {
        setListener(upListener == null ? null : new LinkConnectListener() {
            @Override
            public void onAccept(PRoomLinkBean linkBean) {
                upListener.onConfirm();
            }

            @Override
            public void onReject(PRoomLinkBean linkBean) {
                upListener.cancel();
            }
        });
    }

    public void showInvite(PRoomLinkBean linkBean, int seconds) {
        timeoutSeconds = seconds;
        showInvite(linkBean);
    }
}
