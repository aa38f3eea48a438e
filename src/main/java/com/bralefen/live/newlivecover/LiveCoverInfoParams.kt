package com.bralefen.live.newlivecover

/**
 * The cover-info request of a user; the request itself sends no values (an empty uid is the user
 * who is signed in).
 */
data class LiveCoverInfoParams(val uid: String)
