package com.bralefen.home

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.astuetz.PagerSlidingTabStripEx
import com.bralefen.manager.PreferenceManagerLite
import kotlinx.coroutines.flow.Flow

/** A container of home pages that tells them its current look (plain or immersive). */
interface HomeStyleHolder {
    val homeStyleFlow: Flow<HomeStyle>?
}

/**
 * The look of the home screen: dark text on the plain page (DEFAULT), light text over an immersive
 * feed (LIGHT) or over a custom skin (CUSTOM).
 */
enum class HomeStyle {
    DEFAULT,
    LIGHT,
    CUSTOM;

    fun homeStyleRes(context: Context): HomeStyleRes = when (this) {
        DEFAULT -> HomeStyleRes(android.R.color.black, android.R.drawable.ic_menu_search, R.drawable.icon_more)
        LIGHT, CUSTOM -> HomeStyleRes(android.R.color.white, android.R.drawable.ic_menu_search, R.drawable.icon_more)
    }

    /** The resources of this look, for views that only need its colours. */
    fun resolveStyle(context: Context): HomeStyleRes = homeStyleRes(context)
}

/** The resources of one look: text colour, search icon and more icon. */
class HomeStyleRes(
    @ColorRes val colorRes: Int,
    @DrawableRes val searchIconRes: Int,
    @DrawableRes val moreIconRes: Int
) {
    /** The tab strip's look: its tab text in this colour. */
    fun tabStyle(): PagerSlidingTabStripEx.TabStyle = PagerSlidingTabStripEx.TabStyle(colorRes)
}

/** Whether a cloud skin is in force (SkinConfigManager clears the flag when the skin is dropped). */
fun isCustomSkin(): Boolean = PreferenceManagerLite.isSkinConfigEffective()
