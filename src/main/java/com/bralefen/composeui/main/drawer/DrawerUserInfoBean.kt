/*
 * Defines the user info data holder and draws the drawer's header line from plain strings. A
 * circular avatar and a one-line bold nickname together call onUserClick, and a member badge
 * pinned to the right end calls onMemberClick. Glide loads both images from the given model
 * strings inside a Box exactly one avatar tall.
 */
package com.bralefen.composeui.main.drawer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.composeui.primary

/**
 * @param avatar 用户头像
 * @param name 用户昵称
 * @param memberPic 会员图标
 */
data class DrawerUserInfoBean(
    val avatar: String,
    val name: String,
    val memberPic: String,
)

/**
 * Shared by the Box height and the avatar size, so the header is exactly as tall as the avatar.
 */
private val avatarSize = 32.dp

/**
 * GlideImage is marked experimental in Glide's Compose integration, so its use must be opted into.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun DrawerUserInfo(
    avatar: String,
    name: String,
    memberPic: String,
    onMemberClick: () -> Unit,
    onUserClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(avatarSize),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.clickable(onClick = { onUserClick() }),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            GlideImage(
                model = avatar,
                contentDescription = "",
                modifier = Modifier
                    .size(avatarSize)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
            // fillMaxWidth makes the name take all the width left after the avatar, so long names
            // are cut to one line with an ellipsis instead of wrapping.
            Text(
                text = name,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .fillMaxWidth(),
                color = primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                softWrap = false,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Drawn after the Row in the same Box, so this 120 by 26 dp badge sits on top of the right
        // end of the name row.
        GlideImage(
            model = memberPic,
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .height(26.dp)
                .width(120.dp)
                .clickable {
                    onMemberClick()
                },
        )
    }
}
