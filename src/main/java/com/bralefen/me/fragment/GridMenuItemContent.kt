/*
 * Draws one cell of a lazy grid menu: an icon loaded from the entry's url above its description
 * text, with a click that reports the entry and then starts a jump built from its scheme. The
 * class keeps the whole menu list and a context, and each call renders the entry at the given
 * index, so that index must lie within the list. The file-level opt-in is required because
 * GlideImage belongs to Glide's experimental Compose API.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.me.fragment

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.bean.CommonMenuBean
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.utils.JumpUtils

class GridMenuItemContent(
    private val menus: List<CommonMenuBean>,
    private val context: Context
) {
    @Composable
    fun GridMenuItem(item: LazyGridItemScope, index: Int) {
        Column(
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 10.dp)
                .wrapContentWidth()
                .wrapContentHeight()
                .clickable {
                    // The receiver and the explicit context argument are the same object here, and
                    // the whole list is passed with the index.
                    context.openMenuEntry(menus, index, context)
                }
        ) {
            // The icon gets an empty content description and is cropped to fill a 30dp square
            // centred in the column.
            GlideImage(
                model = menus[index].url,
                contentDescription = "",
                modifier = Modifier
                    .size(30.dp)
                    .align(
                        Alignment
                            .CenterHorizontally
                    ),
                contentScale = ContentScale.Crop
            )
            // A null description shows as empty text.
            Text(
                modifier = Modifier
                    .padding(top = 7.dp),
                color = Color(0xFF222222),
                fontSize = 11.sp,
                text = menus[index].desc ?: ""
            )
        }
    }

    // Reports the click on the menu entry, then opens its scheme.
    private fun Context.openMenuEntry(
        menu: List<CommonMenuBean>,
        index: Int,
        context: Context
    ) {
        // A null description is reported as an empty string, and the report is sent before
        // navigation starts.
        FinderEventsManager.reportMenuClick(menu[index].desc ?: "")
        JumpUtils.H5Inner.create(menu[index].scheme).start(context)
    }
}
