/*
 * Shows a 66 dp icon that the user can drag around the screen and tap to run onClick. The outer
 * box fills the available area, minus 57 dp at the bottom, and measures itself on its first layout
 * to place the icon in its bottom-end corner. Drag gestures then move the icon through the pixel
 * offset state. Each move is clamped so the icon stays inside the measured area.
 */
package com.bralefen.game.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.bralefen.home.R
import kotlin.math.roundToInt

@Composable
fun DragBox(onClick: () -> Unit = {}) {
    // Without this flag, every later layout pass would move the icon back to the corner and undo
    // any drag.
    var isInitialPositionSet by remember { mutableStateOf(false) }

    val density = LocalDensity.current
    val boxWidth = 66.dp
    val boxHeight = 66.dp
    // Offsets and parent sizes are in pixels, so the box size is converted too; at density 2, 66
    // dp becomes 132 px.
    val boxHeightPx = with(density) { boxHeight.toPx() }
    val boxWidthPx = with(density) { boxWidth.toPx() }

    var parentWidth by remember { mutableStateOf(0) }
    var parentHeight by remember { mutableStateOf(0) }

    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .padding(bottom = 57.dp)
            .fillMaxSize()
            .onGloballyPositioned { layoutCoordinates ->
                // Place the box in the bottom-end corner once the parent size is known
                if (!isInitialPositionSet) {
                    parentWidth = layoutCoordinates.size.width
                    parentHeight = layoutCoordinates.size.height
                    // With a 1080 px wide parent and a 132 px box, offsetX becomes 948, so the
                    // icon's right edge touches the parent's right edge.
                    offsetX = parentWidth - boxWidthPx
                    offsetY = parentHeight - boxHeightPx
                    isInitialPositionSet = true
                }
            }
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
                .pointerInput(Unit) {
                    detectDragGestures { change, dragAmount ->
                        change.consume()
                        // For example, offset 940 plus a drag of 20 gives 960, which is clamped to
                        // 948.
                        offsetX = (offsetX + dragAmount.x).coerceIn(0f, parentWidth - boxWidthPx)
                        offsetY = (offsetY + dragAmount.y).coerceIn(0f, parentHeight - boxHeightPx)
                    }
                }
        ) {
            // The click has no indication, so a tap runs onClick without a visual press effect.
            Image(
                painter = painterResource(R.drawable.drag_box_icon),
                contentDescription = "",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .size(boxWidth)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onClick
                    ))
        }
    }
}
