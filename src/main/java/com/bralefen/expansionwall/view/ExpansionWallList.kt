/*
 * Renders one card of a scrollable wall of user entries with Jetpack Compose: an avatar with an
 * optional frame, the nickname and gender icon, status chips, a description with tags, and action
 * icons on the right. ExpansionWallList builds the card, and TagItem draws each tag chip inside
 * it. The card's height comes from a remembered line count that the description Text writes back
 * after layout, so a change in wrapping triggers one more composition at the new height. isCompact
 * switches between two layouts: compact hides the status chips and shows more, publish and edit
 * icons, while the full layout shows a declare button. Every tap is forwarded to the supplied
 * ItemViewClickListener.
 */
package com.bralefen.expansionwall.view

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R
import com.bralefen.composeui.hjTheme
import com.bralefen.expansionwall.interfaces.ItemViewClickListener

/**
 * Parameters are plain display values; tags, badgeText and description default to empty values,
 * and the image parameters are loaded by Glide from whatever model string is given. index
 * identifies this card to onDeclareClick, while roomId and roomPos go to onRoomClick.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ExpansionWallList(
    avatar: String, borderBg: String, nick: String,
    gender: String, isOnline: Boolean, sameCity: String,
    avatarFrame: String, isCompact: Boolean = false, badgeText: String? = "",
    description: String? = "", typeIcon: String,
    roomId: Int?, roomPos: Int?, index: Int,
    tags: List<String>? = ArrayList(), isDisabled: Boolean = false,
    listener: ItemViewClickListener
) {
    hjTheme {
        // Holds the description's rendered line count; it starts at 1 so the first composition
        // reserves one description line before the Text has been measured.
        val lineCount = remember {
            mutableStateOf(1)
        }
        // Height in dp is a base plus 20 per description line: in compact mode the base is 80 with
        // tags and 60 without, otherwise 100 and 80. For example, a full card with tags whose
        // description wraps to 3 lines gets 100 + 3 * 20 = 160dp.
        val height = if (isCompact) {
            if (tags!!.isNotEmpty()) {
                (80 + lineCount.value * 20)
            } else {
                (60 + lineCount.value * 20)
            }
        } else {
            if (tags!!.isNotEmpty()) {
                (100 + lineCount.value * 20)
            } else {
                (80 + lineCount.value * 20)
            }
        }

        // Children of this Box are stacked in declaration order, so the border image is painted
        // first as a background and later elements draw over it; the white background uses a
        // larger 32dp radius on the top-start corner.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(height.dp)
            .background(
                Color.White, shape = RoundedCornerShape(
                    topStart = 32.dp, topEnd = 8.dp,
                    bottomEnd = 8.dp, bottomStart = 8.dp
                )
            ),
            contentAlignment = Alignment.TopStart) {
            // An empty borderBg skips the stretched background image and leaves only the white
            // rounded shape.
            if (borderBg.isNotEmpty()) {
                GlideImage(model = borderBg, contentDescription = "", modifier = Modifier
                    .fillMaxSize(), contentScale = ContentScale.FillBounds)
            }
            // The type icon is anchored at the vertical centre of the right edge and scaled to
            // fill its height.
            GlideImage(
                model = typeIcon, contentDescription = "",
                modifier = Modifier
                    .width(92.dp)
                    .height(120.dp)
                    .align(Alignment.CenterEnd),
                contentScale = ContentScale.FillHeight
            )
            // The 64dp avatar area is the tap target for onRoomClick; a null roomPos is sent as 0,
            // while roomId is passed through unchanged, null included.
            Box(modifier = Modifier
                .padding(start = 4.dp, top = 2.dp)
                .size(64.dp)
                .clickable {
                    listener.onRoomClick(roomId, roomPos ?: 0)
                }, contentAlignment = Alignment.Center) {
                // The avatar is cropped to a 48dp circle centred in the 64dp area, leaving an 8dp
                // margin on each side for the frame drawn over it.
                GlideImage(model = avatar, contentDescription = "",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(
                            RoundedCornerShape(50.dp)
                        ), contentScale = ContentScale.Crop)
                // The frame fills the whole 64dp box and is drawn after the avatar so it sits on
                // top; it is loaded only when avatarFrame is non-empty.
                if (!TextUtils.isEmpty(avatarFrame)) {
                    GlideImage(model = avatarFrame,
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(
                                RoundedCornerShape(50.dp)
                            ),
                        contentScale = ContentScale.Crop)
                }
            }

            // The name row starts 72dp from the left, just past the 4dp inset plus the 64dp avatar
            // area, and the chip row and description below reuse the same start inset.
            Row(modifier = Modifier
                .padding(start = 72.dp, top = 10.dp)
                .height(20.dp),
                verticalAlignment = Alignment.CenterVertically,

                horizontalArrangement = Arrangement.Start
            ) {
                // Names wider than 170dp are cut to one line with an ellipsis, so the gender icon
                // still appears right after the name.
                Text(text = nick, modifier = Modifier.widthIn(max = 170.dp),
                    color = Color(0xFF333333),
                    fontSize = 14.sp, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Start,
                    maxLines = 1)
                // Only the exact codes "F" and "M" map to an icon; any other value, including an
                // empty string, yields null and no icon is drawn.
                val genderRes = when (gender) {
                    "F" -> R.drawable.icon_gender_female
                    "M" -> R.drawable.icon_gender_male
                    else -> null
                }

                if (genderRes != null) {
                    Image(
                        painter = painterResource(id = genderRes), contentDescription = "",
                        modifier = Modifier
                            .padding(start = 4.dp, top = 1.dp)
                            .size(14.dp)
                    )
                }
            }
            //region 标签
            if (!isCompact) {
                // Status chips appear only in the full layout; each of the three chips is optional
                // and is shown only when its source value is present.
                Row(Modifier.padding(start = 72.dp, top = 34.dp),
                    verticalAlignment = Alignment.Top,

                    horizontalArrangement = Arrangement.Start) {
                    // A fixed green label chip, shown only when isOnline is true.
                    if (isOnline) {
                        Box(modifier = Modifier
                            .height(16.dp)
                            .border(1.dp, Color(0x4D38E79A), RoundedCornerShape(4.dp)),
                            contentAlignment = Alignment.TopStart) {
                            Text("在线", Modifier
                                .padding(horizontal = 4.dp)
                                .align(Alignment.Center),
                                Color(0xFF1FD183),
                                fontSize = 10.sp, textAlign = TextAlign.Center)
                        }
                    }
                    // The city chip gets a 6dp gap only when the online chip precedes it, so the
                    // first visible chip starts flush at 72dp.
                    if (!TextUtils.isEmpty(sameCity)) {
                        Box(modifier = Modifier
                            .padding(start = if (isOnline) 6.dp else 0.dp)
                            .height(16.dp)
                            .border(1.dp, Color(0x4D1EBFFF), RoundedCornerShape(4.dp)),
                            contentAlignment = Alignment.TopStart) {
                            Text(text = sameCity, modifier = Modifier
                                .padding(horizontal = 4.dp)
                                .align(Alignment.Center),
                                color = Color(0xFF1EBFFF),
                                fontSize = 10.sp, textAlign = TextAlign.Center)
                        }
                    }
                    // The badge chip adds its 6dp gap when either earlier chip is shown.
                    // TextUtils.isEmpty treats null as empty, so the non-null assertion inside is
                    // reached only with a non-empty badgeText.
                    if (!TextUtils.isEmpty(badgeText)) {
                        Box(modifier = Modifier
                            .padding(start = if (!isOnline && TextUtils.isEmpty(sameCity)) 0.dp else 6.dp)
                            .height(16.dp)
                            .border(1.dp, Color(0x4DFF62C5), RoundedCornerShape(4.dp)),
                            contentAlignment = Alignment.TopStart) {
                            Text(text = badgeText!!, modifier = Modifier
                                .padding(horizontal = 4.dp)
                                .align(Alignment.Center),
                                Color(0xFFFF61C5),
                                fontSize = 10.sp)
                        }
                    }
                }
            }
            //endregion
            //region 宣言区
            val descriptionTop = (if (isCompact) 38 else 58).dp
            // The description block starts at 38dp in compact mode and at 58dp otherwise, because
            // compact cards have no chip row between the name and the description. The 20dp end
            // padding plus the text's own 65dp keep the text away from the right-hand edge.
            Box(
                modifier = Modifier
                    .padding(start = 72.dp, top = descriptionTop, end = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The icon and the Column are both placed at the Box's top-start corner, so they
                // overlap; the text is offset only by its own 8dp top padding.
                Image(
                    painter = painterResource(id = R.drawable.icon_declaration), contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
                //拿到宣言去截取
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,

                    horizontalAlignment = Alignment.Start
                ) {
                    // No maxLines is set, so onTextLayout reports every wrapped line, and writing
                    // that count into lineCount makes the card grow 20dp per extra line. The new
                    // height changes only the vertical constraints, so the width and therefore the
                    // line count stay the same on the next pass, and the update settles.
                    Text(
                        modifier = Modifier.padding(top = 8.dp, end = 65.dp),
                        text = description!!, fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF666666),
                        onTextLayout = {
                            lineCount.value = it.lineCount
                        }
                    )
                    // Tags scroll horizontally, and each item is keyed by its position, so
                    // repeated tag strings still get distinct keys. An empty list renders an empty
                    // row, and the height formula then uses the smaller base.
                    LazyRow(Modifier.padding(top = 6.dp)) {
                        tags!!.forEachIndexed { i, tag ->
                            item(key = i) {
                                TagItem(desc = tag, isCompact)
                            }
                        }
                    }
                }
            }
            // Compact cards show three 16dp action icons at the top-right, spaced by 12dp end
            // padding on the first two, and each forwards to its own listener callback.
            if (isCompact) {
                Row (modifier = Modifier
                    .padding(top = 10.dp, end = 10.dp)
                    .wrapContentSize()
                    .align(Alignment.TopEnd),

                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(painter = painterResource(id = R.drawable.icon_more),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .size(16.dp)
                            .clickable {
                                listener.onMoreClick()
                            })
                    Image(painter = painterResource(id = R.drawable.icon_publish),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .size(16.dp)
                            .clickable {
                                listener.onPublishClick()
                            })
                    Image(painter = painterResource(id = R.drawable.icon_edit),
                        contentDescription = "",
                        modifier = Modifier
                            .size(16.dp)
                            .clickable {
                                listener.onEditClick()
                            })
                }
            } else {
                // The full layout shows one declare button at the top-right. When isDisabled is
                // true, the button is faded to 20% opacity, and its click is still received but
                // not forwarded, so onDeclareClick never fires for a disabled card.
                Image(
                    painter = painterResource(id = R.drawable.icon_declare_button),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(top = 6.dp, end = 4.dp)
                        .align(Alignment.TopEnd)
                        .width(84.dp)
                        .height(40.dp)
                        .alpha(if (isDisabled) 0.2f else 1f)
                        .clickable {
                            if (!isDisabled) {
                                listener.onDeclareClick(index)
                            }
                        })
            }

            //endregion
        }
    }
}

/**
 * Draws one tag as a pink rounded chip 22dp high; its 6dp end padding provides the gap between
 * neighbouring chips in the LazyRow.
 */
@Composable
fun TagItem(desc: String, isCompact: Boolean) {
    Box(
        modifier = Modifier
            .padding(end = 6.dp)
            .height(22.dp)
            .background(Color(0xFFFEEBF1), RoundedCornerShape(4.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The label is centred in the chip with 4dp of horizontal padding on each side.
        Text(
            text = desc, modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 4.dp)
                .clickable {
                },
            color = Color(0xFFFF2398),
            fontSize = 10.sp
        )
    }

}
