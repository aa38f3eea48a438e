/*
 * Lays out each ValueDesc as a full-width row: the desc on the left in secondaryVariant, and the
 * value on the right in bold tertiary. A gap of the given spacing separates consecutive rows.
 */
package com.bralefen.me.fragment.anchorcenter

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import com.bralefen.bean.ValueDesc
import com.bralefen.composeui.secondaryVariant
import com.bralefen.composeui.tertiary

/**
 * The caller's modifier goes on every row rather than on a wrapping container, so the rows and
 * spacers are emitted straight into the calling layout.
 */
@Composable
fun ValueDescRows(
    valueDescList: List<ValueDesc>,
    modifier: Modifier = Modifier,
    spacing: Dp = 16.dp
) {
    // An empty list emits nothing at all.
    valueDescList.forEachIndexed { index, it ->
        Row(
            modifier = modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = it.desc,
                color = secondaryVariant,
                fontSize = 12.sp
            )
            // The weighted spacer takes all leftover width, which pushes the value to the right
            // edge of the row.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = it.value,
                color = tertiary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Gap between rows, left out after the last one
        if (index != valueDescList.size - 1) {
            Spacer(modifier = Modifier.height(spacing))
        }
    }
}
