/*
 * A fixed-size game-room chat panel for typing and sending a short message. The typed text lives
 * in local state, is capped at MAX_CHARS_DANMU UTF-16 chars, and drives both the placeholder and
 * the remaining-count label. Sending passes the current text to onSubmit through
 * debouncedClickable, and the collapse icon calls onClick without a ripple. A non-empty text
 * argument switches the panel to its taller 156.dp resend layout, with a different title and
 * button label.
 */
package com.bralefen.game.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.bralefen.home.R
import com.bralefen.views.chat.dpToFontScaledSp

/**
 * 游戏房间 -> “弹幕” 聊天的发送框
 * 发送内容可以为“”，可以为重新发送，由调用方自行处理
 */
@Preview
@Composable
fun DanmuSend(
    text : String = "",
    onClick : () -> Unit = {},
    onSubmit : (String) -> Unit = {})
{
    // remember has no key, so text only seeds content on first composition; a later text argument
    // does not reset what the user typed, while the height, title and button label keep following
    // text.
    var content by remember { mutableStateOf(text) }

    //非自适应，固定尺寸 width = 327.dp, height = 156.dp / 136.dp
    Box(modifier = Modifier.size(width = 327.dp, height = if (text.isNotEmpty()) 156.dp else 136.dp),
        contentAlignment = Alignment.TopStart)
    {
        //底色
        Image(painter = painterResource(id = R.drawable.bg_danmu_send),
            contentDescription = "",
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .padding(top = 18.dp)
                .fillMaxSize())
        //图标
        Image(painter = painterResource(id = R.drawable.ic_danmu_send),
            contentDescription = "",
            contentScale = ContentScale.Fit,
            modifier = Modifier.size(56.dp))

        //标题图片 + 小图标
        Row(modifier = Modifier.padding(start = 56.dp, top = 33.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically)
        {
            // The title follows the text parameter rather than content, so the resend title stays
            // even if the user clears the field.
            Image(painter = painterResource(if (text.isNotEmpty()) R.drawable.ic_danmu_resend_title else R.drawable.ic_danmu_send_title),
                contentDescription = "",
                contentScale = ContentScale.Fit,
                modifier = Modifier.size(width = 73.dp, height = 16.dp))
            Spacer(modifier = Modifier.width(5.dp))
            Image(painter = painterResource(id = R.drawable.ic_danmu_arrow),
                contentDescription = "",
                contentScale = ContentScale.Fit,
                modifier = Modifier.size(width = 10.dp, height = 5.dp))
        }

        //输入框
        Box(modifier = Modifier.padding(horizontal = 12.dp).padding(top = 65.dp).fillMaxWidth().height(51.dp)
            .background(color = Color(0x9CFFFFFF), shape = RoundedCornerShape(8.dp))
            .border(width = 1.dp, color = Color.White, shape = RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.TopStart)
        {
            // The placeholder builds its own style with a lighter color at the same 12-based font
            // size, so changing the size here does not change the placeholder.
            val textStyle = TextStyle(
                color = Color(0xFF333333),
                fontSize = dpToFontScaledSp(12))

            // The field is controlled: only onValueChange updates content, so the cap below is
            // what keeps content within MAX_CHARS_DANMU.
            BasicTextField(value = content,
                onValueChange = { newText ->
                    if (newText.length <= MAX_CHARS_DANMU) {
                        content = newText
                    } else {
                        // Longer input, such as a paste, is cut to at most the first MAX_CHARS_DANMU
                        // chars instead of being rejected, without splitting a surrogate pair.
                        // Length counts UTF-16 chars, so an emoji may use two of the 15.
                        val end = if (newText[MAX_CHARS_DANMU - 1].isHighSurrogate()) MAX_CHARS_DANMU - 1 else MAX_CHARS_DANMU
                        // Example: a 20-char paste whose char at index 14 is a high surrogate
                        // gives end = 14, keeping 14 chars and dropping both halves of the pair;
                        // otherwise the first 15 chars are kept. Typing at the cursor when content
                        // is already full yields 16 chars, so the last char is dropped, not the
                        // new one.
                        content = newText.substring(0, end)
                    }
                },
                modifier = Modifier.padding(start = 12.dp, end = 95.dp).align(Alignment.CenterStart),
                textStyle = textStyle,
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.TopStart)
                    {
                        innerTextField()

                        // The Box stacks the placeholder over the inner text field at TopStart,
                        // and the placeholder is drawn only while content is empty.
                        if (content.isEmpty())
                        {
                            Text(
                                text = "请在此输入内容（限制15字）",
                                color = Color(0x55474759),
                                fontSize = dpToFontScaledSp(12)
                            )
                        }
                    }
                }
            )

            //添加计数
            Text(text = (MAX_CHARS_DANMU - content.length).toString(),
                modifier = Modifier.padding(end = 83.dp, bottom = 3.dp).align(Alignment.BottomEnd),
                color = Color(0x55474759),
                fontSize = dpToFontScaledSp(8))

            //发送按钮
            Box(modifier = Modifier.width(72.dp).height(31.dp).padding(end = 8.dp).background(color = Color(0xFFFE89D5), shape = RoundedCornerShape(203.dp)).align(Alignment.CenterEnd).debouncedClickable {
                // content is passed as it is, including an empty string, and the debounce below
                // allows at most one submit per interval.
                onSubmit(content)
            }, contentAlignment = Alignment.TopStart)
            {
                // Like the title, the label is chosen from the text parameter, not from the edited
                // content.
                Text(text = if (text.isNotEmpty()) "重新发送" else "发送",
                    modifier = Modifier.align(alignment = Alignment.Center),
                    textAlign = TextAlign.Center,
                    color = Color.White,
                    fontSize = dpToFontScaledSp(12))
            }
        }

        //收起
        Image(painter = painterResource(id = com.bralefen.R.drawable.ic_danmu_collapse),
            contentDescription = "",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .align(alignment = Alignment.TopEnd)
                .padding(top = 31.dp)
                .padding(end = 12.dp)
                .size(18.dp)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick))
    }
}

// 弹幕最大字数
private const val MAX_CHARS_DANMU = 15

/**
 * 防抖点击：距上次生效点击不超过 intervalMillis 的点击被忽略
 */
fun Modifier.debouncedClickable(
    intervalMillis: Long = 1000,
    onClick: () -> Unit
): Modifier = composed {
    // The value starts at 0L, so the first click always passes, because the current time minus 0
    // exceeds any plausible interval. The state object is mutated in place and the var itself is
    // never reassigned.
    var lastClickTime = remember {
        mutableLongStateOf(0L)
    }

    // A null indication with its own remembered interaction source means the tap shows no ripple.
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime.longValue > intervalMillis) {
                // The comparison is strict. Example: after an effective click at 5000 ms, a click
                // at 5800 (800 ≤ 1000) or at exactly 6000 is ignored, and one at 6001 runs.
                onClick()
                // Only effective clicks record their time, so ignored clicks do not extend the
                // window; the stamp is set after onClick returns, and is not set if onClick
                // throws.
                lastClickTime.longValue = currentTime
            }
        }
    )
}
