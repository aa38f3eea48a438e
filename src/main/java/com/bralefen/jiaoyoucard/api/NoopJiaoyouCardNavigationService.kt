/*
 * The fallback navigation used until install runs; opening the page does nothing.
 */
package com.bralefen.jiaoyoucard.api

import android.content.Context
import com.bralefen.jiaoyoucard.api.model.OpenJiaoyouCardPageParams

internal object NoopJiaoyouCardNavigationService : JiaoyouCardNavigationService {
    override fun open(context: Context, params: OpenJiaoyouCardPageParams) = Unit
}
