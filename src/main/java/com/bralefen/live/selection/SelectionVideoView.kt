/*
 * Builds a fixed-size white dialog card. The card shows caller-supplied content in a dark preview
 * frame, a caption taken from the entity's aiCaptions list, and a publish button that sends that
 * caption. SelectionVideoView keeps the caption index and text in remembered state, passes the
 * text to GuaranteedSuffixMultiLineText, and moves to the next caption when the suffix link is
 * tapped. GuaranteedSuffixMultiLineText records its own width. Then, inside a LaunchedEffect keyed
 * on text, suffix, line limit and width, it measures candidate strings to find the longest caption
 * prefix that still fits together with an ellipsis and the clickable suffix. The result is stored
 * in state and drawn by ClickableText.
 */
package com.bralefen.live.selection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.R

/**
 * 精选视频发布弹窗
 */

@Composable
fun SelectionVideoView(
    entity: SelectionVideoEntity?,
    content: @Composable BoxScope.() -> Unit = {},
    onClose: () -> Unit = {},
    onSubmit: (String) -> Unit = {},
) {
    // This is null when the entity, its info or the list is absent; every later lookup goes
    // through getOrNull, so a missing or empty list yields a null caption instead of an exception.
    val captions = entity?.info?.aiCaptions
    // Index into captions, starting at the first entry and kept across recompositions.
    val capIndex = remember { mutableStateOf(0) }
    // The text is seeded from the index only once, at first composition, and afterwards changes
    // only in the change-caption callback, so a new entity does not by itself refresh it.
    val capText =
        remember {
            mutableStateOf(
                captions?.getOrNull(capIndex.value),
            )
        }

    // The card is 310dp wide and about 409dp tall from the 310:409 ratio; children are placed with
    // align plus fixed paddings rather than in a column, so changing one offset can make children
    // overlap.
    Box(
        modifier =
            Modifier
                .width(310.dp)
                .aspectRatio(310f / 409f)
                .background(Color.White, RoundedCornerShape(20.dp)),
    ) {
        // Header image spanning the card width, about 130dp high from its 310:130 ratio.
        Image(
            painterResource(R.drawable.h0),
            contentDescription = "",
            modifier =
                Modifier
                    .width(310.dp)
                    .aspectRatio(310f / 130f),
        )
        // A 24dp tap target in the top-right corner whose only effect is calling onClose.
        Image(
            painterResource(R.drawable.E4),
            contentDescription = "",
            modifier =
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 12.dp, end = 12.dp)
                    .size(24.dp)
                    .clickable {
                        onClose()
                    },
        )
        Text(
            "发送后即为S级动态，可有效增加曝光",
            color = Color(0xFF999999),
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 52.dp),
            fontSize = 14.sp,
        )
        // Preview frame 155dp wide and about 195dp tall, starting 85dp from the top; content runs
        // in BoxScope so the caller can align its own children.
        Box(
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 85.dp)
                    .width(155.dp)
                    .aspectRatio(155f / 195f)
                    .background(
                        color = Color(0xD917172A),
                        shape = RoundedCornerShape(8.dp),
                    ),
        ) {
            content()
        }
        // The caption sits 83dp above the bottom, clear of the 46dp button placed 24dp from the
        // bottom (24 + 46 = 70); a null caption is passed as an empty string.
        GuaranteedSuffixMultiLineText(
            mainContent = capText.value ?: "",
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 15.dp, end = 15.dp, bottom = 83.dp),
        ) {
            // Cycles the index: with 3 captions it goes 0, 1, 2, 0. With a null or empty list,
            // size is 0, the test 0 < -1 fails, and the index stays 0 while the text stays null.
            val size = captions?.size ?: 0
            if (capIndex.value < size - 1) {
                capIndex.value += 1
            } else {
                capIndex.value = 0
            }
            // Setting the text after the index makes the caption area and the submit button use
            // the new caption.
            capText.value = captions?.getOrNull(capIndex.value)
        }
        Box(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 24.dp)
                    .width(220.dp)
                    .height(46.dp)
                    .background(Color(0xFFFF61AF), shape = RoundedCornerShape(50.dp))
                    .clickable {
                        // Sends the caption currently held in state, or an empty string when there
                        // is none.
                        onSubmit(capText.value ?: "")
                    },
        ) {
            Text(
                "一键发布",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 14.sp,
            )
        }
    }
}

/**
 * Shows mainContent in at most maxLines lines followed by the suffix link, shortening the caption
 * rather than the link; onChangeClick runs only when a tap lands on the link.
 */
@Composable
fun GuaranteedSuffixMultiLineText(
    modifier: Modifier = Modifier,
    mainContent: String,
    suffixText: String? = "换个文案",
    maxLines: Int = 2,
    onChangeClick: () -> Unit, // 点击"换个文案"的回调
) {
    // One style is used for both measuring and drawing, so measured widths match what is rendered.
    val textStyle: TextStyle = LocalTextStyle.current.copy(color = Color(0xFF333333), fontSize = 14.sp)
    val suffixStyle =
        SpanStyle(
            color = Color(0xFFFF61AF),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textDecoration = TextDecoration.Underline,
        )

    // 确保后缀文本始终可见、始终显示，并与文案关联
    val VIEW_MORE_KEY = "VIEW_MORE"
    // The click handler must match both this tag and this value before it reacts.
    val VIEW_MORE_VALUE = "view_more_action"

    // 创建"换个文案"的带样式文本
    val viewMoreText =
        remember(suffixText, suffixStyle) {
            buildAnnotatedString {
                // The annotation wraps only the appended suffix, so only the link's character
                // offsets carry the tag.
                pushStringAnnotation(VIEW_MORE_KEY, VIEW_MORE_VALUE)
                withStyle(suffixStyle) {
                    append(suffixText)
                }
                pop()
            }
        }

    // 创建省略号
    val ellipsis = remember(textStyle) { AnnotatedString("...", textStyle.toSpanStyle()) }

    // 文本测量器
    val textMeasurer = rememberTextMeasurer()

    // 容器宽度（关键）
    val containerWidth = remember { mutableStateOf(0) }

    // 初始化文本为空，避免在没有完整尺寸信息前就显示可能不完整的文本
    val annotatedTextState = remember { mutableStateOf(AnnotatedString("")) }

    // Padding comes before onGloballyPositioned, so the recorded width is the inner width in
    // pixels; each width change recomposes and restarts the effect.
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .onGloballyPositioned { coordinates ->
                    containerWidth.value = coordinates.size.width
                },
    ) {
        // Because the width is read during composition, it can act as an effect key; on the first
        // pass it is 0.
        val width = containerWidth.value

        // 计算有效文案和后缀
        LaunchedEffect(mainContent, suffixText, maxLines, width) {
            // 若未拿到有效宽度，避免测量
            if (width == 0) {
                // Shows nothing until a real width arrives; the effect then reruns with that
                // width.
                annotatedTextState.value = AnnotatedString("")
                return@LaunchedEffect
            }

            // Only the width is bounded, so overflow is judged through maxLines rather than
            // height.
            val constraints = Constraints(maxWidth = width)

            // 预计算后缀文本的长度
            val suffixContent = buildAnnotatedString {
                // The ellipsis plus the link is measured on one unwrapped line to get its pixel
                // width, which is used for the last-line check.
                append(ellipsis)
                append(viewMoreText)
            }

            // 预测量后缀文本的宽度
            val suffixWidth = textMeasurer.measure(
                text = suffixContent,
                style = textStyle,
                maxLines = 1,
                softWrap = false,
                constraints = constraints
            ).size.width

            // 单独测量完整文案（结果未使用）
            val fullTextContent = AnnotatedString(mainContent, textStyle.toSpanStyle())
            textMeasurer.measure(
                text = fullTextContent,
                style = textStyle,
                maxLines = maxLines,
                softWrap = true,
                overflow = TextOverflow.Ellipsis,
                constraints = constraints
            )

            // First attempt: the whole caption plus the link, with no ellipsis.
            val finalText = buildAnnotatedString {
                append(fullTextContent)
                append(viewMoreText)
            }

            // 测量完整文本+后缀的尺寸
            val measureResult = textMeasurer.measure(
                text = finalText,
                style = textStyle,
                overflow = TextOverflow.Clip,
                softWrap = true,
                maxLines = maxLines,
                constraints = constraints
            )

            // 如果完整文本能够完全显示，则直接使用
            if (!measureResult.hasVisualOverflow && measureResult.lineCount <= maxLines) {
                // Accepted when it fits within maxLines with nothing clipped; no ellipsis is added
                // in this case.
                annotatedTextState.value = finalText
                return@LaunchedEffect
            }

            // 否则从最长开始逐字截断文案，直到截断后的文案与后缀能在最后一行完整显示
            var bestTruncateIndex = -1

            // Tries every length from the full caption down to 0, one measurement per step, and
            // takes the first that fits, which is the longest. For example, a 40-character caption
            // that first fits at 31 characters fails at 40 through 32.
            for (length in mainContent.length downTo 0) {
                val truncatedContent = mainContent.substring(0, length)
                val content = buildAnnotatedString {
                    withStyle(textStyle.toSpanStyle()) {
                        append(truncatedContent)
                    }
                    append(suffixContent)
                }

                val truncatedMeasure = textMeasurer.measure(
                    content,
                    style = textStyle,
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = maxLines,
                    constraints = constraints
                )

                val fits = !truncatedMeasure.hasVisualOverflow && truncatedMeasure.lineCount <= maxLines

                if (fits) {
                    val lastLineIndex = truncatedMeasure.lineCount - 1
                    if (lastLineIndex >= 0) {
                        val startOffset = truncatedMeasure.getLineStart(lastLineIndex)
                        val endOffset = truncatedMeasure.getLineEnd(lastLineIndex, visibleEnd = true)
                        val suffixStartOffset = length
                        val suffixEndOffset = suffixStartOffset + suffixContent.length
                        // The prefix occupies offsets [0, length) and the suffix the range after
                        // it; the suffix counts as on the last line only if it starts at or after
                        // that line's start and ends by its visible end, so it was not split
                        // across lines.
                        val suffixOnLastLine = length >= startOffset && suffixEndOffset <= endOffset

                        val left = truncatedMeasure.getLineLeft(lastLineIndex)
                        val right = truncatedMeasure.getLineRight(lastLineIndex)
                        val occupied = right - left
                        // The last line must also be at least as wide as the suffix; otherwise a
                        // shorter prefix is tried.
                        if (!suffixOnLastLine || !(occupied >= suffixWidth)) {
                            continue
                        }
                        bestTruncateIndex = length
                    } else {
                        // Accepts only a single line made of the suffix alone (caption length 0)
                        // with no width overflow.
                        if (truncatedMeasure.lineCount != 1 || content.length != suffixContent.length || truncatedMeasure.didOverflowWidth) {
                            continue
                        }
                        // 后缀正好完整显示
                        bestTruncateIndex = length
                    }

                    // Rebuilds the same string that was just measured and accepted.
                    annotatedTextState.value = buildAnnotatedString {
                        withStyle(textStyle.toSpanStyle()) {
                            append(mainContent.substring(0, bestTruncateIndex))
                        }
                        append(suffixContent)
                    }
                    return@LaunchedEffect
                }
            }

            // 整行只能容纳后缀文本
            annotatedTextState.value = suffixContent
        }

        // The Ellipsis overflow acts as a final cut if the stored text still exceeds maxLines when
        // drawn.
        ClickableText(
            text = annotatedTextState.value,
            style = textStyle,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            onClick = { offset ->
                annotatedTextState.value.getStringAnnotations(
                    tag = VIEW_MORE_KEY,
                    start = offset,
                    end = offset
                ).firstOrNull()?.let {
                    if (it.item == VIEW_MORE_VALUE) {
                        onChangeClick()
                    }
                }
            }
        )
    }
}
