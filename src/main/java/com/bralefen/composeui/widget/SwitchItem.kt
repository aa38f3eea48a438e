/*
 * Draws a switch as one of two drawables and reports the toggled value on tap. It keeps no state,
 * so the caller must pass the new value back through checked for the image to change.
 */
package com.bralefen.composeui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bralefen.composeui.R

@Composable
fun SwitchItem(
    checked: Boolean = false,
    onClick: (Boolean) -> Unit
) {
    // The whole 34dp-high box is the tap target, and the click passes the inverse of checked, so
    // checked = false yields onClick(true).
    Box(
        modifier = Modifier
            .wrapContentSize()
            .height(34.dp)
            .clickable(onClick = { onClick(!checked) })
    ) {
        // The 44x24dp image is pinned to the right end of the box and is picked from checked
        // alone.
        Image(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(44.dp)
                .height(24.dp),
            painter = painterResource(id = if (checked) R.drawable.switch_on else R.drawable.switch_off),
            contentDescription = "",
            contentScale = ContentScale.Fit
        )
    }
}
