/*
 * Contract for starting a share flow from a context with the given share details.
 */
package com.bralefen.share

import android.content.Context

interface ShareInterface {
    fun startShare(context: Context, shareInfo: ShareInfo)
}
