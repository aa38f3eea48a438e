/*
 * Contract for feed services: handling clicks on text spans and building share menus.
 */
package com.bralefen.feeds

import android.content.Context
import com.bralefen.share.ContentShareMenu

interface FeedsInterface : AtPersonClickable.OnClickSpan {

    fun createShareMenu(context: Context, page : String) : ContentShareMenu
}
