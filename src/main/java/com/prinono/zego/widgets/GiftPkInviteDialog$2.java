/*
 * When the dialog closes, its paging state is reset: the friend list is emptied and offset goes
 * back to zero, so the next showInvite starts fresh; then PkCompetitionUtils.prepareInvite runs.
 */
package com.prinono.zego.widgets;

import android.content.DialogInterface;

import com.bralefen.pk.competition.utils.PkCompetitionUtils;

class GiftPkInviteDialog$2 implements DialogInterface.OnDismissListener {
    final GiftPkInviteDialog dialog;

    GiftPkInviteDialog$2(GiftPkInviteDialog giftPkInviteDialog) {
        this.dialog = giftPkInviteDialog;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        this.dialog.userListView.clearData();
        this.dialog.offset = 0;
        PkCompetitionUtils.prepareInvite();
    }
}
