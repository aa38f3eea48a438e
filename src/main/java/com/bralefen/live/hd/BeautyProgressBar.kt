package com.bralefen.live.hd

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/**
 * The slider of the beauty panels: a value from 0 to 1 (kept as a seek bar's 0 to 100). Every
 * change is handed to the value listener with whether the user made it; when the user lets go,
 * the final-value listener hears that the value is settled.
 */
class BeautyProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : SeekBar(context, attrs, defStyleAttr) {

    fun interface OnValueChangedListener {
        fun onValueChanged(progressBar: BeautyProgressBar?, progress: Float, fromUser: Boolean)
    }

    interface OnFinalValueListener {
        fun onFinalValue()
    }

    private var valueListener: OnValueChangedListener? = null
    private var finalValueListener: OnFinalValueListener? = null
    /** The fromUser flag of a value set through setCurrentValue, told to the listener with it. */
    private var settingFromUser: Boolean? = null

    init {
        max = 100
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                valueListener?.onValueChanged(this@BeautyProgressBar, progress / 100f, settingFromUser ?: fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                finalValueListener?.onFinalValue()
            }
        })
    }

    /** The current value, from 0 to 1. */
    fun getCurrentValue(): Float = progress / 100f

    /** Moves the slider to [value] (0 to 1, clamped); the value listener hears it with [fromUser]. */
    fun setCurrentValue(value: Float, fromUser: Boolean) {
        settingFromUser = fromUser
        try {
            progress = Math.round(value.coerceIn(0f, 1f) * 100)
        } finally {
            settingFromUser = null
        }
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener?) {
        valueListener = listener
    }

    fun setOnFinalValueListener(listener: OnFinalValueListener?) {
        finalValueListener = listener
    }
}
