/*
 * Inputs for the sign-status check; ClubIsSignServiceImpl reads only anchorUid and clubId.
 */
package com.bralefen.fansgroup.tasks.usecase

data class ClubIsSignParams(
    val anchorUid: String,
    val clubId: String,
    val uid: String,
)
