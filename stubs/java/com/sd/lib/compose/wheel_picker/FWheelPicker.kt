// Stand-in for the Compose wheel-picker library (package com.sd.lib.compose.wheel_picker), which no
// registry this build reaches serves. Only what the project calls: a vertical wheel of `count`
// items that snaps to an item, keeps the centred index in its state, and lets each item read that
// state through its content scope.
package com.sd.lib.compose.wheel_picker

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The index of the item in the middle of the wheel. */
class FWheelPickerState(initialIndex: Int = 0) {
    var currentIndex by mutableIntStateOf(initialIndex.coerceAtLeast(0))
        internal set
}

@Composable
fun rememberFWheelPickerState(initialIndex: Int = 0): FWheelPickerState = remember { FWheelPickerState(initialIndex) }

/** What an item's content can read: the wheel's state. */
interface FWheelPickerContentScope {
    val state: FWheelPickerState
}

/**
 * A vertical wheel showing `unfocusedCount` items above and below the centred one; a fling snaps
 * to an item, and the centred index goes to [state]. [focus] is drawn over the centre row.
 */
@Composable
fun FVerticalWheelPicker(
    count: Int,
    state: FWheelPickerState = rememberFWheelPickerState(),
    modifier: Modifier = Modifier,
    itemHeight: Dp = 35.dp,
    unfocusedCount: Int = 2,
    focus: @Composable () -> Unit = {},
    content: @Composable FWheelPickerContentScope.(index: Int) -> Unit,
) {
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = state.currentIndex.coerceIn(0, (count - 1).coerceAtLeast(0)))
    val scope = remember(state) {
        object : FWheelPickerContentScope {
            override val state: FWheelPickerState = state
        }
    }
    LaunchedEffect(listState, count) {
        snapshotFlow {
            // The item whose top has passed less than half of its height is the centred one.
            val first = listState.firstVisibleItemIndex
            val offset = listState.firstVisibleItemScrollOffset
            val size = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0
            if (size > 0 && offset > size / 2) first + 1 else first
        }.collect { index ->
            if (count > 0) {
                state.currentIndex = index.coerceIn(0, count - 1)
            }
        }
    }
    Box(modifier = modifier.height(itemHeight * (unfocusedCount * 2 + 1))) {
        LazyColumn(
            state = listState,
            flingBehavior = rememberSnapFlingBehavior(listState),
            contentPadding = PaddingValues(vertical = itemHeight * unfocusedCount),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth(),
        ) {
            items(count) { index ->
                Box(modifier = Modifier.fillMaxWidth().height(itemHeight), contentAlignment = Alignment.Center) {
                    scope.content(index)
                }
            }
        }
        Box(modifier = Modifier.align(Alignment.Center).fillMaxWidth().height(itemHeight)) {
            focus()
        }
    }
}

/** The centre row's decoration: a divider of [dividerSize] in [dividerColor] along its top and bottom. */
@Composable
fun FWheelPickerFocusVertical(
    modifier: Modifier = Modifier,
    dividerSize: Dp = 1.dp,
    dividerColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.LightGray,
) {
    Box(modifier = modifier.fillMaxWidth().fillMaxHeight()) {
        Box(Modifier.align(Alignment.TopCenter).fillMaxWidth().height(dividerSize).background(dividerColor))
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(dividerSize).background(dividerColor))
    }
}
