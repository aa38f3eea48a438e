/*
 * Declares an optional view factory plus a relatedness check on ids.
 */
package com.bralefen.nearby.xiehou.api

import android.content.Context
import android.view.View

interface NearbyXiehouEntryService {
    fun createView(context: Context): View?

    fun isRelated(relateId: String?): Boolean
}
