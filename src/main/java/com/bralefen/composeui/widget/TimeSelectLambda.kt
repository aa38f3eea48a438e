/*
 * Wraps the wheel picker's focus row as a plain function of a Composer and change flags, so
 * callers can invoke it directly. invoke forwards to Content, which either skips to the end of the
 * group or draws focus.
 */
package com.bralefen.composeui.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sd.lib.compose.wheel_picker.FWheelPickerFocusVertical

object TimeSelectLambda : Function2<Composer, Int, Unit> {
    /** The wheel's centre row: white dividers of 2dp. */
    private val focus: @Composable () -> Unit = { FWheelPickerFocusVertical(dividerSize = 2.dp, dividerColor = Color.White) }

    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    fun Content(composer: Composer, changed: Int) {
        // Nothing changed and the composer allows skipping: reuse the previous result
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Passing 0 as the change flags gives the focus content no skip hint from here.
            @Suppress("UNCHECKED_CAST")
            (focus as Function2<Composer, Int, Unit>).invoke(composer, 0)
        }
    }

    override fun invoke(composer: Composer, changed: Int) {
        Content(composer, changed)
    }
}
