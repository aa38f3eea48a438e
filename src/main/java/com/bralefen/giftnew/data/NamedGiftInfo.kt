/*
 * Wraps a list of NamedGiftItem entries that stays null when absent.
 */
package com.bralefen.giftnew.data

import androidx.annotation.Keep
import com.lidroid.xutils.BaseBean

@Keep
data class NamedGiftInfo(
    val list: List<NamedGiftItem>? = null
) : BaseBean()
