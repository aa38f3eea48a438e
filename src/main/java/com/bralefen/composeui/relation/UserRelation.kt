/*
 * Draws a fixed-height relation card in Compose. A gradient box holds a stretched background
 * drawable, then a centered row with a clickable entry group (icon, label, heart) that triggers
 * onClick, a divider, and one RelationAvatar per UserRelationItem, with a small decoration at the
 * right edge. RelationAvatar either loads the avatar through Glide into a bordered circle or shows
 * a "+" placeholder, and it can overlay a name tag at the bottom center. Item fields are mapped
 * straight onto avatar arguments, and avatar spacing tightens once the list reaches four entries.
 */
package com.bralefen.composeui.relation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.composeui.R
import com.bralefen.composeui.gradientColors
import com.bralefen.composeui.shapeSoft

/**
 * 展示头像：头像可以是网络图片，也可以是空的占位符，还可以在底部中心展示关系名字。
 *
 * @param avatar        头像
 * @param borderColor   头像边框颜色
 * @param tagColor      在底部中心展示关系名字的背景颜色
 * @param nameColor     关系名字颜色
 * @param modifier      组合式Modifier
 * @param relationName  关系名字，为空时不展示
 * @param isEmpty       是否展示空占位
 * @param bgColor       空占位的背景颜色
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun RelationAvatar(avatar: String,  
        borderColor: Color,  
        tagColor: Color,  
        nameColor: Color,  
        modifier: Modifier = Modifier,  
        relationName: String = "",  
        isEmpty: Boolean = false,  
        bgColor: Color = Color.Gray) {
    // The box is AvatarBoxSize tall but the circle is only AvatarSize (37dp vs 34dp). This leaves
    // 3dp under the circle, so the bottom-centered tag overlaps the circle's lower edge and sticks
    // out slightly below it.
    Box(modifier = modifier
        .width(AvatarSize)
        .height(AvatarBoxSize)) {
        // Both branches share one modifier, so the placeholder and the loaded image get the same
        // size, circular clip and thin border. The border comes after the clip, so it is drawn
        // within the clipped circle.
        val avatarModifier = Modifier
            .size(AvatarSize)
            .clip(CircleShape)
            .border(width = .5.dp, color = borderColor, shape = CircleShape)
        // When isEmpty is true, the avatar string is not used at all. The placeholder paints
        // bgColor inside the circle and draws the "+" in the border color.
        if (isEmpty) Box(modifier = avatarModifier.background(color = bgColor, shape = CircleShape)) {
            Text(
                text = "+",
                modifier = Modifier.align(alignment = Alignment.Center),
                color = borderColor,  fontSize = 14.sp)
        } else GlideImage(
            model = avatar,
            contentDescription = "",
            modifier = avatarModifier
        )
        // An empty relationName, which is the default, skips the tag entirely, so callers omit the
        // name to show a bare avatar.
        if (relationName.isNotEmpty())
            // Font padding is turned off so the 6sp text sits tightly inside its rounded tag
            // background, with only the 3dp horizontal padding around it.
            Text(
                text = relationName,
                modifier = Modifier
                    .align(alignment = Alignment.BottomCenter)
                    .background(color = tagColor, shape = shapeSoft)
                    .padding(horizontal = 3.dp),
                color = nameColor,
                fontSize = 6.sp,
                textAlign = TextAlign.Center,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
    }
}
/**
 * 用户关系卡片：关系墙入口和关系列表
 *
 * @param avatarCpLeft
 * @param cpLeftBorderColor
 * @param avatarCpRight
 * @param cpRightBorderColor
 * @param cpIcon
 * @param cpName
 * @param cpNameColor
 * @param cpBgColor
 * @param relationItems 列表项目
 * @param modifier Composent Modifier
 * @param extraColorA
 * @param extraColorB
 * @param onClick 点击回调
 */
@Composable
fun UserRelationCard(avatarCpLeft: String, cpLeftBorderColor: Color,  
                     avatarCpRight: String, cpRightBorderColor: Color,  
                     cpIcon: String, cpName: String, cpNameColor: Color,  
                     cpBgColor: Color, relationItems: List<UserRelationItem>,  
                     modifier: Modifier = Modifier, extraColorA: Color = Color.Gray,  
                     extraColorB: Color = Color.Gray, onClick: () -> Unit = {}) {
    // The gradient is painted in shapeSoft first. The full-size background drawable and the
    // content row are then drawn on top of it in declaration order.
    Box(modifier = modifier
        .fillMaxWidth()
        .height(CardHeight)
        .background(
            brush = Brush.linearGradient(gradientColors),
            shapeSoft
        )) {
        //背景
        Image(painter = painterResource(id = R.drawable.cardBackground),
            contentDescription = "", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
        //The card content
        Row(modifier = Modifier
            .align(alignment = Alignment.Center)
            .padding(end = 12.dp)
            .wrapContentWidth()
            .wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {
            // The icon, the label and the heart each carry their own clickable that calls the same
            // onClick. Tapping any of them has the same effect, while the divider and the avatars
            // stay inert.
            Image(
                painter = painterResource(id = R.drawable.relationIcon),
                contentDescription = "",
                modifier = Modifier
                    .width(43.dp)
                    .height(33.dp)
                    .clickable { onClick.invoke() },
                contentScale = ContentScale.Crop)
            Text(
                text = "关系墙",
                modifier = Modifier
                    .padding(start = 2.dp)
                    .clickable { onClick.invoke() },
                color = Color(0xFFFF389B),
                fontSize = 12.sp)
            Image(
                painter = painterResource(id = R.drawable.heartIcon),
                contentDescription = "",
                modifier = Modifier
                    .width(12.dp)
                    .height(13.dp)
                    .padding(start = 2.dp, top = 2.dp).clickable { onClick.invoke() },
                contentScale = ContentScale.Crop)
            // The 1dp by 20dp divider separates the entry group from the avatar list, with 5dp
            // before it and 8dp after it.
            Divider(
                modifier = Modifier
                    .padding(start = 5.dp, end = 8.dp)
                    .height(20.dp)
                    .width(1.dp),
                color = Color(0xFFFFBCDD))
            // Spacing depends only on the count: three items give 10dp of end padding after each
            // avatar, and four or more give 6dp. The padding is also added after the last avatar.
            val size = relationItems.size
            val padding = if (size >= 4) 6.dp else 10.dp
            relationItems.forEach {
                // A null avatar becomes an empty string before reaching the avatar composable. The
                // tag background reuses the item's border color, and every name is drawn in light
                // gray.
                RelationAvatar(
                    avatar = it.avatar ?: "",
                    borderColor = it.borderColor,
                    tagColor = it.borderColor,
                    nameColor = Color.LightGray,
                    modifier = Modifier.padding(end = padding),
                    relationName = it.relationName,
                    isEmpty = it.isEmpty,
                    bgColor = it.bgColor
                )
            }
        }
//右侧装饰
        Image(
            painter = painterResource(id = R.drawable.cornerDecor),
            contentDescription = "",
            modifier = Modifier
                .align(alignment = Alignment.CenterEnd)
                .padding(end = 5.dp)
                .size(16.dp),
            contentScale = ContentScale.FillWidth)
    }
}
/**
 * The circle diameter used by each avatar and its clip and border.
 */
private val AvatarSize = 34.dp
/**
 * The avatar's outer box height, 3dp more than the circle, which makes room for the tag.
 */
private val AvatarBoxSize = 37.dp
/**
 * The card height, which fits the 37dp avatar box with room above and below.
 */
private val CardHeight = 46.dp
