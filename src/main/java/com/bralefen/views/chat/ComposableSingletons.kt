package com.bralefen.views.chat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletons {
    internal object ChatInlineTextContentKt {
        /**
         * Shared lambda built once. It ignores its String argument and fills the slot with an
         * empty Spacer.
         */
        val textContentLambda: @Composable (String) -> Unit = {
            Spacer(Modifier.fillMaxSize())
        }
    }
}
