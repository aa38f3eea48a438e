/*
 * Holds banner, icon and common sections; any section or list entry may be null.
 */
package com.bralefen.bean.drawer

data class MainExtendData(
    val banner: MainExtendDataContainer<MainExtendDataBannerItem?>?,
    val icon: MainExtendDataContainer<MainExtendDataIconItem?>?,
    val common: MainExtendDataContainer<MainExtendDataCommonItem?>?
)
