package com.bralefen.me.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.bralefen.R

/** The small intro mark beside the title of the daily live data. */
@Composable
fun LiveDataIntroImage(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.live_data_intro),
        contentDescription = "",
        modifier = modifier.size(14.dp),
    )
}
