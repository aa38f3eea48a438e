/*
 * Extension functions turn the drawer's nullable extend-data beans into UI beans, and every
 * missing string becomes an empty string. The section converters keep the container's title and
 * pass each item through the matching per-item converter, skipping null items.
 */
package com.bralefen.main.drawer

import com.bralefen.bean.drawer.MainExtendDataBannerItem
import com.bralefen.bean.drawer.MainExtendDataCommonItem
import com.bralefen.bean.drawer.MainExtendDataContainer
import com.bralefen.bean.drawer.MainExtendDataIconItem
import com.bralefen.composeui.main.drawer.CommonFunctionBean
import com.bralefen.composeui.main.drawer.DrawerActivityItemBean
import com.bralefen.composeui.main.drawer.DrawerSection
import com.bralefen.composeui.widget.Banner

fun MainExtendDataBannerItem.toBanner(): Banner? {
    // A banner with no image is dropped by returning null. A missing target or title only becomes
    // an empty string.
    val image = image ?: return null
    return Banner(image, target.orEmpty(), title.orEmpty())
}

fun MainExtendDataContainer<MainExtendDataCommonItem?>.toCommonFunctionSection(): DrawerSection<CommonFunctionBean> {
    // A null values list gives an empty section. mapNotNull drops only null items, since
    // toCommonFunctionBean never returns null.
    return DrawerSection(
        title.orEmpty(),
        values?.mapNotNull { it?.toCommonFunctionBean() } ?: emptyList()
    )
}

fun MainExtendDataCommonItem.toCommonFunctionBean(): CommonFunctionBean {
    return CommonFunctionBean(
        icon.orEmpty(),
        url.orEmpty(),
        name.orEmpty()
    )
}

fun MainExtendDataContainer<MainExtendDataIconItem?>.toActivityItemSection(): DrawerSection<DrawerActivityItemBean> {
    // This works like the common-function section: a null values list gives an empty section, and
    // null items are skipped.
    return DrawerSection(
        title.orEmpty(),
        values?.mapNotNull { it?.toActivityItemBean() } ?: emptyList()
    )
}

fun MainExtendDataIconItem.toActivityItemBean(): DrawerActivityItemBean {
    return DrawerActivityItemBean(
        icon.orEmpty(),
        url.orEmpty(),
        name.orEmpty()
    )
}
