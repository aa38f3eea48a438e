/*
 * Keeps a single composable lambda inside a private object that draws a white, bold, 18sp text
 * label in a RowScope, so the same lambda instance can be reused as button content.
 */
package com.bralefen.composeui.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private object SmsVerificationUISingletons {
    val verifyButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "立即验证",
            style = TextStyle(
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
