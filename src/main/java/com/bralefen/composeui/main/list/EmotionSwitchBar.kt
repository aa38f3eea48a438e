/*
 * Draws a 39dp row of image tabs, one for each EmotionTabUiModel, spread out with SpaceBetween.
 * EmotionSwitchBar decides which tab is selected by matching rankName against selectedRankName.
 * EmotionSwitchButton picks that tab's icon URL, sizes the tab from the row height and loads the
 * icon with Glide. Nothing here holds selection: a tap only reports rankName, so the highlight
 * moves only when the caller passes back a new selectedRankName.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.composeui.main.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.black

@Composable
fun EmotionSwitchBar(
    tabs: List<EmotionTabUiModel>,
    selectedRankName: String?,
    onTabSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list emits nothing, not even the 39dp row, so the bar takes no space.
    if (tabs.isEmpty()) {
        return
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(39.dp)
            .selectableGroup()
            .testTag("new_voice_switch_bar"),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keying by rankName ties each button to its tab rather than its position. A null
        // selectedRankName selects no tab, and tabs that share a rankName all show as selected
        // together.
        tabs.forEach { model ->
            key(model.rankName) {
                EmotionSwitchButton(
                    model = model,
                    selected = selectedRankName == model.rankName,
                    onTabSelected = onTabSelected
                )
            }
        }
    }
}

@Composable
private fun EmotionSwitchButton(
    model: EmotionTabUiModel,
    selected: Boolean,
    onTabSelected: (String) -> Unit,
) {
    val iconUrl = if (selected) model.iconSelected else model.iconUnselected
    // Width follows height here: 39dp × 1.89 ≈ 73.7dp per tab.
    val baseModifier = Modifier
        .fillMaxHeight()
        .aspectRatio(
            ratio = 1.89f,
            matchHeightConstraintsFirst = true
        )
    // Each tab is selectable inside the row's selectableGroup, so accessibility can report its
    // selected state; the click sends rankName, not name.
    val modifier = baseModifier
        .selectable(
            selected = selected,
            onClick = { onTabSelected(model.rankName) },
            role = Role.Button
        )
        .testTag("new_voice_${model.rankName}")

    // A transparent painter fills the tab while loading, and a failed load paints it with the
    // imported black color.
    GlideImage(
        model = iconUrl,
        contentDescription = model.name,
        modifier = modifier,
        contentScale = ContentScale.Fit,
        loading = placeholder(
            ColorPainter(color = Color.Transparent)
        ),
        failure = placeholder(
            ColorPainter(color = black)
        )
    )
}
