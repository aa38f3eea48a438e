// Compose 1.7 marks the IndicationInstance API as an error-level deprecation; it still works for
// indications that are not node factories.
@file:Suppress("DEPRECATION_ERROR")

package com.bralefen.composeui

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

// Indication that draws only the content, without any press feedback.
internal object NoIndication : Indication {
    @Composable
    override fun rememberUpdatedInstance(interactionSource: InteractionSource): IndicationInstance {
        // Stateless, so one instance serves every interactionSource.
        return NoIndicationInstance
    }

    private object NoIndicationInstance : IndicationInstance {
        override fun ContentDrawScope.drawIndication() {
            // Omitting this call would leave the clicked element undrawn.
            drawContent()
        }
    }
}
