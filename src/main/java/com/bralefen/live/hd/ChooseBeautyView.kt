package com.bralefen.live.hd

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.bralefen.manager.PreferenceManagerLite

/**
 * The stored beauty values that the live camera applies: the normal mode's four values (kept by
 * NormalEffectViewManager under "save_*_key") and the byte-effect mode's (ByteEffectViewManager's
 * "save_new_*_key"), by beauty type code (555 smooth, 556 whiten, 557 big eyes, 559 thin face,
 * 560 sharpen). A value never saved reads as its default, untouched (0).
 *
 * As a view it is the camera preview's beauty panel: a bar for each normal-mode value; a move
 * keeps the value and sends it to the handler (what = its type code, obj = the Float value).
 */
class ChooseBeautyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val types = intArrayOf(555, 556, 557, 559)
    private val names = arrayOf("磨皮", "美白", "大眼", "瘦脸")
    private val bars = ArrayList<SeekBar>()
    private var beautyHandler: Handler? = null
    private var beautyListener: OnBeautyListener? = null

    /** Told when the panel is to close. */
    interface OnBeautyListener {
        fun onClose()
    }

    init {
        orientation = VERTICAL
        types.forEachIndexed { i, type ->
            addView(TextView(context).apply { text = names[i] })
            val bar = SeekBar(context).apply { max = 100 }
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (!fromUser) return
                    val value = progress / 100f
                    PreferenceManagerLite.putFloatPref(normalKey(type), value)
                    beautyHandler?.let { it.sendMessage(it.obtainMessage(type, value)) }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            bars.add(bar)
            addView(bar)
        }
    }

    fun setOnBeautyListener(listener: OnBeautyListener?) {
        beautyListener = listener
    }

    fun setHandler(handler: Handler?) {
        beautyHandler = handler
    }

    /** Puts each bar at its kept value. */
    fun refresh() {
        types.forEachIndexed { i, type -> bars[i].progress = (getBeautyValue(type) * 100).toInt() }
    }

    companion object {

        private fun normalKey(type: Int): String? = when (type) {
            555 -> "save_nenfu_key"
            556 -> "save_beauty_key"
            557 -> "save_dayan_key"
            559 -> "save_shoulian_key"
            else -> null
        }

        private fun byteKey(type: Int): String? = when (type) {
            555 -> "save_new_smooth_key"
            556 -> "save_new_whiten_key"
            557 -> "save_new_big_eye_key"
            559 -> "save_new_overall_key"
            560 -> "save_new_sharpen_key"
            else -> null
        }

        @JvmStatic
        fun getBeautyValue(type: Int): Float {
            val key = normalKey(type) ?: return 0f
            return PreferenceManagerLite.getFloatPref(key, 0f)
        }

        @JvmStatic
        fun getByteBeautyValue(type: Int): Float {
            val key = byteKey(type) ?: return PreferenceManagerLite.getFloatPref(
                BeautyConstant.getByteBeautyKey(type), BeautyConstant.getByteBeautyDefault(type))
            return PreferenceManagerLite.getFloatPref(key, getByteBeautyDefaultValue(type, false))
        }

        /** The byte-effect default of a type (the same untouched value whatever the panel's orientation). */
        @JvmStatic
        fun getByteBeautyDefaultValue(type: Int, isLandscape: Boolean): Float = BeautyConstant.getByteBeautyDefault(type)

        /** Whether the byte-effect panel may be used: a switch of its own name, off by default. */
        @JvmStatic
        fun isByteEffectEnabled(): Boolean = PreferenceManagerLite.getBooleanPref("byte_effect_enabled", false)

        /** Whether a new user starts in the byte-effect mode: a switch of its own name, off by default. */
        @JvmStatic
        fun isByteEffectDefault(): Boolean = PreferenceManagerLite.getBooleanPref("byte_effect_default", false)

        /** The overall strength the levels are taken at: a preference of its own name, full (1) by default. */
        @JvmStatic
        fun getBeautyStrength(): Float = PreferenceManagerLite.getFloatPref("beauty_strength_key", 1f)
    }
}
