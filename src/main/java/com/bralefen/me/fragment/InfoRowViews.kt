package com.bralefen.me.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.R
import com.bralefen.ranklist.bean.RankGiftDataBean

/** The icon of a me-page info row; every tag shows the one placeholder icon. */
fun getIconForTag(tag: String): Int = R.drawable.me_info_tag_icon

/** A me-page info row: the tag's icon, then the name over the subtitle. */
@Composable
fun BaseInfoView(name: String, subtitle: String, iconRes: Int, iconDescription: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(iconRes), contentDescription = iconDescription, modifier = Modifier.size(40.dp))
        Column(modifier = Modifier.padding(start = 10.dp)) {
            Text(text = name, color = Color(0xFF333333), fontSize = 16.sp)
            Text(text = subtitle, color = Color(0xFF999999), fontSize = 12.sp)
        }
    }
}

/**
 * The gift rank row of the me page, shown only when [show]: the title and subtitle, then the
 * givers' names in rank order (a hidden giver as "神秘人").
 */
@Composable
fun CoinView(show: Boolean, title: String, subtitle: String, iconDescription: String, data: RankGiftDataBean) {
    if (!show) return
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(text = title, color = Color(0xFF333333), fontSize = 16.sp)
        Text(text = subtitle, color = Color(0xFF999999), fontSize = 12.sp)
        val names = data.rank.orEmpty().map { if (it.is_hide == 1) "神秘人" else it.user?.nickname ?: it.uid ?: "" }
        if (names.isNotEmpty()) {
            Text(text = names.joinToString("  "), color = Color(0xFF666666), fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp))
        }
    }
}
