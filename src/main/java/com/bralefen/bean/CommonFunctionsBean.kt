/*
 * Pairs a non-null list of CommonMenuBean with a single non-null AdBannerBean.
 */
package com.bralefen.bean

import androidx.annotation.Keep

@Keep
data class CommonFunctionsBean(
    val menu: List<CommonMenuBean>,
    val ad: AdBannerBean
)
