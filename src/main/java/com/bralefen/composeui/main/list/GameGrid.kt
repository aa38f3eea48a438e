/*
 * Builds one grid tile: a column clipped to shapeTile, with a cover area on top and GridBottomInfo
 * below it. The cover Box stacks its children in drawing order, so each layer paints over the ones
 * before it. The layers are the Glide cover, an optional mask, a bottom shade image, the heat
 * label at the bottom end and then the location text. The heights of the cover and the shade both
 * follow from the tile width through fixed aspect ratios.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.composeui.main.list

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.R
import com.bralefen.composeui.main.list.component.CoverMusk
import com.bralefen.composeui.main.list.component.GridBottomInfo
import com.bralefen.composeui.main.list.component.LiveGridHeat
import com.bralefen.composeui.shapeTile

@Composable
fun GameGrid(
    cover:String?,
    heat:Long,
    liveTitle:String,
    gameName:String,
    gameIcon:String,
    modifier:Modifier=Modifier,
    @DrawableRes placeholderRes:Int=0,
    coverMusk:String="",
    muskColor:Int=0,
    fontFamily: FontFamily= FontFamily.Default,
    padding: String = "",
    typeface: FontFamily? = null){
    // The caller's modifier is applied before fillMaxWidth and clip, so any padding it adds falls
    // outside the clipped shape.
    Column(
        modifier
            .fillMaxWidth()
            .wrapContentSize()
            .clip(shapeTile),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Cover height is width / 1.53571428; for example, a 215dp-wide tile gets a 140dp cover.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.53571428f),contentAlignment = Alignment.Center) {
            // A loading image appears only when placeholderRes is positive, so the default 0 shows
            // none. No failure image is set, and a null cover is passed to Glide unchanged.
            GlideImage(
                cover,
                "",
                Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = if(placeholderRes>0)placeholder(placeholderRes) else null
            )
            // An empty coverMusk skips the mask entirely, and muskColor is then ignored.
            if (coverMusk.isNotEmpty()){
                CoverMusk(coverMusk, muskColor)
            }
            // Shade over the bottom of the cover behind the heat label
            Image(
                painter = painterResource(R.drawable.grid_bottom_shade),
                "",
                Modifier
                    .align(Alignment.BottomCenter,)
                    .fillMaxWidth()
                    .aspectRatio(2.8666666f),
                contentScale = ContentScale.Fit,
            )
            // The shade drawn above is width / 2.8666666 tall, so a 215dp tile gets a 75dp shade
            // over its 140dp cover. A non-null typeface overrides fontFamily for the heat text.
            LiveGridHeat(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 8.dp, bottom = 8.dp),heat,
                fontFamily = typeface ?: fontFamily,
            )
            // padding carries the room's location text, shown at the cover's top start.
            GridLocationText(padding)
        }
        // GridBottomInfo sits below the cover Box inside the same clipped column, so it shares the
        // tile's rounded shape.
        GridBottomInfo(
            liveTitle,
            gameName,
            gameIcon
        )
    }
}
