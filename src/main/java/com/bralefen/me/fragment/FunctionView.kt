package com.bralefen.me.fragment

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.bralefen.bean.CommonMenuBean

/** Entries in a row of the function grid. */
private const val FUNCTION_COLUMNS = 4

/**
 * The function entries of the menu item: the menu's icons and labels in a grid, each cell drawn
 * and opened by GridMenuItemContent. The grid sits inside a list item, so its height is bounded.
 */
@Composable
fun FunctionView(menus: List<CommonMenuBean>) {
    val context = LocalContext.current
    val cells = remember(menus, context) { GridMenuItemContent(menus, context) }
    LazyVerticalGrid(
        columns = GridCells.Fixed(FUNCTION_COLUMNS),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 600.dp)
    ) {
        items(menus.size) { index ->
            cells.GridMenuItem(this, index)
        }
    }
}
