/*
 * Draws a centered, single-row strip of up to two translucent grey chips that summarize
 * verification status. The first chip appears when title or subtitle has content and shows an icon
 * plus one ellipsized line, with title taking priority over subtitle. The second chip appears only
 * when pics is non-empty and shows an icon, a fixed label, circular thumbnails from the pic field
 * of at most the first three entries, and a purple trailing text. Only the second chip reacts to
 * taps, by calling onClick. A 7dp gap is inserted between the chips only when both are shown.
 */
package com.bralefen.views.verify

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R
import com.bralefen.bean.AnchorSkillCertificationBean

/**
 * The defaults give the preview sample text and an empty list, so the preview renders only the
 * first chip; passing null or empty for both title and subtitle and an empty list renders nothing
 * inside the padded box.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Preview(showBackground = true)
@Composable
fun MiniCardVerify(
    title: String? = "优秀唱将",
    subtitle: String? = "认证：脱口秀频道 男神",
    pics: List<AnchorSkillCertificationBean> = emptyList(),
    onClick: () -> Unit = {
    },
) {
    // The box fills the width minus 12dp per side, and the inner row is explicitly centered, so
    // the chips sit in the middle even though the box's default alignment is TopStart.
    Box(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.align(Alignment.Center),
        ) {
            // Either string is enough to show this chip; for example, title null with a non-empty
            // subtitle still shows it, and the subtitle branch below supplies the text.
            if (!title.isNullOrEmpty() || !subtitle.isNullOrEmpty()) {
                // The background colour is ARGB with alpha 0x59 (89 of 255, about 35% opacity),
                // the same tint the second chip uses.
                Row(
                    modifier = Modifier
                        .background(
                            color = Color(0x59D8D8D8),
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 8.dp)
                        .padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_verify_friend),
                        contentDescription = "",
                        modifier = Modifier.size(13.dp),
                        contentScale = ContentScale.Fit,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // When both strings are set, only title is shown, with the fixed prefix;
                    // subtitle is shown as-is and only when title is empty, so the chip never
                    // holds two text lines.
                    if (!title.isNullOrEmpty()) {
                        Text(
                            text = "交友认证：$title",
                            color = Color(0xFF333333),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    } else if (!subtitle.isNullOrEmpty()) {
                        Text(
                            text = subtitle,
                            color = Color(0xFF333333),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
            // This combines the first chip's condition with the second chip's, so the gap never
            // appears before a lone second chip or after a lone first chip.
            if ((!title.isNullOrEmpty() || !subtitle.isNullOrEmpty())
                && pics.isNotEmpty()
            ) {
                Spacer(modifier = Modifier.width(7.dp))
            }
            if (pics.isNotEmpty()) {
                // remember keeps one interaction source across recompositions of this branch;
                // paired with indication = null below, taps trigger onClick without a ripple.
                val interactionSource = remember {
                    MutableInteractionSource()
                }
                // clickable comes after both padding modifiers, so the touch target is the inner
                // content area and excludes the 8dp/5dp horizontal and 2dp vertical padding, while
                // the background covers the full chip.
                Row(
                    modifier = Modifier
                        .background(
                            color = Color(0x59D8D8D8),
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(
                            start = 8.dp,
                            end = 5.dp
                        )
                        .padding(vertical = 2.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = onClick
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_verify_skill),
                        contentDescription = "",
                        modifier = Modifier.size(13.dp),
                        contentScale = ContentScale.Fit,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "技能认证：",
                        color = Color(0xFF333333),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Reading index 0 cannot go out of range here because this block runs only
                    // when pics is non-empty.
                    GlideImage(
                        model = pics[0].pic,
                        contentDescription = "",
                        modifier = Modifier
                            .size(15.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    // The second and third thumbnails are guarded by size checks, and later
                    // entries are ignored; for example, five entries give three thumbnails, each
                    // followed by a 2dp spacer before the trailing text.
                    if (pics.size >= 2) {
                        GlideImage(
                            model = pics[1].pic,
                            contentDescription = "",
                            modifier = Modifier
                                .size(15.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                    }
                    if (pics.size >= 3) {
                        GlideImage(
                            model = pics[2].pic,
                            contentDescription = "",
                            modifier = Modifier
                                .size(15.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                    }
                    // This text uses a purple colour instead of the dark grey used elsewhere and
                    // sits inside the clickable row, so tapping it also calls onClick.
                    Text(
                        text = " | 下单 >",
                        color = Color(0xFF885BEF),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
