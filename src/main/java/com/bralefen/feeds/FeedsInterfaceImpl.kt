/*
 * Default FeedsInterface that delegates span clicks to OnClickSpanImpl and builds a plain
 * ContentShareMenu for the given page.
 */
package com.bralefen.feeds

import android.content.Context
import com.bralefen.share.ContentShareMenu

object FeedsInterfaceImpl : FeedsInterface, AtPersonClickable.OnClickSpan by OnClickSpanImpl {

    override fun createShareMenu(context: Context, page: String): ContentShareMenu {
        return ContentShareMenu(context, page)
    }
}
