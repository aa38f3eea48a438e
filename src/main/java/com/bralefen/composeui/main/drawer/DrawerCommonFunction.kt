/*
 * Builds a drawer section whose content is a grid of tappable shortcuts, at most three per row,
 * each an icon loaded from a string above a one-line label. DrawerCommonFunction hands its title
 * and modifier to DrawerSection and fills its column slot with a FlowRow. Each CommonFunctionBean
 * becomes a FunctionItem, and a tap passes that bean back through onFunctionClick.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
package com.bralefen.composeui.main.drawer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.composeui.primaryVariant

/**
 * <pre>
 * @describe: 首页抽屉常用功能
 * </pre>
 */

@Composable
fun DrawerCommonFunction(
    title: String,
    functions: List<CommonFunctionBean>,
    modifier: Modifier = Modifier,
    onFunctionClick: (CommonFunctionBean) -> Unit,
) {
    DrawerSection(
        title = title,
        modifier = modifier
    ) {
        FlowRow(
            modifier = Modifier
                .align(alignment = Alignment.Start)
                .padding(top = 13.dp),
            horizontalArrangement = Arrangement.Start,
            maxItemsInEachRow = 3
        ) {
            // Only the middle cell of each row gets 20.dp horizontal padding (index % 3 == 1, e.g.
            // indices 1, 4, 7). This holds only while three cells actually fit, so that rows start
            // at 0, 3, 6.
            functions.forEachIndexed { index, item ->
                val itemModifier = if (index % 3 == 1) {
                    Modifier.padding(horizontal = 20.dp)
                } else {
                    Modifier
                }
                // clickable is chained after the padding, so the middle cell's side gaps also
                // respond to taps.
                FunctionItem(
                    icon = item.icon,
                    title = item.name,
                    modifier = itemModifier.clickable {
                        onFunctionClick.invoke(item)
                    },
                )
            }
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun FunctionItem(
    icon: String,
    title: String,
    modifier: Modifier = Modifier,
) {
    // Each cell is a fixed 70.dp square. The 7.dp top padding plus the 40.dp icon leaves 23.dp for
    // the label, which is kept to one ellipsized line.
    Column(
        modifier = modifier.size(70.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GlideImage(
            model = icon,
            contentDescription = "",
            modifier = Modifier
                .padding(top = 7.dp)
                .size(40.dp)
        )
        Text(
            text = title,
            color = primaryVariant,
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}
