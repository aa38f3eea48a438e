package com.bralefen.p2pvideo

import com.bralefen.p2pvideo.push.bean.P2PVideoMessageSaver
import com.bralefen.p2pvideo.push.bean.P2PVideoUserCancelBean
import com.bralefen.push.bean.P2PVideoInviteBean
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The anchor keeps the latest 1v1 invite until the user cancels that very invite. */
class P2PVideoMessageSaverTest {

    @Test
    fun onlyTheCancelOfTheStoredInviteClearsIt() {
        val saver = P2PVideoMessageSaver.inline
        val invite = P2PVideoInviteBean().apply { inviteid = "i2" }
        saver.invite = invite
        saver.cancelInvite(P2PVideoUserCancelBean().apply { inviteid = "i1" })
        assertSame(invite, saver.invite)
        saver.cancelInvite(P2PVideoUserCancelBean().apply { inviteid = "i2" })
        assertNull(saver.invite)
    }
}
