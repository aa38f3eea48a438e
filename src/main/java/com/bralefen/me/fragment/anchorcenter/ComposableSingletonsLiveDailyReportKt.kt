/*
 * Holds one shared composable lambda, built once, that draws a small grey hint line about traffic
 * sources for use as an item in a lazy list.
 */
package com.bralefen.me.fragment.anchorcenter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.bralefen.composeui.secondaryVariant

object ComposableSingletonsLiveDailyReportKt {
    @JvmField
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "椒儿提示：流量来源小于1%会自动隐藏哦，其他流量包含分享、 push 通知、更多直播进入。如果在非认证频道开播也会计算到 “其他”当中。",
            color = secondaryVariant,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
        )
    }
}
