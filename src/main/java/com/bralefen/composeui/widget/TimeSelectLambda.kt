package com.bralefen.composeui.widget

import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.sd.lib.compose.wheel_picker.FWheelPickerDefaultKt

/**
 * A stateless singleton, so one instance serves every composition of this content.
 */
object TimeSelectLambda : Function2<Composer, Int, Unit> {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    fun Content(composer: Composer, changed: Int) {
        // Nothing changed and the composer allows skipping: reuse the previous result
        if ((changed and 3) == 2 && composer.b()) {
            composer.k()
        } else {
            val backgroundColor = Color.b.e()
            FWheelPickerDefaultKt.e(null, Dp.g(2f), backgroundColor, composer, 432, 1)
        }
    }

    /**
     * This only forwards, so Content is the single place that renders.
     */
    override fun invoke(composer: Composer, changed: Int) {
        Content(composer, changed)
    }
}
