/*
 * Shows a rules dialog whose whole view is built with Compose. The fragment returns a ComposeView
 * as its root, and ExplainLayout draws a fixed white card centred on the screen with a title, a
 * close icon and a scrolling list of four numbered rules. The layout knows nothing about the
 * fragment: the only link back is the onDismiss lambda, which the close icon calls to close the
 * dialog.
 */
package com.bralefen.expansionwall.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.R
import com.bralefen.base.dialog.FullScreenDialogFragment
import com.bralefen.composeui.hjTheme

/**
 * Relies on FullScreenDialogFragment for the window setup and adds only the Compose content.
 */
class ExpansionWallExplainTextFragment : FullScreenDialogFragment() {

    companion object {
        /**
         * Takes no arguments, so the dialog has no state to restore or pass in.
         */
        fun newInstance(): ExpansionWallExplainTextFragment {
            return ExpansionWallExplainTextFragment()
        }
    }

    /**
     * Builds the view in code rather than inflating a layout, so inflater and container are not
     * used.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The ComposeView uses the fragment's context, so this must run while the fragment is
        // attached.
        return ComposeView(requireContext()).apply {
            setContent {
                // dismissAllowingStateLoss does not throw if the tap arrives after the host has
                // saved its state. The dialog is only closed and nothing else is kept.
                ExplainLayout(onDismiss = {
                    dismissAllowingStateLoss()
                })
            }
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}

/**
 * Stateless: every value is fixed, and the caller decides what closing means through onDismiss.
 */
@Composable
fun ExplainLayout(onDismiss: () -> Unit) {
    // Everything below is drawn inside hjTheme, although every text colour and size here is set
    // explicitly.
    hjTheme {
        // Fills the dialog area so the card below can be centred in it.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The card has a fixed 315 by 340 dp size whatever the screen size. After the list's
            // padding, the text gets 315 - 60 = 255 dp of width.
            Box(
                modifier = Modifier
                    .width(315.dp)
                    .height(340.dp)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(10.dp)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Aligned to the top centre, so it stays centred even though the Box aligns other
                // content to the top start.
                Text(
                    text = "扩列宣言规则",
                    modifier = Modifier
                        .padding(top = 30.dp)
                        .align(Alignment.TopCenter),
                    color = Color(0xFF333333),
                    fontSize = 18.sp,
                )
                // The modifiers run in order: padding comes first, so the 10 dp gap sits outside
                // the icon, and clickable comes after size, so only the 20 dp icon responds to a
                // tap. The content description is empty, so screen readers get no label for it.
                Image(
                    painter = painterResource(R.drawable.ic_explain_close),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 10.dp, top = 10.dp)
                        .size(20.dp)
                        .clickable {
                            // This is the only way the layout itself closes the dialog.
                            onDismiss()
                        }
                )
                // The 68 dp top padding keeps the list below the title, which starts 30 dp down,
                // and below the close icon. With 30 dp at the bottom, 340 - 68 - 30 = 242 dp of
                // height is left, and the list scrolls if the rules are taller than that.
                LazyColumn(
                    modifier = Modifier
                        .padding(start = 30.dp, end = 30.dp, top = 68.dp, bottom = 30.dp)
                        .fillMaxWidth()
                ) {
                    // Each numbered rule is its own lazy item built from styled spans. Spans in
                    // 0xFFEF1F84 mark the restriction in each rule, and the rest are 0xFF333333 like
                    // the title. The string pieces are joined with no separator, so the punctuation
                    // has to stay inside each append.
                    item {
                        // Every rule uses a 22 sp line height for 14 sp text, so wrapped lines
                        // keep the same spacing.
                        Text(
                            buildAnnotatedString {
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFF333333),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // Rule 1 says only the host may start a declaration, and its
                                    // purpose.
                                    append("1.扩列宣言只能由主播发起，宣言内容是寻找志同道合的CP，点燃更多CP故事。")
                                }
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFFEF1F84),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // This highlighted sentence is the restriction for voice live
                                    // rooms.
                                    append("CP/表白/脱单等内容不允许在语音直播间发起。")
                                }
                            },
                            lineHeight = 22.sp
                        )
                    }
                    item {
                        Text(
                            buildAnnotatedString {
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFF333333),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // Rule 2 names the time window after a declaration is started
                                    // in a voice live room.
                                    append("2.在语音直播间发起宣言1~2小时内")
                                }
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFFEF1F84),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // The highlighted part is what is not allowed during that
                                    // window.
                                    append("不允许切换房间类型或直播方式。")
                                }
                            },
                            lineHeight = 22.sp
                        )
                    }
                    item {
                        Text(
                            buildAnnotatedString {
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFF333333),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // Rule 3 alternates two plain spans and two highlighted spans,
                                    // four spans in all, so the photo requirements read as one
                                    // sentence.
                                    append("3.发起宣言需上传包含")
                                }
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFFEF1F84),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // The photo requirement itself is highlighted.
                                    append("主播的横版照片。")
                                }
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFF333333),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // The blurred-face rule is in plain text, unlike the covering
                                    // rule that follows.
                                    append("脸模糊处理不能上传，")
                                }
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFFEF1F84),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // The highlighted part lists what may not cover the face.
                                    append("不得使用表情包、带有删除等内容遮挡人脸。")
                                }
                            },
                            lineHeight = 22.sp
                        )
                    }
                    item {
                        Text(
                            buildAnnotatedString {
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFF333333),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // Rule 4 highlights only the two allowed actions in the middle
                                    // of the sentence.
                                    append("4.允许")
                                }
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFFEF1F84),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    append("撤回/修改")
                                }
                                withStyle(
                                    style = SpanStyle(
                                        color = Color(0xFF333333),
                                        fontSize = 14.sp
                                    )
                                ) {
                                    // The once-a-day limit is in plain colour, unlike the
                                    // highlighted restrictions in rules 1 to 3.
                                    append("发起扩列宣言，每日上限一次。")
                                }
                            },
                            lineHeight = 22.sp
                        )
                    }

                }
            }
        }
    }
}
