/*
 * Renders a Compose avatar-change screen: a top bar, a square avatar image, four action buttons
 * and a hint line, with each tap reported through the caller's callbacks. A single remembered
 * flag, isPreviewing, switches between the static Glide image and a muted BralefenPlayView preview
 * laid over it. The preview button sets the flag, and completion or error clears it. Clearing the
 * flag removes the player from composition, and its DisposableEffect then releases the native
 * view.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.me.fragment

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R
import com.bralefen.play.BralefenPlayView
import com.bralefen.utils.ToastUtils

/**
 * Used as the width of both the action buttons and the hint text, so the button column and the
 * text below it line up.
 */
private val hintWidth = 260.dp
private val buttonHeight = 48.dp
/**
 * Larger than half the 48dp button height, so the white background is drawn with fully
 * semicircular ends.
 */
private val buttonCornerRadius = 100.dp
private val iconWidth = 55.dp
private val iconHeight = 15.dp
/**
 * Negative offsets move the optional tag icon up and left, past the button's top-start corner.
 */
private val iconOffsetX = (-9).dp
private val iconOffsetY = (-8).dp

@Composable
fun MeUploadAvatarView(
    url: String,
    dynamicAvatarPreviewUrl: String,
    showAuditBadge: Boolean,
    onFinish: () -> Unit,
    onAlbum: () -> Unit,
    onCamera: () -> Unit,
    onAIWorks: () -> Unit,
    onDynamicAvatar: () -> Unit
) {
    // Keyed on the preview URL, so a new URL creates a fresh state that starts at false; a preview
    // that was running for the old URL is dropped.
    val isPreviewing = remember(dynamicAvatarPreviewUrl) { mutableStateOf(false) }
    val context = LocalContext.current

    // The column scrolls vertically, so the square avatar plus the buttons can still be reached on
    // screens shorter than the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF4F4F4))
            .verticalScroll(state = rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The cutout and status-bar padding are applied before the fixed 44dp height, so the 44dp
        // bar sits below the system insets rather than under them.
        Box(
            modifier = Modifier
                .displayCutoutPadding()
                .statusBarsPadding()
                .fillMaxWidth()
                .height(44.dp)
        ) {
            Image(
                painter = painterResource(id = R.drawable.icon_back),
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 5.dp)
                    .align(Alignment.CenterStart)
                    .size(30.dp)
                    .clickable { onFinish() }
            )

            Text(
                text = "更换头像",
                modifier = Modifier.align(Alignment.Center),
                fontSize = 16.sp,
                color = Color(0xFF333333)
            )

            // The button shows only while there is a preview URL and no preview is running.
            // Tapping it sets the flag, which hides the button and composes the player in the
            // avatar box.
            if (dynamicAvatarPreviewUrl.isNotBlank() && !isPreviewing.value) {
                DynamicAvatarPreviewButton(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 12.dp),
                    onClick = { isPreviewing.value = true }
                )
            }
        }

        // aspectRatio(1f) on a full-width box makes the avatar area a square as wide as the
        // screen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
        ) {
            GlideImage(
                model = url,
                contentDescription = "",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // Children of this Box are drawn in order, so the player covers the static image. The
            // audit badge comes after it and stays visible on top of a running preview. The blank
            // check is repeated because the flag alone does not guarantee a usable URL.
            if (isPreviewing.value && dynamicAvatarPreviewUrl.isNotBlank()) {
                DynamicAvatarPreviewPlayer(
                    url = dynamicAvatarPreviewUrl,
                    onCompletion = { isPreviewing.value = false },
                    onError = {
                        ToastUtils.showToast(context, "动态头像预览失败，请稍后重试")
                        isPreviewing.value = false
                    }
                )
            }
            // The audit badge depends only on showAuditBadge and is independent of the preview
            // state.
            if (showAuditBadge) {
                DynamicAvatarAuditBadge(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 12.dp, top = 12.dp)
                )
            }
        }

        AvatarActionButton(
            modifier = Modifier.padding(top = 40.dp),
            text = "拍照",
            onClick = onCamera
        )
        AvatarActionButton(
            modifier = Modifier.padding(top = 16.dp),
            text = "手机相册",
            onClick = onAlbum
        )
        AvatarActionButton(
            modifier = Modifier.padding(top = 16.dp),
            text = "AI作品",
            onClick = onAIWorks
        )
        AvatarActionButton(
            modifier = Modifier.padding(top = 16.dp),
            text = "动态头像",
            iconRes = com.bralefen.jiaoyoucard.R.drawable.icon_dynamic_avatar_tag,
            onClick = onDynamicAvatar
        )
        DynamicAvatarDisplayHint(
            modifier = Modifier.padding(top = 12.dp)
        )
    }
}

/**
 * Declared on ColumnScope so it can centre itself horizontally with align. The outer Box is fixed
 * at hintWidth by buttonHeight, and the icon is positioned relative to that box.
 */
@Composable
private fun ColumnScope.AvatarActionButton(
    text: String,
    modifier: Modifier = Modifier,
    iconRes: Int? = null,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .align(alignment = Alignment.CenterHorizontally)
            .width(hintWidth)
            .height(buttonHeight),
        contentAlignment = Alignment.Center
    ) {
        // The clip comes before clickable, so the touch ripple stays inside the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = Color.White,
                    RoundedCornerShape(buttonCornerRadius)
                )
                .clip(RoundedCornerShape(buttonCornerRadius))
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            Text(text = text, fontSize = 14.sp)
        }
        // The icon is drawn after the pill, so it sits over it, shifted by the negative offsets.
        if (iconRes != null) {
            Image(
                modifier = Modifier
                    .align(alignment = Alignment.TopStart)
                    .offset(x = iconOffsetX, y = iconOffsetY)
                    .width(iconWidth)
                    .height(iconHeight),
                painter = painterResource(id = iconRes),
                contentDescription = ""
            )
        }
    }
}

@Composable
private fun DynamicAvatarAuditBadge(modifier: Modifier = Modifier) {
    // The clip comes before the background, so the translucent fill takes the rounded shape. The
    // padding comes last, so it spaces the text inside the 58dp width.
    Box(
        modifier = modifier
            .width(58.dp)
            .clip(RoundedCornerShape(100.dp))
            .background(Color(0x99000000))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "审核中",
            color = Color.White,
            fontSize = 12.sp
        )
    }
}

@Composable
private fun ColumnScope.DynamicAvatarDisplayHint(modifier: Modifier = Modifier) {
    Text(
        modifier = modifier
            .align(alignment = Alignment.CenterHorizontally)
            .width(hintWidth),
        text = "动态头像将在直播间麦序、派对房麦位、资料卡等位置展示，详情可在椒友卡权益说明页查看",
        fontSize = 10.sp,
        color = Color(0xFF999999),
        textAlign = TextAlign.Center,
        lineHeight = 18.sp,
    )
}

@Composable
private fun DynamicAvatarPreviewButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clickable is placed before padding, so the horizontal padding area is also part of the tap
    // target.
    Box(
        modifier = modifier
            .height(28.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xFFFE4B88))
            .clickable { onClick() }
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "查看动态头像效果",
            color = Color.White,
            fontSize = 10.sp
        )
    }
}

@Composable
private fun DynamicAvatarPreviewPlayer(
    url: String,
    onCompletion: () -> Unit,
    onError: () -> Unit
) {
    // Holds the created view so the dispose block can reach it. It is keyed on the URL like the
    // effect.
    val playerHolder = remember(url) { mutableStateOf<BralefenPlayView?>(null) }
    // onDispose runs when this player leaves composition (for example, after completion, an error
    // or a new URL) or when the URL key changes. It releases the view and clears the reference.
    DisposableEffect(url) {
        onDispose {
            playerHolder.value?.release()
            playerHolder.value = null
        }
    }
    // The factory runs only when the view is first created, and there is no update block. The URL
    // given at creation is the one that plays.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context: Context ->
            BralefenPlayView(context).apply {
                // The holder is stored before configuration, so a dispose that follows creation
                // can always release this instance.
                playerHolder.value = this
                setMute(true)
                setAutoPlay(true)
                // Looping is off, so playback reaches its end and the completion callback can
                // close the preview.
                setLooping(false)
                setScaleType(1)
                setOnPlayStateListener(object : BralefenPlayView.SimpleOnPlayStateListener() {
                    override fun onPlayCompelete() {
                        // post queues the callback on the view's message queue, so the Compose
                        // state change runs on the UI thread after the listener returns. This
                        // holds whichever thread the player reports on.
                        post(onCompletion)
                    }

                    override fun onError(what: Int, extra: Int) {
                        post(onError)
                    }
                })
                // Playback starts as soon as the view is built; autoplay is enabled just above.
                play(url)
            }
        }
    )
}
