/*
 * Shows a floating overlay window in audio or video mode and removes it again. show builds
 * non-focusable TYPE_APPLICATION_OVERLAY parameters. It wraps either a MinisizeWatchView (audio)
 * or an inflated layout (video) in a FloatingParentFrameLayout that the window manager hosts, so
 * the user can drag it. A tap on that parent calls Listener.onExpand, and the close controls call
 * Listener.onClose. isShowing guards show and dismiss against repeated calls, and dismiss detaches
 * the content so a later show can add it again.
 */
package com.bralefen.detail.watch.live.mini

import android.content.Context
import android.graphics.PixelFormat
import android.util.DisplayMetrics
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import com.bralefen.R
import com.bralefen.imchat.utils.ImChatUitl
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.minisizewatch.MinisizeWatchInfo
import com.bralefen.minisizewatch.MinisizeWatchView
import com.bralefen.resources.R.drawable
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.DisplayUtils
import com.bralefen.video_render.engine.VideoRenderEngine
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatingViewHolder(
    private val context: Context,
    private val listener: Listener,
    private val initSize: Size,
    private val isAudioMode: Boolean,
    private val avatar: String,
    private val nickName: String,
    private val isProom: Boolean,
) {
    private val TAG: String = "FloatingViewHolder"

    /**
     * Callbacks from the window: onClose comes from the close controls, onExpand from a click on
     * the draggable parent.
     */
    interface Listener {
        fun onClose()
        fun onExpand()
    }

    private val miniView by lazy {
        MinisizeWatchView(context, null)
    }
    /**
     * In audio mode the root is the mini watch view itself; otherwise it is inflated from
     * floating_live_window with no parent, so its size comes from the params that show passes when
     * adding it.
     */
    internal val floatRoot: View by lazy {
        if (isAudioMode) {
            miniView
        } else {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater.inflate(R.layout.floating_live_window, null, false)
        }
    }
    private val windowManager by lazy {
        context.getSystemService(WindowManager::class.java) as WindowManager
    }
    val contentFrame: FrameLayout by lazy {
        floatRoot.findViewById(R.id.content_frame)
    }
    /**
     * Starts off; each voice-button click flips it and passes the new value to VideoRenderEngine.
     */
    private var voiceEnabled = false
    private var isShowing = false
    private var floatingParent: FloatingParentFrameLayout? = null

    /**
     * Converts the dp size to pixels, so 160 dp at a density of 2 becomes 320 px; floatRoot must
     * already have layout params, which it gets when show adds it to the parent.
     */
    fun resizeFloat(scaledSize: Size) {
        val params = floatRoot.layoutParams
        params.width = DisplayUtils.dpToPx(scaledSize.width.toFloat())
        params.height = DisplayUtils.dpToPx(scaledSize.height.toFloat())
        floatRoot.layoutParams = params
    }

    fun dismiss() {
        if (!isShowing) return
        try {
            // The view is removed immediately and only if attached; any failure is printed, and
            // the state below is still cleared.
            floatingParent?.let {
                if (it.isAttachedToWindow) windowManager?.removeViewImmediate(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Detaching the children lets the same floatRoot or miniView be added to a new parent on
        // the next show.
        floatingParent?.removeAllViews()
        floatingParent = null
        isShowing = false
    }

    fun show(lifecycleScope: LifecycleCoroutineScope) {
        if (isShowing) return
        // Set before the build so a repeated call returns at once; it also lets dismiss run when
        // adding the window fails.
        isShowing = true

        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        if (isAudioMode) {
            // When isProom is set the title is just the nickname; otherwise a fixed suffix follows
            // it.
            val title = if (isProom) {
                nickName
            } else {
                "${nickName}正在直播"
            }

            miniView.bindInfo(
                MinisizeWatchInfo(
                    avatar,
                    nickName,
                    title,
                    2,
                )
            ){
                // The close callback handed to bindInfo forwards to Listener.onClose.
                listener.onClose()
            }
            miniView.setMode(2)
            floatingParent = FloatingParentFrameLayout(context)
            floatingParent?.windowParams = layoutParams
            floatingParent?.windowManager = windowManager
            val audioParams = ViewGroup.LayoutParams(ImChatUitl.dpToPx(180f), ImChatUitl.dpToPx(45f))

            floatingParent?.addView(miniView, audioParams)
            layoutParams.gravity = Gravity.START or Gravity.TOP
            val dm = DisplayMetrics()
            windowManager?.defaultDisplay?.getMetrics(dm)
            val closeMargin = Resource.dpToPx(10)

            // x is the screen width minus a 10 dp margin, so at density 3 on a 1080 px screen it
            // is 1080 − 30 = 1050 px; y sits 100 dp above the bottom.
            layoutParams.x = dm.widthPixels - closeMargin
            layoutParams.y = dm.heightPixels - Resource.dpToPx(100)
            try {
                windowManager?.addView(floatingParent, layoutParams)
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
                dismiss()
                return
            }
            isShowing = true
        } else {
            // The video branch adds nothing if the root is still attached to a window.
            floatRoot.takeIf { !it.isAttachedToWindow }?.also { root ->
                lifecycleScope.launch {
                    // The root stays transparent for its first 200 ms, then becomes fully visible
                    // at once.
                    floatRoot.alpha = 0f
                    delay(200)
                    floatRoot.alpha = 1f
                }
                // initSize is used as pixels, as given, unlike resizeFloat, which converts from
                // dp.
                val scaledWidth = initSize.width
                val scaledHeight = initSize.height
                floatingParent = FloatingParentFrameLayout(context)
                floatingParent?.windowParams = layoutParams
                floatingParent?.windowManager = windowManager
                floatingParent?.addView(root, ViewGroup.LayoutParams(scaledWidth, scaledHeight))
                layoutParams.gravity = Gravity.START or Gravity.TOP
                val dm = DisplayMetrics()
                @Suppress("DEPRECATION") windowManager?.defaultDisplay?.getMetrics(dm)

                val closeMargin = Resource.dpToPx(10)
                // The right edge lands 10 dp from the screen edge; with a width of 1080, an
                // initSize width of 360 and a margin of 30, x = 690, and y starts halfway down.
                layoutParams.x = dm.widthPixels - scaledWidth - closeMargin
                layoutParams.y = dm.heightPixels / 2
                try {
                    windowManager?.addView(floatingParent, layoutParams)
                } catch (e: WindowManager.BadTokenException) {
                    e.printStackTrace()
                    dismiss()
                    return
                }
                isShowing = true
                root.findViewById<View>(R.id.close_button).setOnClickListener { listener.onClose() }
                root.findViewById<ImageView>(R.id.voice_button).also { voiceIv ->
                    voiceIv.setOnClickListener {
                        voiceEnabled = !voiceEnabled
                        if (voiceEnabled) {
                            voiceIv.setImageResource(drawable.ic_voice_on)
                        } else {
                            voiceIv.setImageResource(drawable.ic_voice_off)
                        }
                        VideoRenderEngine.setVoiceEnabled(voiceEnabled)
                    }
                }


                // The tip shows only until this flag is saved once; after that it is skipped.
                if (!PreferenceManagerLite.getBooleanPref(
                        "watch_live_auto_float_tip_shown",
                        false
                    )
                ) {
                    root.findViewById<TextView>(R.id.auto_float_tip).also {
                        it.visibility = View.VISIBLE
                        // The first touch hides the tip; returning false leaves that touch
                        // unconsumed.
                        it.setOnTouchListener { v, event ->
                            hideTip(it)
                            false
                        }
                        // Otherwise the tip hides itself after 4 s; both paths save the flag
                        // through hideTip.
                        lifecycleScope.launch {
                            delay(4000)
                            hideTip(it)
                        }
                    }
                }
            }
        }
        // The parent calls performClick only when a touch ends without a drag, so only taps expand
        // the window.
        floatingParent?.setOnClickListener {
            listener.onExpand()
        }
    }

    /**
     * Hides the tip and records that it was shown, so the preference check in show skips it from
     * then on.
     */
    private fun hideTip(it: TextView) {
        it.visibility = View.GONE
        PreferenceManagerLite.putBooleanPref(
            "watch_live_auto_float_tip_shown",
            true
        )
    }
}
