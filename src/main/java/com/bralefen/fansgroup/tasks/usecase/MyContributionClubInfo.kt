package com.bralefen.fansgroup.tasks.usecase

/** The group a contribution row is about: its anchor's uid and the group id (for its rank page). */
data class MyContributionClubInfo(val uid: String, val clubId: String)
