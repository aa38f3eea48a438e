/*
 * Builds the Compose InlineTextContent badges that sit inside chat text for one user described by
 * an AuchorBean, such as relation logo, title tag, uid, location, verification icon, guard,
 * knight, level, member nameplate, fans group, nickname background and role icon. Most builders
 * check fields on the bean, or on app-wide state like ProomStateGetter and VipMemberManager, and
 * return null when their badge should not appear. Otherwise they return a Placeholder sized in dp
 * through dpToFontScaledSp, plus a composable that stacks an image with an optional text label.
 * Images come from a LiveSpanBitmapCache bitmap when one is available, from Glide by URL when not,
 * or from local drawables drawn through DrawableImage and BitmapImage. Some badge widths are
 * measured from their text with measureTextWidthDp.
 */
@file:OptIn(ExperimentalGlideComposeApi::class)

package com.bralefen.views.chat

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.widget.ImageView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.engine.glide.GlideApp
import com.engine.imageloader.LiveSpanBitmapCache
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.KnightBean
import com.bralefen.bean.UserLevelConfigType
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.livespan.R
import com.bralefen.livespan.spankind.communication.XiaotuUserTagResHelper
import com.bralefen.bean.UserIntimacyCache
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.proom.ProomStateGetter
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.nicenumber.From
import com.bralefen.views.nicenumber.UidCompose
import com.bralefen.utils.BitmapUtils
import com.bralefen.vip.VipMemberManager

// 将封装的内容放入InlineTextContent

/**
 * 友邻logo
 */
fun relationIconContent(
    context: Context,
    auchorBean: AuchorBean,
): InlineTextContent? {
    "relationIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // 如果是神秘在线，不处理
    if (auchorBean.isMysteryOnline()) {
        // A mystery-online user gets no relation badge at all.
        return null
    }
    // 获取拿到友邻的logo
    val relationLogo = auchorBean.relation_info ?: return null
    // The logo URL may be null. The name is turned into an empty string when missing, so the check
    // below rejects both a null name and an empty name.
    val getRelationLogoStr: String? = relationLogo.relationLogo
    val getRelationNameStr: String = relationLogo.relationName ?: ""
    // 如果友邻的logo或有效字段为空，不处理
    if (getRelationLogoStr?.isEmpty() == true) {
        return null
    }
    // getRelationNameStr is never null because of the elvis fallback above, so this is effectively
    // a plain empty check.
    if (getRelationNameStr?.isEmpty() == true) {
        return null
    }
    "relationIconContent() relationLogo : $getRelationLogoStr relationName : $getRelationNameStr"

    // The badge is built only from a bitmap that the cache returns now. If the cache returns null,
    // there is no relation badge for this call, and no Glide fallback is used as in the guard and
    // knight builders.
    val getOrDownloadSpannableBitmap =
        LiveSpanBitmapCache.getOrDownloadSpannableBitmap(getRelationLogoStr) ?: return null

    // 创建InlineTextContent
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = 74.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // The Box stacks its children in order, so the logo bitmap is drawn first and the name is
        // drawn over it.
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // FillBounds stretches the bitmap to exactly the 74x15 placeholder and ignores its
            // aspect ratio.
            Image(
                painter = BitmapPainter(getOrDownloadSpannableBitmap.asImageBitmap()),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )
            // The padding keeps the name off the left 18dp and right 11dp of the logo. The name is
            // centred in the remaining 74 - 18 - 11 = 45dp.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 18.dp, end = 11.dp),
            ) {
                // The name is not measured, so a long name must fit inside the 45dp centre area of
                // the fixed-width placeholder.
                Text(
                    text = getRelationNameStr,
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = Color.White,
                    fontSize = 10.dpAsSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
    // The caller owns the returned content and usually registers it under a key in the inline
    // content map of an annotated string.
    return inlineTextContent
}

/**
 * 铭牌
 */
fun titleTagIconContent(
    context: Context,
    auchorBean: AuchorBean,
): InlineTextContent? {
    "titleTagIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // Without a title card there is no badge.
    val titleCardBean = auchorBean.getTitleCardBean() ?: return null
    val url = titleCardBean.url
    "titleTagIconContent() url : $url"
    // A title badge needs an image URL. The text is optional.
    if (StringUtilsLite.isEmpty(url)) {
        return null
    }
    // The text may be null. It is checked before it is drawn.
    val text = titleCardBean.text
    "titleTagIconContent() text : $text"
    // The placeholder has a fixed size of 60x15 whatever the text length, so longer text is
    // clipped or wraps inside the badge.
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = 60.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // The image is drawn first and the text is layered on top of it.
        Box(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // Glide loads the URL asynchronously. Crop fills the whole 60x15 area, so the edges of
            // an image with a different aspect ratio are cut off.
            GlideImage(
                model = url,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // TextUtils.isEmpty is true for null, so the non-null assertion on the next line
            // cannot fail when this branch runs.
            if (!TextUtils.isEmpty(text)) {
                // The text starts 20dp in, which leaves the left part of the image uncovered.
                Text(
                    text = text!!,
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .fillMaxHeight()
                        .align(Alignment.Center),
                    color = Color(0xFFFFDEA5),
                    fontSize = 9.dpAsSp(),
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
    // The same content object is returned to the caller and is composed whenever the inline
    // placeholder is laid out.
    return inlineTextContent
}

/**
 * 展示uid
 */
fun uidIconContent(auchorBean: AuchorBean): InlineTextContent? {
    // 如果是神秘在线，不处理
    if (auchorBean.isMysteryOnline()) {
        // Mystery-online users never show their uid.
        return null
    }
    // 获取拿到uid
    val displayUid = auchorBean.getDisplayUid()
    "uidIconContent() displayUid : $displayUid"
    // uid为空，不处理
    if (displayUid!!.isEmpty()) {
        // getDisplayUid must not return null here, because the non-null assertion above would
        // throw before this check.
        return null
    }
    // 获取展示用的参数
    val displayInfo = auchorBean.display_uid_info ?: return null
    "uidIconContent() displayInfo : ${JSONUtils.toJson(displayInfo)}"
    // 创建InlineTextContent
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = displayInfo.getDisplay_uid_level_image_width().dpToFontScaledSp(),
            height = displayInfo.getDisplay_uid_level_image_height().dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) { // 这里定义内容，Modifier来控制尺寸
        // Every nullable display field is passed as an empty string when missing. The trailing
        // lambda is left empty.
        UidCompose(
            from = From.DanMu,
            accountId = auchorBean.uid,
            uid = displayUid,
            upgradeJson = displayInfo.getDisplay_uid_level_id_icon() ?: "",
            levelData = displayInfo.getDisplay_uid_level_image() ?: "",
            levelColor = displayInfo.getDisplay_uid_color() ?: "",
            mode = displayInfo.getDisplay_type(),
            width = displayInfo.getDisplay_uid_level_image_width(),
            height = displayInfo.getDisplay_uid_level_image_height(),
            tagCharLength = displayInfo.getDefault_len(),
        ) {}
    }
    // The result exists only when the uid is non-empty and the display info is present.
    return inlineTextContent
}

/**
 * 用户位置
 */
fun userLocationContent(
    context: Context,
    userLocation: String?,
): InlineTextContent? {
    "userLocationContent() userLocation : $userLocation"
    if (userLocation.isNullOrEmpty()) {
        // Both null and an empty string give no location badge.
        return null
    }
    // The same font size is used both to measure the width and to draw the text, which keeps the
    // placeholder matched to the label.
    val fontSize = 12
    // The width is the measured text width plus 8dp, which covers the 4dp horizontal padding on
    // each side. For example, text measured at 30dp gives a 38dp placeholder.
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = (context.measureTextWidthDp(fontSize, userLocation) + 8).dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // Alpha 0x66 is 102/255, about 40%, so the background is a translucent dark pill behind
        // the white text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = Color(0x66000000),
                    shape = RoundedCornerShape(11.5f.dp)
                )
                .padding(horizontal = 4.dp),
        ) {
            // The text is centred inside the padded box, so the 4dp padding on each side balances
            // the extra 8dp of width.
            Text(
                text = userLocation,
                modifier = Modifier
                    .align(Alignment.Center),
                color = Color.White,
                fontSize = fontSize.dpAsSp(),
                fontWeight = FontWeight.Bold,
            )
        }
    }
    // The caller gets a badge whose width follows the location string, unlike the fixed-width
    // badges in this file.
    return inlineTextContent
}

/**
 * In this file this tag is used only by the LogManagerLite calls in memberContent.
 */
private const val TAG = "ChatViewContent"


/**
 * Shows a local tag image only for users whose appname matches a fixed value, and only once
 * XiaotuUserTagResHelper reports its resources ready.
 */
fun xiaotuUserTagContent(
    context: Context,
    auchorBean: AuchorBean,
): InlineTextContent? {
    "xiaotuUserTagContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // A new helper is created on every call, and it is only asked whether its resources are ready.
    val xiaotuUserTagResHelper = XiaotuUserTagResHelper()

    val appname = auchorBean.appname
    "xiaotuUserTagContent() appname : $appname"
    // TextUtils.equals treats two nulls as equal, but a null appname does not match the non-null
    // constant, so it returns null here.
    if (!TextUtils.equals(appname, "xiaotuailiao")) {
        return null
    }
    if (!xiaotuUserTagResHelper.isResReady()) {
        return null
    }
    // The tag image is a bundled drawable, so the badge needs no download.
    val kindTagDrawable =
        ContextCompat.getDrawable(context, R.drawable.xiaotu_user_tag)
    if (kindTagDrawable == null) {
        return null
    }
    // The tag has a fixed size of 60x15 whatever the intrinsic size of the drawable.
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = 60.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // DrawableImage converts the drawable to a bitmap inside the composable, so the conversion
        // runs again on each recomposition of this badge.
        DrawableImage(kindTagDrawable)
    }
    // The badge is returned only after the appname check, the resource check and the drawable
    // lookup all pass.
    return inlineTextContent
}

/**
 * Chooses which verification icon to show by room state: the make-friend icon inside a proom and
 * the talent icon elsewhere.
 */
fun anchorVerifiedIconContent(
    auchorBean: AuchorBean,
): InlineTextContent? {
    "anchorVerifiedIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // The URL is assigned in exactly one branch below, and each branch returns early when its URL
    // is empty.
    val iconUrl: String?
    if (ProomStateGetter.getInstance().isInProom()) {
        // If this preference is off, no verification icon appears in a proom even when the bean
        // carries one.
        if (!PreferenceManagerLite.isShowMakeFriendVerifyIcon()) {
            return null
        }
        // Inside a proom the talent icon is never used, even if the make-friend icon is missing.
        iconUrl = auchorBean.make_friend_verify_icon
        "anchorVerifiedIconContent() makeFriendVerifyIcon : $iconUrl"
        // StringUtilsLite.isEmpty decides emptiness here, and the same helper is used in the else
        // branch.
        if (StringUtilsLite.isEmpty(iconUrl)) {
            return null
        }
    } else {
        // Outside a proom no preference is consulted, only whether the talent icon URL is present.
        iconUrl = auchorBean.talent_verify_icon
        "anchorVerifiedIconContent() talentVerifyIcon : $iconUrl"
        // A missing talent icon gives no badge at all, with no fallback to the make-friend icon.
        if (StringUtilsLite.isEmpty(iconUrl)) {
            return null
        }
    }

    // A small 19x15 slot holds just the icon, with no text.
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = 19.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // Glide loads the chosen URL, and Crop fills the slot.
        GlideImage(
            model = iconUrl,
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
    // The result depends on ProomStateGetter at the moment of the call, not at the moment of
    // composition.
    return inlineTextContent
}

/**
 * Draws a bitmap that fills its parent and can be tapped. Passing a null indication with a
 * remembered interaction source means a tap shows no ripple. The default onClick does nothing.
 */
@Composable
private fun BitmapImage(bitmap: Bitmap, onClick: () -> Unit = {}) {
    // Crop scales the bitmap to cover the slot, and any overflow is cut off.
    Image(
        painter = BitmapPainter(bitmap.asImageBitmap()),
        contentDescription = "",
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            ),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Converts the drawable with androidx toBitmap, which by default uses the drawable's intrinsic
 * size, and then hands it to BitmapImage.
 */
@Composable
private fun DrawableImage(drawable: Drawable, onClick: () -> Unit = {}) {
    // The click handler is passed through unchanged, which is how memberJoinGreetContent makes its
    // badge tappable.
    BitmapImage(drawable.toBitmap(), onClick)
}

/**
 * 将 dp 值转换为经过 fontScale 调整后的 sp 值
 * 这样无论系统字体设置为何种级别，dp 对应的像素大小是恒定的
 */
fun Int.dpToFontScaledSp(): TextUnit {
    // The application context is read here, not the caller's, so the font scale always comes from
    // the app-wide configuration.
    val context = AppEnvLite.getContext()
    // fontScale is 1.0 at the default system setting and grows with larger text settings.
    val fontScale = context.resources.configuration.fontScale
    // One sp equals fontScale times one dp in pixels, so dividing by fontScale cancels the
    // scaling. For example, with fontScale 1.3, a height of 15 becomes about 11.54sp, which
    // renders at 11.54 × 1.3 = 15dp.
    return (this / fontScale).sp
}

/**
 * 检测文字宽度的工具函数
 * @param fontSize sp
 * @param text 要测量的文本
 * @return 文本宽度（dp）
 */
private fun Context.measureTextWidthDp(fontSize: Int, text: String): Int {
    // A fresh default Paint is used for each measurement, so the width reflects the default
    // typeface at the given size.
    val paint = Paint()

    // 设置字体大小（以sp为单位）
    val resources = resources ?: Resources.getSystem()
    // The size is applied as sp, so the pixel text size includes both screen density and the
    // system font scale.
    paint.textSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        fontSize.toFloat(),
        resources.displayMetrics
    )

    // 测量文本宽度（px）
    val widthPx = paint.measureText(text)

    // 转换为dp
    return DisplayUtils.px2dp(widthPx)
}

/**
 * 守护等级
 */
fun guardLevelIconContent(
    context: Context,
    auchorBean: AuchorBean,
): InlineTextContent? {
    "guardLevelIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // 如果是神秘在线，不处理
    if (auchorBean.isMysteryOnline()) {
        // Mystery-online users never show a guard badge.
        return null
    }
    val auchorGuardInfo = auchorBean.guard
    // A null guard object means the user has no guard, so there is no badge.
    if (auchorGuardInfo == null) {
        return null
    }
    val guardLogo = auchorGuardInfo.guardLogo
    val guardName = auchorGuardInfo.guardName
    // guardLogo为空，不处理
    if (guardLogo?.isEmpty() == true) {
        return null
    }
    // A null name passes this check and is drawn as an empty string below.
    if (guardName?.isEmpty() == true) {
        return null
    }
    "guardLevelIconContent() guardLogo : $guardLogo guardName : $guardName"
    // The two branches below differ only in where the image comes from. Both use the same 60x15
    // slot and the same text layout.
    val getOrDownloadSpannableBitmap = LiveSpanBitmapCache.getOrDownloadSpannableBitmap(guardLogo)
    if (getOrDownloadSpannableBitmap == null) {
        // When no cached bitmap is available, Glide loads the logo URL directly, so the badge
        // still appears.
        return InlineTextContent(
            Placeholder(
                width = 60.dpToFontScaledSp(),
                height = 15.dpToFontScaledSp(),
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
            )
        ) {
            // The logo is drawn first and the guard name over it.
            Box(modifier = Modifier.fillMaxSize()) {
                GlideImage(
                    model = guardLogo,
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // The name uses 20dp of start padding and 5dp of end padding, which leaves 35dp of
                // the 60dp width for the text.
                Text(
                    text = guardName ?: "",
                    modifier = Modifier
                        .padding(start = 20.dp, end = 5.dp)
                        .fillMaxHeight()
                        .align(Alignment.Center),
                    color = Color.White,
                    fontSize = 9.dpAsSp(),
                    fontWeight = FontWeight.Bold
                )
            }
        }
    } else {
        // A cached bitmap is drawn directly through BitmapImage, with no network load at
        // composition time.
        return InlineTextContent(
            Placeholder(
                width = 60.dpToFontScaledSp(),
                height = 15.dpToFontScaledSp(),
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
            )
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // BitmapImage makes this badge tappable, but only with its default empty handler.
                BitmapImage(getOrDownloadSpannableBitmap)

                // The text settings match the Glide branch, so the badge looks the same whatever
                // the image source.
                Text(
                    text = guardName ?: "",
                    modifier = Modifier
                        .padding(start = 20.dp, end = 5.dp)
                        .fillMaxHeight()
                        .align(Alignment.Center),
                    color = Color.White,
                    fontSize = 9.dpAsSp(),
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * 骑士
 */
fun knightIconContent(
    context: Context,
    auchorBean: AuchorBean,
): InlineTextContent? {
    "knightIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // Knight badges need a knight object, a positive result from KnightBean.isNtightValid and a
    // non-empty level icon URL.
    val spanKnight = auchorBean.spanKnight
    if (spanKnight == null) {
        return null
    }
    if (!KnightBean.isNtightValid(spanKnight)) {
        return null
    }
    if (StringUtilsLite.isEmpty(spanKnight.levelIcon)) {
        return null
    }
    // The icon URL is used both as the image source and as the carrier of the leftpadding query
    // value.
    val levelIcon = spanKnight.levelIcon
    val clubName = spanKnight.clubName
    val levelIconColorStr = spanKnight.levelIconColor
    // White is the text colour unless a parsable colour string replaces it below.
    var levelIconColor = Color.White

    if (levelIcon?.isEmpty() == true) {
        return null
    }

    // The cache is asked before any parsing, and its result picks one of the two return branches
    // at the end.
    val getOrDownloadSpannableBitmap = LiveSpanBitmapCache.getOrDownloadSpannableBitmap(levelIcon)
    // leftV is a fraction of the 60dp badge width that decides where the club name starts.
    var leftV = 0f
    // The non-null assertion holds because an empty or missing icon URL has already returned
    // above.
    val uri = Uri.parse(levelIcon!!)
    try {
        // A missing parameter becomes an empty string, and toFloat then throws. The catch below
        // keeps leftV at 0. For example, leftpadding=0.3 gives a start padding of 60 × 0.3 = 18dp.
        leftV = uri.getQueryParameter("leftpadding").orEmpty().toFloat()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // A missing or empty club name is replaced by the default knight club name string resource.
    val showClubName = if (clubName.isNullOrEmpty()) {
        StringUtilsLite.getString(R.string.knight_default_club_name)
    } else {
        clubName
    }
    // The colour is parsed as RGB and forced to be opaque. For example, "ffcc00" becomes
    // "#ffcc00", then "#FFffcc00", then "FFffcc00", which is parsed as 0xFFFFCC00.
    if (!levelIconColorStr.isNullOrEmpty()) {
        try {
            // Both branches end with a string that has exactly one leading "#" before "FF" is
            // inserted, so input with or without "#" is parsed the same way.
            levelIconColor = if (levelIconColorStr.startsWith("#")) {
                Color(levelIconColorStr.replace("#", "#FF").removePrefix("#").toLong(16))
            } else {
                Color(("#" + levelIconColorStr).replace("#", "#FF").removePrefix("#").toLong(16))
            }
        } catch (e: Exception) {
            // Any parse failure keeps the default white colour.
            e.printStackTrace()
        }

    }
    "knightIconContent() levelIcon : $levelIcon leftV : $leftV levelIconColorStr : $levelIconColorStr"
    // With no cached bitmap the icon is loaded by URL through Glide. Otherwise the cached bitmap
    // is drawn directly.
    if (getOrDownloadSpannableBitmap == null) {
        return InlineTextContent(
            Placeholder(
                width = 60.dpToFontScaledSp(),
                height = 15.dpToFontScaledSp(),
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
            )
        ) {
            // Image first and text second, so the club name is drawn over the knight icon.
            Box(modifier = Modifier.fillMaxSize()) {
                GlideImage(
                    model = levelIcon,
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // The text fills the badge, and its start padding scales with leftV, so horizontal
                // centring applies only to the area right of that padding.
                Text(
                    text = showClubName,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = (60 * leftV).dp),
                    color = levelIconColor,
                    fontSize = 9.dpAsSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
    } else {
        // Same size and text as the Glide branch, with the image taken from the cache.
        return InlineTextContent(
            Placeholder(
                width = 60.dpToFontScaledSp(),
                height = 15.dpToFontScaledSp(),
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
            )
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // The cached bitmap fills the whole 60x15 box behind the club name.
                BitmapImage(getOrDownloadSpannableBitmap)

                // showClubName already falls back to the default name, so the elvis operator here
                // only guards against a null default string.
                Text(
                    text = showClubName ?: "",
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = (60 * leftV).dp),
                    color = levelIconColor,
                    fontSize = 9.dpAsSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * 等级
 */
fun levelIconContent(
    context: Context,
    auchorBean: AuchorBean,
): InlineTextContent? {
    "levelIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // 非神秘在线用户和官方用户 不需要展示等级标
    if (ProomStateGetter.isInProom() && !auchorBean.isMysteryOnline() && !auchorBean.isOfficial()) {
        // Inside a proom, only mystery-online or official users get a level badge. Outside a
        // proom, any user with a positive level does.
        return null
    }
    // A level of zero or below never gives a badge.
    if (auchorBean.level <= 0) {
        return null
    }
    // 获取神秘在线状态
    val mysteryOnline = auchorBean.isMysteryOnline()
    // 计算等级类型
    val type = UserLevelConfigType()
    // Of these fields, only level is read below, and it selects the icon resource.
    type.level = auchorBean.level
    type.isOfficial = auchorBean.isOfficial()
    // The VIP club flag is always false for this badge.
    type.isVIPClub = false
    type.isMysteryOnline = mysteryOnline
    // 获取对应的Drawable
    val drawable = ContextCompat.getDrawable(
        context, BitmapUtils.getLevelIconResource(type.level)
    )
    // A level with no drawable resource gives no badge.
    if (drawable == null) {
        return null
    }
    // The level is captured as an Int here, so the composable below draws the value from the time
    // of the call.
    val level = auchorBean.level
    // The level badge has a fixed width of 42dp and height of 15dp.
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = 42.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // The level icon is drawn first and the level number over it.
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The drawable is converted to a bitmap each time this badge composes.
            DrawableImage(drawable)

            // The number starts further right for three-digit levels: 42 × 0.38 = 15.96dp,
            // compared with 42 × 0.33 = 13.86dp for one- or two-digit levels.
            val leftPadding: Float = if (level.toString().length == 3) {
                42 * 0.38f
            } else if (level.toString().length == 2) {
                42 * 0.33f
            } else {
                42 * 0.33f
            }
            // Official users get only the icon, with no level number.
            if (!auchorBean.isOfficial()) {
                Text(
                    text = level.toString(),
                    modifier = Modifier
                        .padding(start = leftPadding.dp, end = 3.dp)
                        .fillMaxHeight()
                        .align(Alignment.Center),
                    color = Color.White,
                    fontSize = 10.dpAsSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

            }
        }
    }
    // The returned content draws the icon and, for non-official users, the level number on it.
    return inlineTextContent

}


/**
 * Always returns a 4dp-wide empty gap of badge height, for spacing between badges.
 */
fun spacerContent(): InlineTextContent {
    return InlineTextContent(
        Placeholder(
            width = 4.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // The Spacer only takes up the placeholder's area and draws nothing.
        Spacer(Modifier.fillMaxSize())
    }
}

fun memberContent(
    context: Context,
    auchorBean: AuchorBean,
): InlineTextContent? {
    "memberContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // The lines below log each decision step, so the log trail shows why a nameplate did or did
    // not appear.
    LogManagerLite.getInstance()
        .log(TAG, "memberContent() isMysteryOnline : ${auchorBean.isMysteryOnline()}")
    if (auchorBean.isMysteryOnline()) {
        // Mystery-online users never show a member nameplate.
        return null
    }
    // The nameplate shows only when the member has not hidden the icon and VipMemberManager
    // reports the nameplate as open for this grade code.
    val show = !auchorBean.isMemberHideMemberIcon() &&
            VipMemberManager.getInstance().isNameplateOpen(auchorBean.getGradeCode())
    LogManagerLite.getInstance().log(TAG, "memberContent() show : $show")
    if (!show) {
        return null
    }
    val gradeCode = auchorBean.getGradeCode()
    // A nameplate bitmap from VipMemberManager takes priority over the bundled default drawable.
    val nameplateBitmap = VipMemberManager.getInstance().getNameplateBitmap(gradeCode)
    LogManagerLite.getInstance().log(TAG, "memberContent() nameplateBitmap : $nameplateBitmap")
    if (nameplateBitmap != null) {
        // The slot width is derived from the bitmap's pixel width divided by 8, and kept only when
        // it is 15 or less. Otherwise 48 is used. For example, a 100px bitmap gives 12dp and a
        // 384px bitmap gives 48dp.
        val width = nameplateBitmap.width / 8
        val widthFinal = if (width <= 15) {
            width
        } else {
            48
        }
        // The height stays 15dp whatever the width chosen above.
        val inlineTextContent = InlineTextContent(
            Placeholder(
                width = widthFinal.dpToFontScaledSp(),
                height = 15.dpToFontScaledSp(),
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
            )
        ) {
            // The bitmap is cropped to fill the chosen width.
            BitmapImage(nameplateBitmap)
        }
        return inlineTextContent
    }
    // Without a nameplate bitmap, the bundled default nameplate is shown at a fixed 48dp width.
    val drawable = ContextCompat.getDrawable(
        context, R.drawable.member_nameplate_default
    )
    LogManagerLite.getInstance().log(TAG, "memberContent() drawable : $drawable")
    if (drawable == null) {
        // Only a missing bundled drawable leaves the member with no nameplate at all.
        return null
    }
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = 48.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // The default drawable is converted to a bitmap and cropped into the 48x15 slot.
        DrawableImage(drawable)
    }
    return inlineTextContent
}

/**
 * Shows a caller-chosen drawable resource as a 47x15 badge that runs onClick when tapped, without
 * a ripple.
 */
fun memberJoinGreetContent(
    context: Context,
    resId: Int,
    onClick: () -> Unit
): InlineTextContent? {
    // An invalid or missing resource gives no badge, not a crash.
    val drawable =
        ContextCompat.getDrawable(context, resId)
    if (drawable == null) {
        return null
    }
    // The tap area matches the 47x15 placeholder, because BitmapImage fills its parent.
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = 47.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        // onClick is passed through DrawableImage to the clickable modifier in BitmapImage.
        DrawableImage(drawable, onClick)
    }
    // The returned badge is the only tappable one in this file that takes a caller handler.
    return inlineTextContent
}

fun newFansGroupIconContent(
    context: Context,
    auchorBean: AuchorBean,
): InlineTextContent? {
    "newFansGroupIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // Mystery-online users never show a fans-group badge.
    if (auchorBean.isMysteryOnline()) {
        return null
    }
    val club = auchorBean.club
    // No club info means no badge.
    if (club == null) {
        return null
    }
    "newFansGroupIconContent() club : $club"
    // An empty label name is replaced by the default fans-group name string resource.
    var labelName = club.getLabelName()
    if (labelName.isNullOrEmpty()) {
        labelName = StringUtilsLite.getString(R.string.fans_group_default_name)
    }
    // The level text falls back to "1" if its string form is empty.
    var levelString = club.member_level.toString()
    if (levelString.isEmpty()) {
        levelString = "1"
    }
    // The label config from level and VIP flag supplies the level text colour, the background
    // resource and the icon resource.
    val config = FansGroupLevelLabelV2.LabelConfig.create(club.member_level, club.vip_user)
    // A club status of 4 overrides the configured level colour with grey 0xFF979797.
    val levelColor = if (club.status == 4) {
        0xFF979797.toInt()
    } else {
        config.levelColor
    }
    // The label name is always drawn in white.
    val nameColor = Color.White.toArgb()
    val bgRes = config.bgRes
    val iconRes = config.iconRes
    // 背景颜色
    var colors: List<Color>
    // The gradient is chosen by VIP flag, then by level band. For example, level 15 is above 11
    // but not above 21, so it gets 0xFF8E45FF to 0xFFC678FF.
    if (club.vip_user) {
        colors = listOf(
            Color(0xFF6029FF),
            Color(0xFF8F4AFF)
        )
    } else {
        // VIP users and members above level 41 share the same purple gradient.
        if (club.member_level > 41) { // 大于41级的
            colors = listOf(
                Color(0xFF6029FF),
                Color(0xFF8F4AFF)
            )
        } else if (club.member_level > 21) { // 大于21级，小于等于41级的
            colors = listOf(
                Color(0xFF7141FF),
                Color(0xFFB769FF)
            )
        } else if (club.member_level > 11) { // 大于11级，小于等于21级的
            colors = listOf(
                Color(0xFF8E45FF),
                Color(0xFFC678FF)
            )
        } else if (club.member_level > 6) { // 大于6级，小于等于11级的
            colors = listOf(
                Color(0xFFCE65FF),
                Color(0xFFFF94EB)
            )
        } else { // 小于等于6级
            colors = listOf(
                Color(0xFFFF82E2),
                Color(0xFFFF9ED4)
            )
        }
    }
    "newFansGroupIconContent() " +
            "labelName : $labelName levelString : $levelString levelColor : $levelColor " +
            "nameColor : $nameColor bgRes : $bgRes iconRes : $iconRes"
    // Both the config background and the config icon must load, otherwise no badge is shown. bg is
    // only checked and is not drawn below.
    val bg = ContextCompat.getDrawable(context, bgRes)
    val icon = ContextCompat.getDrawable(context, iconRes)
    return if (icon != null && bg != null) {
        val inlineTextContent = InlineTextContent(
            Placeholder(
                width = (context.measureTextWidthDp(9, labelName!!) + 36).dpToFontScaledSp(),
                height = 15.dpToFontScaledSp(),
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
            )
        ) {
            // A 100dp corner radius rounds the 15dp-high box into a pill, filled with the
            // gradient.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.horizontalGradient(colors),
                        shape = RoundedCornerShape(100.dp),
                    )
            ) {
                // 粉丝团icon及等级
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .size(21.dp, 15.dp),
                ) {
                    // The icon sits in a 21x15 block at the start, and the level number is centred
                    // over it at size 7.
                    DrawableImage(icon)
                    // The level number uses levelColor, which turns grey when the status check
                    // above matched.
                    Text(
                        text = levelString,
                        modifier = Modifier
                            .align(Alignment.Center),
                        color = Color(levelColor),
                        fontSize = 7.dpAsSp(),
                        fontWeight = FontWeight.Bold,
                    )
                }
                // 粉丝团名字
                Text(
                    text = labelName,
                    modifier = Modifier
                        .padding(start = 21.dp, end = 5.dp)
                        .fillMaxHeight()
                        .align(Alignment.Center),
                    color = Color(nameColor),
                    fontSize = 9.dpAsSp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
        // The badge is returned only when both drawables loaded. Otherwise the function gives
        // null.
        inlineTextContent
    } else {
        null
    }
}


/**
 * 获取带昵称样式的 InlineTextContent
 * @param context 上下文
 * @param nickname 昵称文本
 * @param styleFontSize 字体大小
 * @param imageUrl 样式图片地址
 * @return InlineTextContent 对象
 */
fun nicknameContent(
    context: Context,
    nickname: String,
    styleFontSize: Int,
    imageUrl: String
): InlineTextContent? {
    // The nickname is measured at the same size used to draw it, so the slot fits the text.
    val length = context.measureTextWidthDp(styleFontSize, nickname)
    // For example, a nickname measured at 50dp gets a 58dp-wide slot.
    val lengthFinal = (length + 8) // 昵称需要加两边的偏移
    // The nickname slot is 20dp high, taller than the 15dp badges.
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = lengthFinal.dpToFontScaledSp(),
            height = 20.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The ImageView is declared before the Text, so the Text is drawn on top of it.
            AndroidView(
                factory = { ctx ->
                    ImageView(ctx).apply {
                        // 拉伸背景样式到文字大小
                        scaleType = ImageView.ScaleType.FIT_XY
                        // The Glide load runs inside the AndroidView factory, which runs when the
                        // ImageView is created. The image is loaded for that view once, not on
                        // each recomposition.
                        GlideApp.with(ctx)
                            .load(imageUrl)
                            .into(this)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            // The nickname is centred over the stretched background image.
            Text(
                text = nickname,
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = styleFontSize.dpAsSp(),
                fontWeight = FontWeight.Bold,
            )
        }
    }
    // The returned content always has both the background view and the nickname text.
    return inlineTextContent
}

fun proomMaJiaIconContent(
    auchorBean: AuchorBean,
): InlineTextContent? {
    "proomMaJiaIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // The role icon URL is the only field used, and an empty one gives no badge.
    val roleIcon = auchorBean.role_icon
    "proomMaJiaIconContent() roleIcon : $roleIcon"
    if (StringUtilsLite.isEmpty(roleIcon)) {
        return null
    }
    // The role icon has a fixed 30x15 slot with no text.
    val inlineTextContent = InlineTextContent(
        Placeholder(
            width = 30.dpToFontScaledSp(),
            height = 15.dpToFontScaledSp(),
            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // Glide loads the role icon and crops it to fill the slot.
            GlideImage(
                model = roleIcon,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
    // The badge depends only on the role icon URL, not on room state.
    return inlineTextContent
}

fun fishIntimacyIconContent(
    auchorBean: AuchorBean,
): InlineTextContent? {
    "fishIntimacyIconContent() auchorBean : ${JSONUtils.toJson(auchorBean)}"
    // The intimacy icon URL is looked up in the shared UserIntimacyCache singleton using the whole
    // bean.
    val userIntimacyIconUrl = UserIntimacyCache.INSTANCE.getIntimacyIconUrl(auchorBean)
    "fishIntimacyIconContent() userIntimacyIconUrl : $userIntimacyIconUrl"
    if (userIntimacyIconUrl.isNullOrEmpty()) {
        return null
    }
    return null
}
