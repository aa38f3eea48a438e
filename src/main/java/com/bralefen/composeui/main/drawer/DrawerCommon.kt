/*
 * Draws one titled block of the drawer. A full-width Box holds the bold title with the optional
 * items overlay, and the caller's column content comes below it.
 */
package com.bralefen.composeui.main.drawer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.bralefen.composeui.primaryVariant

@Composable
fun DrawerSection(
    title: String,
    modifier: Modifier = Modifier,
    items: @Composable BoxScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier = modifier) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = title,
                color = primaryVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // items() runs inside the same Box after the title, so whatever it draws stacks over
            // the title area unless it aligns itself elsewhere. The default lambda is empty, so by
            // default only the title shows.
            items()
        }
        content()
    }
}
