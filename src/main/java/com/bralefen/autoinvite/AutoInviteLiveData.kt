package com.bralefen.autoinvite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralefen.home.channels.hot.LiveWindow

/**
 * Written for the build: the first commit lacks it. The live an auto-invite offers the viewer, as
 * the hot channel's small live window shows it (main/livewindow/OutLiveWindowInstance), and the
 * invite's session: once the window moves on to another live, the invite is spent.
 */
object AutoInviteLiveData {
    private val window = MutableLiveData<LiveWindow?>()
    private val session = AutoInviteSession(window)

    fun inviteWindow(): LiveData<LiveWindow?> = window

    fun inviteSession(): AutoInviteSession = session
}

/** Written for the build: the auto-invite's session over its window's live data. */
class AutoInviteSession(private val window: MutableLiveData<LiveWindow?>) {
    fun onLiveWindowChanged() {
        window.value = null
    }
}
