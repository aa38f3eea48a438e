/*
 * Renders one cell of a segment filter grid whose options are laid out column by column; a cell
 * counts as selected when the query string contains its option text, and clicking it calls
 * onSelect with that option before onDismiss.
 */
package com.bralefen.game.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import kotlin.jvm.internal.Ref

class SegmentPopupItem(private val columns: Ref.IntRef,
                       private val rows: Int,
                       private val count: Int,
                       private val query: String,
                       private val options: List<String>,
                       private val onSelect: (String) -> Unit,
                       private val onDismiss: () -> Unit)
{
    @Composable
    fun LazyGridItemScope.segmentItem(i: Int)
    {
        // 将网格位置转换为按列排列的选项下标
        val row = i / columns.element
        val col = i % columns.element
        // With 3 columns and 4 rows, cell 5 is row 1, column 2, so idx = 2*4+1 = 9.
        val idx = col * rows + row
        // Grid cells beyond count stay empty.
        if (idx < count)
        {
            val isSelected = query.contains(options[idx])
            FilterItem(
                    text = options[idx],
                    isSelected = isSelected,
                    onClick = { selectItem(onSelect, options, idx, onDismiss) }
            )
        }
    }

    private fun selectItem(onSelect: (String) -> Unit,
                           options: List<String>,
                           index: Int,
                           onDismiss: () -> Unit)
    {
        onSelect(options[index])
        onDismiss.invoke()
    }
}
