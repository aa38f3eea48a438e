package com.bralefen.giftnew

/** A gift event that tells the panel whether a user is in the pandao. */
interface UpdatePanDaoInfoEvent {
    val uid: String
    val inPandao: Boolean
}
