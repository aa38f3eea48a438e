/*
 * Renders one cell of a price filter grid whose options fill column by column, marks it selected
 * when the query string contains the option text, and on click passes the option to onSelect
 * before calling onDismiss.
 */
package com.bralefen.game.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import kotlin.jvm.internal.Ref

class PricePopupItem(private val columns: Ref.IntRef,
                     private val rows: Int,
                     private val count: Int,
                     private val query: String,
                     private val options: List<String>,
                     private val onSelect: (String) -> Unit,
                     private val onDismiss: () -> Unit)
{
    @Composable
    fun LazyGridItemScope.priceItem(i: Int)
    {
        // 将网格位置转换为按列排列的选项下标
        val row = i / columns.element
        val col = i % columns.element
        // With 3 columns and 2 rows, cell 4 is row 1, column 1, so idx = 1*2+1 = 3.
        val idx = col * rows + row
        // Grid cells past count render nothing.
        if (idx < count)
        {
            val isSelected = query.contains(options[idx])
            // 不限 is shown unchanged; other options get the 豆 suffix.
            val price = if (options[idx] == "不限") options[idx] else "${options[idx]}豆"
            FilterItem(
                    text = price,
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
