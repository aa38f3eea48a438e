/*
 * Renders one entry of a gender filter list, labelling UNKNOWN as 不限性别, FEMALE as 女生 and any other
 * value as 男生, and on click passes that gender to onSelect before calling onDismiss.
 */
package com.bralefen.game.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bralefen.bean.AuchorBean

class SexPopupItem(private val genders: List<AuchorBean.GENDER_TYPE>,
                   private val selected: AuchorBean.GENDER_TYPE,
                   private val onSelect: (AuchorBean.GENDER_TYPE) -> Unit,
                   private val onDismiss: () -> Unit)
{
    @Composable
    fun LazyItemScope.sexItem(i: Int)
    {
        val item = genders[i]
        val gender = when (item)
        {
            AuchorBean.GENDER_TYPE.UNKNOWN -> { "不限性别" }
            AuchorBean.GENDER_TYPE.FEMALE -> { "女生" }
            else -> { "男生" }
        }
        // Selection compares the entry with selected by equality, not by position.
        val isSelected = (item == selected)
        FilterItem(
                text = gender,
                isSelected = isSelected,
                onClick = {
                    onSelect(item)
                    onDismiss.invoke()
                }
        )
    }
}
