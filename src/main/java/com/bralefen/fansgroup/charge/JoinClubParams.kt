package com.bralefen.fansgroup.charge

/** Joining (or renewing) an anchor's group for duration days, one of the group's price options. */
data class JoinClubParams(val anchorId: String, val clubId: String, val duration: Int)
