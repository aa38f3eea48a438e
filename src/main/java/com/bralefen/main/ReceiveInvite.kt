package com.bralefen.main

import com.bralefen.manager.PreferenceManagerLite

/** Whether the rooms of the list [rankName] open with invitations received: a switch of its own name, off by default. */
fun isReceiveInvite(rankName: String): Boolean =
    PreferenceManagerLite.getBooleanPref("isReceiveInvite_$rankName", false)
