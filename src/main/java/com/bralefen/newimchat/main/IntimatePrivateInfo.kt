/*
 * Data bean with an icon and a jump url, kept from code shrinking by Keep.
 */
package com.bralefen.newimchat.main

import androidx.annotation.Keep
import com.lidroid.xutils.BaseBean

@Keep
data class IntimatePrivateInfo(
    val icon: String?,
    val jumpUrl: String?
): BaseBean()
