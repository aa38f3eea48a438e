/*
 * Bottom dialog that shows a camera preview on a TextureView through an external render view, and
 * applies five beauty levels and an auxiliary filter to it. onCreate wires click listeners,
 * attaches the texture, and posts a task that applies the saved beauty values. Later changes
 * arrive as messages on the main-thread weakHandler, which is handed to the beauty panel. Each
 * setter clamps its level, stores it, and resends all five levels together to the render view.
 * renderView must be set before onCreate runs, and subclasses must supply getLayoutId.
 */
package com.bralefen.main

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.TextureView
import android.view.View
import com.bralefen.R
import com.bralefen.base.WeakHandler
import com.bralefen.base.dialog.BottomShowDialog
import com.bralefen.live.effect.FilterView
import com.bralefen.live.hd.ChooseBeautyView
import com.bralefen.live.utils.FilterUtils
import com.bralefen.live.utils.FilterUtilsLite
import com.bralefen.video_render.ISurfaceHolderCallBack
import com.bralefen.video_render.IVideoRenderViewInterface
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 摄像头预览Dialog
 */
open class CameraPreviewForAudioLivingDialog(context: Activity, style: Int) : BottomShowDialog(
    context, style
), WeakHandler.IHandler, ICameraPreviewDialog2 {
    /**
     * Must be assigned before onCreate, which dereferences it with !!.
     */
    var renderView: IVideoRenderViewInterface? = null
    protected var beautyView: ChooseBeautyView? = null
        private set
    /**
     * Last beauty levels. The setters store either 0 or a value in 0.05..1, while
     * loadBeautyDefaults stores the raw saved values.
     */
    private var smoothLevel = 0f
    private var brightLevel = 0f
    private var slimLevel = 0f
    private var whitenLevel = 0f
    private var noseLevel = 0f
    /**
     * Size of the preview texture once it is available. It is null until then, and filter messages
     * skip the preview step while it is null.
     */
    private var previewBounds: Rect? = null
    open var previewCallback: CameraPreviewCallback2? = null
    private val weakHandler: WeakHandler
    private val released = AtomicBoolean(false)
    private fun release() {}
    private fun setSlimLevel(level: Float) {
        // Out-of-range values turn the effect off: 0.03 or 1.2 become 0, while 0.05 and 1.0 pass
        // unchanged.
        val currentLevel = if (level < 0.05f || level > 1f) {
            0f
        } else {
            level
        }
        slimLevel = currentLevel
        // All five levels go out in one call, so the other fields must already hold their current
        // values.
        renderView?.setBeauty(
            smoothLevel, brightLevel, slimLevel,
            whitenLevel, noseLevel, ChooseBeautyView.getBeautyStrength()
        )
    }

    private fun setSmoothLevel(level: Float) {
        val currentLevel = if (level < 0.05f || level > 1f) {
            0f
        } else {
            level
        }
        smoothLevel = currentLevel
        renderView?.setBeauty(
            smoothLevel, brightLevel, slimLevel,
            whitenLevel, noseLevel, ChooseBeautyView.getBeautyStrength()
        )
    }

    private fun setBrightLevel(level: Float) {
        val currentLevel = if (level < 0.05f || level > 1f) {
            0f
        } else {
            level
        }
        brightLevel = currentLevel
        renderView?.setBeauty(
            smoothLevel, brightLevel, slimLevel,
            whitenLevel, noseLevel, ChooseBeautyView.getBeautyStrength()
        )
    }

    private fun setNoseLevel(level: Float) {
        val currentLevel = if (level < 0.05f || level > 1f) {
            0f
        } else {
            level
        }
        noseLevel = currentLevel
        renderView?.setBeauty(
            smoothLevel, brightLevel, slimLevel,
            whitenLevel, noseLevel, ChooseBeautyView.getBeautyStrength()
        )
    }

    private fun setWhitenLevel(level: Float) {
        val currentLevel = if (level < 0.05f || level > 1f) {
            0f
        } else {
            level
        }
        whitenLevel = currentLevel
        renderView?.setBeauty(
            smoothLevel, brightLevel, slimLevel,
            whitenLevel, noseLevel, ChooseBeautyView.getBeautyStrength()
        )
    }

    /**
     * Reads the saved levels by key without clamping; these keys match the message codes handled
     * below.
     */
    private fun loadBeautyDefaults() {
        smoothLevel = ChooseBeautyView.getBeautyValue(555)
        brightLevel = ChooseBeautyView.getBeautyValue(556)
        slimLevel = ChooseBeautyView.getBeautyValue(559)
        whitenLevel = ChooseBeautyView.getBeautyValue(557)
        noseLevel = ChooseBeautyView.getBeautyValue(560)
    }

    override fun handleMessage(msg: Message?) {
        // Messages are dropped once the dialog is hidden.
        if (!isShowing) {
            return
        }
        if (msg == null) return
        when (msg.what) {
            // For beauty codes msg.obj must be a Float, or the cast throws.
            555 -> applyBeautyValue(555, msg.obj as Float)
            556 -> applyBeautyValue(556, msg.obj as Float)
            559 -> applyBeautyValue(559, msg.obj as Float)
            557 -> applyBeautyValue(557, msg.obj as Float)
            560 -> applyBeautyValue(560, msg.obj as Float)
            // Filter change: obj is the filter name and arg1 its index. It is applied through
            // setAuxFilter, and also to the preview region once previewBounds is known.
            666 -> {
                renderView?.setAuxFilter(
                    FilterUtilsLite.getFilterPath(msg.obj as String), msg.arg1
                )
                // A local copy lets the null check smart-cast a mutable property.
                val bounds = previewBounds
                if (bounds != null) {
                    renderView?.setPreViewAuxFilter(
                        bounds, FilterUtilsLite
                            .getFilterPath(msg.obj as String), msg.arg1
                    )
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.aug -> dismiss()
            // The callback is optional, and a click without one does nothing.
            R.id.od -> if (previewCallback != null) {
                previewCallback!!.onAction()
            }
            else -> {
            }
        }
    }

    override fun getLayoutId(): Int {
        // Subclasses must override this, because the base dialog has no layout of its own.
        throw AbstractMethodError()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Levels load before any setter runs, so each combined setBeauty call starts from the
        // saved values.
        loadBeautyDefaults()
        findViewById<View>(R.id.aug).setOnClickListener(this)
        findViewById<View>(R.id.de6).setOnClickListener(this)
        findViewById<View>(R.id.od).setOnClickListener(this)
        val textureView = findViewById<TextureView>(R.id.po)
        renderView!!.setOtherRenderView(textureView, object : ISurfaceHolderCallBack {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
                // With filter index 0 the preview is shown without an auxiliary filter; otherwise
                // the current filter is applied to the preview area.
                previewBounds = Rect(0, 0, width, height)
                if (FilterView.getFilterIndex() == 0) {
                    renderView!!.showOtherLiveScreen(previewBounds)
                } else {
                    renderView!!.setPreViewAuxFilter(
                        previewBounds,
                        FilterUtils.getCurrentFilter(),
                        FilterView.getFilterIndex()
                    )
                }
            }
        })
        renderView!!.setPreviewVisibleByPos(0, true, false)
        beautyView = findViewById(R.id.id)
        // Passing the handler to the beauty panel lets its messages reach handleMessage.
        beautyView?.setHandler(weakHandler)
        // Posted rather than run inline, so the saved levels are reapplied through the clamping
        // setters after onCreate returns. It stops early if no owner activity is set.
        weakHandler.post(object : Runnable {
            override fun run() {
                if (ownerActivity == null) return
                applyBeautyValue(559, ChooseBeautyView.getBeautyValue(559))
                applyBeautyValue(557, ChooseBeautyView.getBeautyValue(557))
                applyBeautyValue(560, ChooseBeautyView.getBeautyValue(560))
                applyBeautyValue(556, ChooseBeautyView.getBeautyValue(556))
                applyBeautyValue(555, ChooseBeautyView.getBeautyValue(555))
            }
        })
    }

    /**
     * Maps a key to its setter; unknown keys are ignored.
     */
    private fun applyBeautyValue(key: Int, value: Float) {
        when (key) {
            556 -> setBrightLevel(value)
            555 -> setSmoothLevel(value)
            557 -> setWhitenLevel(value)
            559 -> setSlimLevel(value)
            560 -> setNoseLevel(value)
            else -> {
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun initDialogAttrs(context: Context?) {
        super.initDialogAttrs(context)
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true)
    }

    init {
        // Bound to the main looper, so messages and posted tasks run on the UI thread.
        weakHandler = WeakHandler(this, Looper.getMainLooper())
    }
}
