/*
 * Draws a full-width, 50dp-tall pill button filled with a horizontal two-colour gradient, with the
 * text centred in bold white.
 */
package com.bralefen.live.prepare.composeui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun ButtonView(modifier : Modifier,text:String) {
    // Stops at 0.0 and 1.0 pin the two colours to the left and right edges.
    val colorStops = arrayOf(
        0.0f to Color(0xFFFF2398),
        1.0f to Color(0xFFFF962A)
    )
    val gradientBg = Brush.horizontalGradient(*colorStops)

    // The caller's modifier is applied before the size and background; a 50dp corner radius on a
    // 50dp-tall box rounds both ends into semicircles.
    Box(
        modifier = modifier
            .fillMaxWidth().
            height(50.dp)
            .background(gradientBg, RoundedCornerShape(50.dp))
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}
