package com.bralefen.live.hd

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/**
 * The slider of the beauty panels: a value from 0 to 1 (kept as a seek bar's 0 to 100). Every
 * change is handed to the value and progress listeners with whether the user made it; when the
 * user lets go, the progress listener gets the value left and the final-value listener hears
 * that the value is settled.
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

    /** Hears every change of the value, and the value the user leaves it at. */
    interface OnProgressChangedListener {
        fun onProgressChanged(progressBar: BeautyProgressBar?, progress: Float, fromUser: Boolean)

        fun onStopTrackingTouch(progressBar: BeautyProgressBar?, progress: Float, fromUser: Boolean) {
        }
    }

    private var valueListener: OnValueChangedListener? = null
    private var finalValueListener: OnFinalValueListener? = null
    private var progressListener: OnProgressChangedListener? = null
    /** How the value is read: 0 from zero, 1 centred on 0.5, 2 mapped from -1..1 (EffectButtonItem's progress type). */
    var progressType: Int = 0
        private set
    /** The fromUser flag of a value set through setCurrentValue, told to the listener with it. */
    private var settingFromUser: Boolean? = null

    init {
        max = 100
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val user = settingFromUser ?: fromUser
                valueListener?.onValueChanged(this@BeautyProgressBar, progress / 100f, user)
                progressListener?.onProgressChanged(this@BeautyProgressBar, progress / 100f, user)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                progressListener?.onStopTrackingTouch(this@BeautyProgressBar, getCurrentValue(), true)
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

    fun setProgressType(type: Int) {
        progressType = type
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener?) {
        valueListener = listener
    }

    fun setOnFinalValueListener(listener: OnFinalValueListener?) {
        finalValueListener = listener
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        progressListener = listener
    }
}
