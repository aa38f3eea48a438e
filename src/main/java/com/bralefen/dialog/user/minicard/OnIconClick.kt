/*
 * Callbacks for taps on mini card icons, each given the data behind the tapped icon.
 */
package com.bralefen.dialog.user.minicard

import com.bralefen.bean.AuchorBean
import com.bralefen.dialog.user.minicard.bean.MiniCardConfessionWallBean
import com.bralefen.ranklist.bean.RankGiftItemBean

/**
 * Passed into generateIconViews as onIconClick; the confession-wall callback can receive null.
 */
interface OnIconClick {

    /**
     * 点击守护
     */
    fun onGuardClick(rankGiftItemBean: RankGiftItemBean)

    /**
     * 点击成就墙
     */
    fun onAchievementClick(userBean: AuchorBean)

    /**
     * 点击真爱团
     */
    fun onFansClubClick(userBean: AuchorBean)

    /**
     * 点击表白墙
     */
    fun onConfessionWallClick(confessionWall: MiniCardConfessionWallBean?)

    /**
     * 点击礼物墙
     */
    fun onGiftWallClick(userBean: AuchorBean)

    /**
     * 点击骑士团
     */
    fun onKnightClubClick(userBean: AuchorBean)
}
