/*
 * Shows the values of showTimeSelect in a vertical wheel on a white box, starting at initialIndex,
 * and passes the selected value out as a string. An Int below 10 gets a leading zero both where it
 * is drawn and where it is reported, while other values are turned into text as they are. The
 * selected value is read from the picker state while item rows are composed, so the callback runs
 * as items compose.
 */
package com.bralefen.composeui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sd.lib.compose.wheel_picker.FVerticalWheelPicker
import com.sd.lib.compose.wheel_picker.rememberFWheelPickerState

@Composable
fun TimeSelect(
    showTimeSelect: List<Any>,
    initialIndex: Int,
    modifier: Modifier = Modifier,
    onSelectNum: (String) -> Unit
) {
        Box(
            modifier = modifier
                .background(Color.White)
        ) {
            val wheelPickerState = rememberFWheelPickerState(initialIndex)
            FVerticalWheelPicker(
                count = showTimeSelect.size,
                state = wheelPickerState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .width(100.dp),
                // 不显示选中区域的装饰
                focus = {},
            ) { index ->
                val num = showTimeSelect[index]
                // Only Int values under 10 are padded: 5 shows as "05", 12 as "12", and a String
                // passes through unchanged; a negative Int also counts as under 10, so -3 shows as
                // "0-3".
                val showNum = if(num is Int && num<10) "0$num" else num
                Text(
                    text = "$showNum",
                    fontSize = 14.sp,
                    fontWeight = if (state.currentIndex == index) FontWeight.Bold else FontWeight.Normal,
                )
                // Keeps the lookup inside the list, so an index outside 0 until size, such as any
                // index on an empty list, sends no callback.
                if(wheelPickerState.currentIndex in 0 until showTimeSelect.size) {
                    val selectNum = showTimeSelect[wheelPickerState.currentIndex]
                    // Uses the same padding rule as the drawn text, so the reported string matches
                    // what the wheel shows for that value.
                    val showSelectNum = if(selectNum is Int && selectNum<10) "0${selectNum}" else selectNum
                    onSelectNum("$showSelectNum")
                }
            }
        }
}

/**
 * The wheel's focus content (TimeSelectLambda) as one shared lambda of Composer and Int; it stood
 * in a second TimeSelectKt wrapped by the compiler's composable-lambda call, which adds nothing here.
 */
var composableLambda: Function2<Composer, Int, Unit> = TimeSelectLambda
