/*
 * A zero-width, full-height popup window on the activity's decor view tracks how far the visible
 * display frame shrinks below the largest bottom it has seen, and reports that gap as keyboard
 * height. The constructor registers the layout listener and, for an AppCompatActivity, a lifecycle
 * observer. show() attaches the popup, after which each layout pass runs onGlobalLayout to update
 * the shared tracking fields and notify the listener. release(), also run on lifecycle destroy,
 * dismisses the popup and drops the listener.
 */
package com.bralefen.keybroad

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bralefen.base.HJCommonUtils
import java.lang.ref.WeakReference

fun Activity?.isActivityAlive(): Boolean {
    return this != null && !this.isFinishing && !this.isDestroyed
}

class SoftKeyboardHeightProvider(context: Activity) : PopupWindow(context),
    ViewTreeObserver.OnGlobalLayoutListener, DefaultLifecycleObserver {
    interface KeyboardListener {
        fun onHeightChanged(height: Int)
    }

    private val heightKey = "key_board_height"

    /**
     * Heights at or above two thirds of the screen height are not treated as a keyboard.
     */
    private val threshold = HJCommonUtils.getScreenHeight() / 1.5

    /**
     * Held weakly so the popup does not keep the activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null

    private var contentView: View? = null

    /**
     * Starts at -1 so the first height measured, even 0, differs from it.
     */
    private var lastHeight = -1
    private var firstLayout = true // 初始化标记为true，表示尚未进行第一次布局
    private var maxBottom = 0 // 用于存储视图可见区域底部的最大值
    private var listener: KeyboardListener? = null

    init {
        activityRef = WeakReference(context)
        contentView = View(context)

        setContentView(contentView)
        contentView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        // Zero width with full height and ADJUST_RESIZE lets the popup's frame shrink with the
        // keyboard.
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED

        if (context is AppCompatActivity) {
            context.lifecycle.addObserver(this)
        }
    }

    fun show() {
        if (isShowing) return

        val decorView = activityRef?.get()?.window?.decorView ?: return

        // Posting defers showing until the decor view can host the window, so the activity is
        // checked again first.
        decorView.post {
            if (activityRef?.get().isActivityAlive()) {
                // 在Activity有效时显示弹窗
                showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    fun release() {
        dismiss()
        listener = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        release()
    }

    /**
     * Overrides tracking state read by onGlobalLayout; setting firstLayout true suppresses the
     * next notification.
     */
    fun setFirstLayout(firstLayout: Boolean) {
        this.firstLayout = firstLayout
    }

    fun setMaxBottom(maxBottom: Int) {
        this.maxBottom = maxBottom
    }

    fun setLastHeight(lastHeight: Int) {
        this.lastHeight = lastHeight
    }

    fun setListener(listener: KeyboardListener?) {
        this.listener = listener
    }

    override fun onGlobalLayout() {
        val r = Rect()
        contentView?.getWindowVisibleDisplayFrame(r)
        val bottom = r.bottom
        // 更新最大底部坐标
        if (bottom > maxBottom) {
            maxBottom = bottom
        }
        // 计算当前键盘高度
        @Suppress("KotlinConstantConditions")
        val currentHeight = maxBottom - bottom
        if (currentHeight < threshold) {
            // 如果键盘高度变了且不是第一次布局，则通知高度变化
            if (listener != null && currentHeight != lastHeight && !firstLayout) {
                listener?.onHeightChanged(currentHeight)
            }
            lastHeight = currentHeight
        }
        firstLayout = false // 之后的布局调整不再是第一次
    }
}
