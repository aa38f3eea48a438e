/*
 * Renders a fixed-height bottom panel where the user picks up to three skill tags from lists
 * grouped by category, showing one category at a time, and returns the picks as one comma-joined
 * string. PrePareLiveSkillView holds three pieces of state: the chosen tag texts, shared across
 * every category; the current category index; and the current category's tags, each paired with a
 * selected flag. buildTagGrid draws the paired list, toggleTagSelection updates both the chosen
 * texts and the flags, and the arrow helpers change the index, which rebuilds the paired list.
 * confirmTags joins the chosen texts for onConfirm, and the small get/set helpers at the end read
 * and write these states.
 */
package com.bralefen.live.prepare.fragment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.R
import com.bralefen.live.prepare.bean.BaseItem
import com.bralefen.live.prepare.composeui.ButtonView
import com.bralefen.utils.ToastUtils

/**
 * Selected tags use the pink accent for border and text, while the selected fill reuses that hue
 * at very low alpha so a chip is only lightly tinted.
 */
private val selectedBorderStroke = BorderStroke(1.dp, Color(0xFFFF61C5))
private val unselectedBorderStroke = BorderStroke(1.dp, Color(0xFFD8D8D8))
private val selectedBackgroundColor = Color(0x0FFF61C5)
private val defaultBackgroundColor = Color.White
private val selectedTextColor = Color(0xFFFF61C5)
private val unselectedTextColor = Color(0xFF333333)

/**
 * Children are not stacked but placed by top padding inside one Box: the title at 14dp, the hint
 * at 40dp, the grid at 72dp, the category row at 285dp and the confirm button at 326dp, all within
 * a 426dp height.
 */
@Composable
fun PrePareLiveSkillView(
    title: String = "",
    baseItems: List<BaseItem> = emptyList(),
    initialTags: List<String> = emptyList(),
    onBack: () -> Unit = {},
    onConfirm: (String) -> Unit = {}
) {
    val context = LocalContext.current
    // With no categories nothing is drawn, and this also keeps index 0 valid for the baseItems
    // lookups below.
    if (baseItems.isEmpty()) return

    val categoryCount = baseItems.size
    // Keyed on initialTags, so a new initial list from the caller discards the current picks;
    // otherwise picks survive category switches because each rebuilt grid checks this list.
    val selectedTags = remember(initialTags) { mutableStateOf(initialTags) }
    // Keyed on baseItems, so a new category list starts again at the first category.
    val currentCategoryIndex = remember(baseItems) { mutableStateOf(0) }

    val currentCategoryIndex1 = getSelectedIndex(currentCategoryIndex)
    // Keyed on the index, so each category change rebuilds the tags and marks a tag selected when
    // its text is already picked; e.g. picks ["A"] and tags ["A","B"] give A selected and B not. A
    // null tagList gives a null list and an empty grid.
    val skillTags = remember(currentCategoryIndex1) {
            mutableStateOf(
                baseItems[currentCategoryIndex1].tagList?.map {
                    TagWithSelect(it, getSelectedTags(selectedTags).contains(it))
                }
            )
        }

    val curCategory = baseItems[getSelectedIndex(currentCategoryIndex)].category


    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(426.dp)
            .background(
                color = defaultBackgroundColor,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
            .border(
                width = 0.dp,
                color = defaultBackgroundColor,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
    ) {
        Text(
            text = title,
            color = Color(0xFF222222),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(top = 14.dp)
                .align(Alignment.TopCenter)
        )

        // The hint tells the user they may choose 1 to 3 items; the upper limit is enforced in
        // toggleTagSelection.
        Text(
            text = "您可以选择1-3个$title",
            color = Color(0xFF9E9E9E),
            fontSize = 12.sp,
            modifier = Modifier
                .padding(top = 40.dp)
                .align(Alignment.TopCenter)
        )

        Image(
            painter = painterResource(R.drawable.icon_back),
            contentDescription = "",
            modifier = Modifier
                .padding(start = 10.dp, top = 12.dp)
                .clickable {
                    onBack()
                }
        )

        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .padding(start = 12.dp, top = 72.dp, end = 12.dp)
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            buildTagGrid(skillTags, selectedTags, context, this)
        }

        Box(
            modifier = Modifier
                .padding(top = 285.dp)
                .fillMaxWidth()
        ) {
            // 第一个分类时左箭头显示为不可用
            val iconRes = if (getSelectedIndex(currentCategoryIndex) == 0) {
                R.drawable.icon_arrow_left_disabled
            } else {
                R.drawable.icon_arrow_left
            }

            // With a single category, no arrows and no category name are shown; the disabled arrow
            // icons are only visual, since the bounds checks in the move helpers turn clicks at
            // either end into no-ops.
            if (categoryCount > 1) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(horizontal = 150.dp)
                        .size(11.dp)
                        .clickable {
                            moveSelectionBack(categoryCount, currentCategoryIndex)
                        }
                )
            }

            // 最后一个分类时右箭头显示为不可用
            val right = if (getSelectedIndex(currentCategoryIndex) == categoryCount - 1) {
                R.drawable.icon_arrow_right_disabled
            } else {
                R.drawable.icon_arrow_right
            }

            if (categoryCount > 1) {
                Text(
                    text = curCategory ?: "",
                    color = unselectedTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.Center)
                )
                Image(
                    painter = painterResource(right),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(horizontal = 150.dp)
                        .size(11.dp)
                        .clickable {
                            moveSelectionForward(categoryCount, currentCategoryIndex)
                        }
                )
            }
        }

        ButtonView(
            modifier = Modifier
                .padding(start = 30.dp, top = 326.dp, end = 30.dp)
                .clickable {
                    // Sends whatever is picked, even if nothing is, because the hint's minimum of
                    // one is not checked here.
                    confirmTags(onConfirm, selectedTags)
                },
            text = "确认",
        )
    }
}



// 构建标签网格
private fun buildTagGrid(
    skillTags: MutableState<List<TagWithSelect>?>,
    selectedTags: MutableState<List<String>>,
    context: android.content.Context,
    gridBuilder: androidx.compose.foundation.lazy.grid.LazyGridScope
) {
    // The item count comes from the paired list, so a null list yields zero items.
    gridBuilder.items(getSkillTags(skillTags)?.size ?: 0) { index ->
        val skillTag = getSkillTags(skillTags)?.get(index)
        val tagText = skillTag?.text ?: ""
        // A missing entry counts as unselected and shows an empty label.
        val isSelected = skillTag?.isSelected == true

        val backgroundColor = if (isSelected) {
            selectedBackgroundColor
        } else {
            defaultBackgroundColor
        }

        val borderStroke = if (isSelected) {
            selectedBorderStroke
        } else {
            unselectedBorderStroke
        }

        val textColor = if (isSelected) {
            selectedTextColor
        } else {
            unselectedTextColor
        }

        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 8.dp)
                .width(100.dp)
                .height(28.dp)
                .background(
                    backgroundColor,
                )
                .border(
                    borderStroke,
                    RoundedCornerShape(4.dp)
                )
                .clickable {
                    // The grid index is the position in the paired list that the toggle edits.
                    toggleTagSelection(index, skillTags, context, selectedTags)
                }
        ) {
            Text(
                text = tagText,
                color = textColor,
                fontSize = 14.sp,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

// 移动选择到前一个分类
private fun moveSelectionBack(categoryCount: Int, currentCategoryIndex: MutableState<Int>) {
    // Steps back only while the index is in 1..categoryCount-1; with 4 categories, index 2 becomes
    // 1 and index 0 stays 0.
    if (getSelectedIndex(currentCategoryIndex) > 0 && getSelectedIndex(currentCategoryIndex) <= categoryCount - 1) {
        setSelectedIndex(currentCategoryIndex,getSelectedIndex(currentCategoryIndex) - 1)
    }
}

// 移动选择到后一个分类
private fun moveSelectionForward(categoryCount: Int, currentCategoryIndex: MutableState<Int>) {
    // Steps forward only while the index is in 0..categoryCount-2; with 4 categories, index 1
    // becomes 2 and index 3 stays 3.
    if (getSelectedIndex(currentCategoryIndex) < categoryCount - 1 && getSelectedIndex(currentCategoryIndex) >= 0) {
        setSelectedIndex(currentCategoryIndex,getSelectedIndex(currentCategoryIndex) + 1)
    }
}

// 确认标签选择
private fun confirmTags(onConfirm: (String) -> Unit, selectedTags: MutableState<List<String>>) {
    // Picks are joined in the order they were chosen, so ["A","C"] gives "A,C"; no picks give an
    // empty string.
    val tagsString = if (getSelectedTags(selectedTags).isEmpty()) "" else getSelectedTags(selectedTags).joinToString(",")
    onConfirm(tagsString)
}

// 切换标签选中状态
private fun toggleTagSelection(
    index: Int,
    skillTags: MutableState<List<TagWithSelect>?>,
    context: android.content.Context,
    selectedTags: MutableState<List<String>>
) {
    // If the index is outside the list, the selection change is skipped, but the flag update below
    // still runs; since no position matches, it only stores a new copy of the same list.
    getSkillTags(skillTags)?.getOrNull(index)?.let { skillTag ->
        val newSelectedState = !skillTag.isSelected

        // 如果选中，添加到选中标签列表
        if (newSelectedState) {
            val tagText = skillTag.text ?: ""
            // Adding is refused when exactly three texts are held: a toast says at most three tags
            // may be added, and the method returns before the flag flips, so the chip stays
            // unselected. For example, picks ["A","B"] plus C give ["A","B","C"], and then tapping
            // D shows the toast.
            if (getSelectedTags(selectedTags).size != 3) {
                updateSelectedTags(selectedTags,getSelectedTags(selectedTags) + tagText)
            } else {
                ToastUtils.showToast(context, "最多添加3个标签")
                return
            }
        } else {
            // 如果取消选中，从列表中移除
            val tagText = skillTag.text ?: ""
            // The list minus operation removes only the first equal text; a tag with a null text
            // is stored and removed as an empty string.
            updateSelectedTags(selectedTags,getSelectedTags(selectedTags) - tagText)
        }
    }

    // 更新UI状态
    updateSkillTags(skillTags, getSkillTags(skillTags)?.mapIndexed { i, tag ->
        if (i == index) {
            // The flag is flipped in a copy and a new list is stored rather than changed in place,
            // so the state write triggers recomposition of the grid.
            tag.copy(isSelected = !tag.isSelected)
        } else {
            tag
        }
    })
}


/**
 * These wrappers only read or write the state's value; a write makes composables that read that
 * state recompose.
 */
private fun getSkillTags(skillTags: MutableState<List<TagWithSelect>?>): List<TagWithSelect>? = skillTags.value
private fun updateSkillTags(skillTags: MutableState<List<TagWithSelect>?>, value: List<TagWithSelect>?) { skillTags.value = value }

private fun getSelectedIndex(currentCategoryIndex: MutableState<Int>): Int = currentCategoryIndex.value
private fun setSelectedIndex(currentCategoryIndex: MutableState<Int>, value: Int) { currentCategoryIndex.value = value }

private fun getSelectedTags(selectedTags: MutableState<List<String>>): List<String> = selectedTags.value
private fun updateSelectedTags(selectedTags: MutableState<List<String>>, value: List<String>) { selectedTags.value = value }
