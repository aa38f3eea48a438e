/*
 * Builds the default loading screen: a full-screen gradient frame holding a centered vertical
 * column with a progress bar, a status line and a retry button that starts hidden. The returned
 * controller keeps these views and exposes the frame as its view. Each render call rewrites the
 * text, the visibility and the retry listener from the given state, byte counts and error. A
 * layout listener on the frame resizes the column each time the frame is laid out, so the column's
 * width follows the screen.
 */
package com.bralefen.game.sdk.internal

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.game.sdk.ContentState
import com.bralefen.game.sdk.LoadingViewFactory
import com.bralefen.game.sdk.SdkError

/**
 * Each create call builds a new set of views for the given context, and the controllers it returns
 * share none of them.
 */
public class DefaultLoadingViewFactory : LoadingViewFactory {
    override fun create(context: Context): LoadingViewFactory.Controller = object : LoadingViewFactory.Controller {
        private val statusText = TextView(context).apply { gravity = Gravity.CENTER; textSize = 14f; setTextColor(Color.WHITE) }
        private val progressView = GameLoadingProgressView(context).apply { tag = "hjgame-progress" }
        // Render is the only place that shows this button; it stays gone until then.
        private val retryButton = Button(context).apply {
            tag = "hjgame-retry"; text = "重试"; visibility = View.GONE
            setTextColor(0xff263122.toInt())
            background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(0xffffbd42.toInt(), 0xffff8126.toInt())).apply { cornerRadius = toPx(24).toFloat() }
        }
        // The column starts 280dp wide, and updateContentWidth narrows it after the first layout.
        private val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(progressView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toPx(30)))
            addView(statusText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = toPx(12) })
            addView(retryButton, LinearLayout.LayoutParams(toPx(128), toPx(48)).apply { topMargin = toPx(18) })
        }
        private val rootLayout = FrameLayout(context).apply {
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0xff173c18.toInt(), 0xff3f751f.toInt(), 0xff173c18.toInt()))
            addView(contentLayout, FrameLayout.LayoutParams(toPx(280), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            // The listener passes every bound to updateContentWidth, which reads only the new left
            // and right.
            addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                updateContentWidth(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
            }
        }

        // Converts dp to pixels by the screen density and truncates the result; at density 2.75,
        // 280 becomes 770.
        private fun toPx(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

        private fun updateContentWidth(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int,
        ) {
            // Finds the width usable inside the frame's padding, floored at zero so that a
            // collapsed frame gives zero and never a negative width.
            val available = (right - left - rootLayout.paddingLeft - rootLayout.paddingRight).coerceAtLeast(0)
            // The column gets 72% of that width, capped at 280dp; at density 3 with 1000 px
            // available, 0.72 × 1000 = 720 is less than 840, so the column is 720 px.
            val width = minOf(toPx(280), (available * 0.72f).toInt())
            // Reassigning layout params requests another layout, which would fire this listener
            // again; comparing first ends that loop once the width is settled.
            if (contentLayout.layoutParams.width != width) {
                val params = contentLayout.layoutParams as FrameLayout.LayoutParams
                params.width = width
                contentLayout.layoutParams = params
            }
        }

        override val view: View get() = rootLayout

        override fun render(state: ContentState, completedBytes: Long, totalBytes: Long, error: SdkError?, retry: Runnable?) {
            // READY hides the whole screen, and every other state shows it.
            rootLayout.visibility = if (state == ContentState.READY) View.GONE else View.VISIBLE
            statusText.text = when (state) {
                ContentState.CHECKING -> "正在检查游戏资源…"
                // The percent is truncated and then clamped, so 512 of 2048 bytes shows 25%; a
                // total of zero or less shows the text with no number.
                ContentState.DOWNLOADING -> if (totalBytes > 0) "正在下载游戏 ${(completedBytes.toDouble() / totalBytes * 100).toInt().coerceIn(0, 100)}%" else "正在下载游戏…"
                ContentState.VERIFYING -> "正在校验游戏资源…"
                ContentState.INSTALLING -> "正在准备游戏资源…"
                ContentState.LAUNCHING -> "正在启动游戏…"
                ContentState.READY -> "游戏已就绪"
                ContentState.RETRYABLE_ERROR -> if (error?.code == SdkError.Code.STORAGE) "存储空间不足或不可用，请检查后重试" else "游戏加载失败，请重试"
                // A null error, or any code not listed, falls through to the generic message.
                ContentState.TERMINAL_ERROR -> when (error?.code) {
                    SdkError.Code.GAME_DISABLED -> "游戏暂不可用"
                    SdkError.Code.CAPABILITY_UNSUPPORTED,
                    SdkError.Code.CAPABILITY_MISSING,
                    SdkError.Code.CAPABILITY_VERSION_MISMATCH,
                    SdkError.Code.INCOMPATIBLE_ENGINE,
                    SdkError.Code.INCOMPATIBLE_RUNTIME -> "当前客户端暂不支持此游戏，请升级客户端"
                    else -> "游戏资源验证失败，暂时无法进入"
                }
            }
            // In either error state the progress bar is hidden, which leaves the message and
            // possibly the retry button.
            val closed = state == ContentState.RETRYABLE_ERROR || state == ContentState.TERMINAL_ERROR
            progressView.visibility = if (closed) View.GONE else View.VISIBLE
            // A fraction is passed only while downloading with a known total; clamping to 0..1
            // makes an overshooting byte count show as full.
            val progress = if (state == ContentState.DOWNLOADING && totalBytes > 0) {
                (completedBytes.toDouble() / totalBytes).coerceIn(0.0, 1.0).toFloat()
            } else {
                null
            }
            // CHECKING and both error states fall through to the checking label; in the error
            // states the bar is already hidden.
            val label = when (state) {
                ContentState.DOWNLOADING -> if (progress != null) {
                    "下载中 ${(completedBytes.toDouble() / totalBytes * 100).toInt().coerceIn(0, 100)}%"
                } else {
                    "下载中"
                }
                ContentState.VERIFYING -> "校验中"
                ContentState.INSTALLING -> "准备中"
                ContentState.LAUNCHING -> "启动中"
                ContentState.READY -> "已就绪"
                else -> "检查中"
            }
            progressView.setProgress(progress, label)
            // Retry needs both a retryable error and a non-null callback.
            val showRetry = state == ContentState.RETRYABLE_ERROR && retry != null
            retryButton.visibility = if (showRetry) View.VISIBLE else View.GONE
            // Clearing the listener in every other case stops a callback from an earlier render
            // from firing after the state has moved on.
            retryButton.setOnClickListener(if (showRetry) View.OnClickListener { retry?.run() } else null)
        }
    }
}
