/*
 * Builds the row of icon views on a user mini card. createIconDeferred starts a background load
 * for the icon types that need remote data, and generateIconViews waits for all of those loads
 * before building views in showList order. Views are built from the loaded results, the
 * confession-wall bean and the AuchorBean, and clickable icons forward taps to OnIconClick through
 * small private helpers.
 */
package com.bralefen.dialog.user.minicard

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.dialog.user.MiniAchievementWallBean
import com.bralefen.dialog.user.minicard.bean.MiniCardConfessionWallBean
import com.bralefen.ranklist.bean.RankGiftItemBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 生成对应的 Deferred（异步数据加载）
 */
fun MiniCardIconType.createIconDeferred(
    uid: Int,
    myId: Int,
    scope: CoroutineScope
): Deferred<Any?>? =
    when (this) {
        // Only GUARD and ACHIEVEMENT start a load in the given scope; every other type returns
        // null.
        MiniCardIconType.GUARD -> scope.async { fetchRankGiftItem(uid, myId) }
        MiniCardIconType.ACHIEVEMENT -> scope.async { fetchAchievementWall(uid.toString()) }
        else -> null
    }


/**
 * 生成对应的布局
 */
suspend fun CoroutineScope.generateIconViews(
    container: LinearLayout,
    showList: List<MiniCardIconType>,
    uid: Int,
    myId: Int,
    confessionWall: MiniCardConfessionWallBean?,
    userBean: AuchorBean,
    onIconClick: OnIconClick
): List<View> {
    // All loads start before any is awaited, so they run at the same time; mapNotNull drops the
    // types that need no load.
    val deferredMap = showList.mapNotNull { type -> type.createIconDeferred(uid, myId, this) }
    // awaitAll fails if any load fails, so no list is returned then. Results do not line up with
    // showList positions, which is why later steps pick them by class.
    val results = deferredMap.awaitAll()

    val iconViews = mutableListOf<View>()
    showList.forEach { type ->
        val view = when (type) {
            MiniCardIconType.GUARD -> {
                // If the load gave null or no RankGiftItemBean, no guard icon is added.
                val rankGiftItemBean = results.filterIsInstance<RankGiftItemBean>().firstOrNull()
                rankGiftItemBean?.let {
                    createGuardIconView(container, it) { bean ->
                        guardListener(onIconClick, bean)
                    }
                }
            }

            MiniCardIconType.CONFESSION_WALL -> {
                val text = confessionWall?.title ?: ""
                // A null color string falls back to red; Color.parseColor throws on a string it
                // cannot parse.
                val color = confessionWall?.titleColor?.let { Color.parseColor(it) } ?: Color.RED
                val icon = confessionWall?.bgImageUrl ?: ""
                // This icon is built even when confessionWall is null, with empty text and image,
                // and the click then passes null on.
                createLevelIconView(text, color, 0, icon, container, false)//表白墙不需要显示星星
                        .apply {
                            setOnClickListener {
                                confessionWallListener(onIconClick, confessionWall, it)
                            }
                        }
            }

            MiniCardIconType.USER_LEVEL -> {
                val color = userBean.level_icon?.user_color?.let { Color.parseColor(it) } ?: Color.RED
                val icon = userBean.level_icon?.user ?: ""
                createLevelIconView("用户等级", color, userBean.level, icon, container)
            }

            // For charmlevel 0 this entry yields null and is skipped.
            MiniCardIconType.ANCHOR_LEVEL -> if (userBean.charmlevel >= 1) {
                val color = userBean.level_icon?.charm_color?.let { Color.parseColor(it) } ?: Color.RED
                val icon = userBean.level_icon?.charm ?: ""
                val text = "魅力等级"
                createLevelIconView(text, color, userBean.charmlevel, icon, container)
            } else null

            MiniCardIconType.FANS_CLUB -> {
                val color = userBean.fan_club?.icon_color?.let { Color.parseColor(it) } ?: Color.RED
                val icon = userBean.fan_club?.icon ?: ""
                val text = "真爱团"
                // The member count falls back to 1 when fan_club or its members is null.
                createLevelIconView(
                    text,
                    color,
                    userBean.fan_club?.members
                        ?: 1,
                    icon,
                    container
                )
                    .apply {
                        setOnClickListener {
                            fansClubListener(onIconClick, userBean, it)
                        }
                    }
            }

            // Shown only when knight_info has a non-empty clubId; inside run, icon and icon_color
            // are knight_info fields, and the listener is set only if a view was built.
            MiniCardIconType.KNIGHT_CLUB -> (userBean.knight_info?.takeIf { s ->
                !s.clubId.isNullOrEmpty()
            }?.run {
                val color = icon_color?.let { Color.parseColor(it) } ?: Color.RED
                val icon = icon ?: ""
                val text = "骑士团"
                createLevelIconView(text, color, clubMembers, icon, container)
            })?.apply {
                setOnClickListener {
                    knightClubListener(onIconClick, userBean, it)
                }
            }

            MiniCardIconType.GIFT_WALL -> {
                // The second argument is true when the card shows the viewer's own profile.
                createGiftWallView(
                    userBean.gift_wall,
                    myId == uid,
                    container
                )?.apply {
                    // Only the child with id WQ takes the click, not the whole view; if that child
                    // is missing, no listener is set.
                    val view = findViewById<View>(R.id.WQ)
                    view?.setOnClickListener {
                        giftWallListener(
                            onIconClick,
                            userBean,
                            it
                        )
                    }
                }
            }

            MiniCardIconType.ACHIEVEMENT -> {
                val wall = results.filterIsInstance<MiniAchievementWallBean>().firstOrNull()
                wall?.let {
                    // Inside the click lambda, it is the tapped View, not the wall bean.
                    createAchievementWallIcon(uid == myId, it, container)
                        .apply { setOnClickListener { achievementListener(onIconClick, userBean, it) } }
                }
            }
        }
        // Types that produced no view are left out, so the list can be shorter than showList but
        // keeps its order.
        view?.let { iconViews.add(it) }
    }
    return iconViews
}

/**
 * Each helper forwards a tap to one OnIconClick method with the bean it needs.
 */
private fun fansClubListener(onIconClick: OnIconClick, userBean: AuchorBean, it: View) {
    onIconClick.onFansClubClick(userBean)
}

private fun knightClubListener(onIconClick: OnIconClick, userBean: AuchorBean, it: View) {
    onIconClick.onKnightClubClick(userBean)
}

private fun guardListener(onIconClick: OnIconClick, bean: RankGiftItemBean) {
    onIconClick.onGuardClick(bean)
}

private fun achievementListener(onIconClick: OnIconClick, userBean: AuchorBean, it: View) {
    onIconClick.onAchievementClick(userBean)
}

private fun confessionWallListener(
    onIconClick: OnIconClick,
    confessionWall: MiniCardConfessionWallBean?,
    it: View
) {
    onIconClick.onConfessionWallClick(confessionWall)
}

private fun giftWallListener(onIconClick: OnIconClick, userBean: AuchorBean, it: View) {
    onIconClick.onGiftWallClick(userBean)
}
