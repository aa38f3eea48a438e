package com.bralefen.bossclub

import com.bralefen.h5.H5UrlConstants

/** The boss club's fixed addresses: the help page that the title's help entry opens. */
object BossClubConstant {
    fun helpUrl(): String = H5UrlConstants.BOSS_CLUB_HELP
}
