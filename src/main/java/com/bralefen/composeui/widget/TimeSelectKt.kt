package com.bralefen.composeui.widget

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaKt

object TimeSelectKt {
    /**
     * The cast is unchecked, so the wrapped lambda must stay a Function2 of Composer and Int.
     */
    @Suppress("UNCHECKED_CAST")
    var composableLambda: Function2<Composer, Int, Unit> =
        ComposableLambdaKt.c(1264819054, false, TimeSelectLambda) as Function2<Composer, Int, Unit>
}
