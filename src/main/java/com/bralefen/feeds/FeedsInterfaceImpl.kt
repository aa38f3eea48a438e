package com.bralefen.feeds

import android.content.Context

/**
 * Span clicks go entirely to OnClickSpanImpl; only the share menu is built here.
 */
object FeedsInterfaceImpl : FeedsInterface, AtPersonClickable.OnClickSpan by OnClickSpanImpl {

    override fun createShareMenu(context: Context, page: String): ContentShareMenu {
        return ContentShareMenuWrapper(com.bralefen.share.ContentShareMenu(context, page))
    }
}
