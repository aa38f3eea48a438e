/*
 * Implemented by the dialog's owner; GiftPkInviteDialog calls onRandomMatch and passes the
 * listener on to GiftPkInviteConfirmDialog.
 */
package com.prinono.zego.widgets;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;

public interface GiftPkInviteDialog$PKLinkInviteListener {
    void onInvite(SlaveLink slaveLink, PKCompetitionInviteInfo inviteInfo);

    void onRandomMatch();
}
