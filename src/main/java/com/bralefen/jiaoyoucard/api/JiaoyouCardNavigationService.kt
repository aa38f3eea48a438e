/*
 * Declares the contract for opening the card page from an Android Context.
 */
package com.bralefen.jiaoyoucard.api

import android.content.Context
import com.bralefen.jiaoyoucard.api.model.OpenJiaoyouCardPageParams

interface JiaoyouCardNavigationService {
    fun open(context: Context, params: OpenJiaoyouCardPageParams)
}
