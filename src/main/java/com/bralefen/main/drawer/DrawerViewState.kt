/*
 * Immutable snapshot of everything the drawer screen renders: user info, banners, activity and
 * function sections, and recent-watch entries. MainDrawerViewModel rebuilds it whenever any of its
 * five inputs changes.
 */
package com.bralefen.main.drawer

import com.bralefen.composeui.main.drawer.CommonFunctionBean
import com.bralefen.composeui.main.drawer.DrawerActivityItemBean
import com.bralefen.composeui.main.drawer.DrawerRecentBean
import com.bralefen.composeui.main.drawer.DrawerSection
import com.bralefen.composeui.main.drawer.DrawerUserInfoBean
import com.bralefen.composeui.widget.Banner

data class DrawerViewState(
    val userInfo: DrawerUserInfoBean,
    val banners: List<Banner>,
    val activities: DrawerSection<DrawerActivityItemBean>,
    val recentWatch: List<DrawerRecentBean>,
    val functions: DrawerSection<CommonFunctionBean>,
)
