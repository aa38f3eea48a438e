/*
 * Lays out a drawer screen with a header background image behind a column. In that column the
 * user-info row stays fixed, and the banners, activity items, recently watched items and common
 * functions scroll below it. Each section is drawn only when its list is non-empty, so an empty
 * list drops that section and its top padding. Clicks and recent-list exposure go to the caller's
 * lambdas, which default to doing nothing, and the only state kept here is the scroll position.
 */
package com.bralefen.composeui.main.drawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bralefen.composeui.R
import com.bralefen.composeui.widget.Banner
import com.bralefen.composeui.widget.ImageBanner

/**
 * The recentSlot lambda is passed through unchanged to DrawerRecent, and onSecondaryClick reaches
 * the user-info row as its member click.
 */
@Composable
fun DrawerScreen(
    drawerUserInfo: DrawerUserInfoBean,
    banners: List<Banner>,
    activitySection: DrawerSection<DrawerActivityItemBean>,
    recentWatch: List<DrawerRecentBean>,
    functionSection: DrawerSection<CommonFunctionBean>,
    recentSlot: @Composable RowScope.(Int, DrawerRecentBean) -> Unit,
    modifier: Modifier = Modifier,
    onUserClick: () -> Unit = {},
    onSecondaryClick: () -> Unit = {},
    onBannerClick: (Banner) -> Unit = {},
    onActivityItemClick: (DrawerActivityItemBean) -> Unit = {},
    onRecentItemClick: (DrawerRecentBean) -> Unit = {},
    onRecentListChange: (List<DrawerRecentBean>) -> Unit = {},
    onRecentClick: () -> Unit = {},
    onCommonFunctionClick: (CommonFunctionBean) -> Unit = {},
) {
    // A Box stacks its children in order, so the image is drawn first and the content column
    // paints over it.
    Box(modifier = modifier) {
        // The height is the width divided by 1.1384616, so a 360dp-wide drawer gives a header
        // about 316dp tall, and Crop fills that box. The empty description gives no label for
        // accessibility.
        Image(
            painter = painterResource(R.drawable.drawer_top_bg),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.1384616f),
            contentScale = ContentScale.Crop,
        )
        // The system-bar inset padding applies only to this column, so the background image is not
        // inset by it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 0.dp),
        ) {
            // 用户信息
            DrawerUserInfo(
                avatar = drawerUserInfo.avatar,
                name = drawerUserInfo.name,
                memberPic = drawerUserInfo.memberPic,
                onUserClick = onUserClick,
                onMemberClick = onSecondaryClick
            )
            // The weight gives this scrolling column a bounded height, the space left below the
            // user info, which keeps the user-info row pinned while the rest scrolls.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            ) {
                // 顶部 Banner
                if (banners.isNotEmpty()) {
                  // With 14dp of side padding on each side, a 360dp drawer leaves 332dp of width,
                  // which gives a banner about 113dp tall.
                  ImageBanner(
                        banner = banners,
                        modifier = Modifier
                            .padding(top = 14.dp)
                            .fillMaxWidth()
                            .aspectRatio(2.945055f),
                        onBannerClick = onBannerClick,
                    )
                }
                // 推荐活动
                val items = activitySection.items;
                if (items.isNotEmpty()){
                    DrawerActivity(
                        title = activitySection.title,
                        activityList = items,
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth(),
                        onActivityClick = onActivityItemClick,
                    )
                }
                // 最近看过
                if (recentWatch.isNotEmpty()){
                    // onRecentClick is used for the "more" action and onRecentItemClick for a
                    // single item, while onRecentListChange receives DrawerRecent's exposure
                    // callback.
                    DrawerRecent(
                        recentList = recentWatch,
                        recentSlot = recentSlot,
                        modifier = Modifier
                            .padding(top = 34.dp)
                            .fillMaxWidth(),
                        onRecentClick = onRecentItemClick,
                        onMoreClick = onRecentClick,
                        onExposure = onRecentListChange,
                    )
                }
                // 常用功能
                val functionItems = functionSection.items
                if (functionItems.isNotEmpty()) {
                    // Unlike the sections above, this one sets no fillMaxWidth and only takes its
                    // top padding.
                    DrawerCommonFunction(
                        title = functionSection.title,
                        functions = functionItems,
                        modifier = Modifier.padding(top = 40.dp),
                        onFunctionClick = onCommonFunctionClick,
                    )
                }
            }
        }
    }
}
