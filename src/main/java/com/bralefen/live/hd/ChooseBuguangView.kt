/*
 * A switch-and-slider panel that starts from the value and on/off state stored in
 * PreferenceManagerLite. It forwards slider movement and switch changes to a BuguangListener and
 * logs statistics events through EventAgentWrapper. When the panel is off, the slider is shown at
 * 0.2 alpha; when it is on, the slider is fully opaque. onValueChanged receives every progress
 * update, while onFinalValue reports only the last progress seen, scaled to a whole number.
 */
package com.bralefen.live.hd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bralefen.baseui.R
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.LivingLog
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

class ChooseBuguangView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, BeautyProgressBar.OnFinalValueListener {
    private val TAG = "ChooseBuguangView"

    private var toggleView: ImageView? = null
    private var progressBar: BeautyProgressBar? = null
    private var listener: BuguangListener? = null

    /**
     * Holds the latest progress from the value listener, because onFinalValue gets no value of its
     * own.
     */
    private var progressValue: Float = 0F
    /**
     * Tracks the current state so that each click on the switch flips it.
     */
    private var isOpen: Boolean = false

    /**
     * Declared before the init block, so this preference is read before initViews runs and uses
     * it.
     */
    private var initialValue = PreferenceManagerLite.getBuguangValue()

    interface BuguangListener {
        fun onValueChanged(curr: Float)
        fun onSwitchChanged(on: Boolean)
    }

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        View.inflate(context, R.layout.choose_buguang_view, this)
        toggleView = findViewById(R.id.face_powder_eye_switch)
        toggleView?.setOnClickListener(this)

        progressBar = findViewById(R.id.face_powder_seek_bar)
        progressBar?.setCurrentValue(initialValue, false)

        // Only the stored flag decides the starting alpha and selection; in the open branch the
        // listener is not notified.
        if (PreferenceManagerLite.isBuguangOpen()) {
            progressBar?.alpha = 1.0f
            toggleView?.isSelected = true
            isOpen = true
        } else {
            progressBar?.alpha = 0.2f
            toggleView?.isSelected = false
            listener?.onSwitchChanged((false))
        }

        progressBar?.setOnValueChangedListener { progressBar, progress, fromUser ->
            onProgressChanged(progressBar, progress, fromUser)
        }
        progressBar?.setOnFinalValueListener(this)
    }

    private fun onProgressChanged(progressBar: BeautyProgressBar?, progress: Float, fromUser: Boolean) {
        progressValue = progress
        listener?.onValueChanged(progress)
    }

    override fun onFinalValue() {
        // Scales progress to a whole number, so 0.456 becomes 45.6 and rounds to 46.
        var value = (progressValue * 100).roundToInt()
        val map: HashMap<String, String> = HashMap()
        val name: String = value.toString()
        map["value"] = name
        LivingLog.log("FinalValue", "Event_dadian $name")
        EventAgentWrapper.onEvent(context, "Advancedfilllight_liveroom_number", map)
    }

    /**
     * Called both by switch clicks and by outside code; in both cases it updates the visuals and
     * notifies the listener.
     */
    fun setOpen(open: Boolean) {
        isOpen = open
        progressBar?.alpha = if (open) 1.0f else 0.2f
        toggleView?.isSelected = open
        listener?.onSwitchChanged(open)
    }

    fun setListener(buguangListener: BuguangListener) {
        listener = buguangListener
    }

    override fun onClick(v: View) {
        val map: HashMap<String, String> = HashMap()
        when (v.id) {
            // The next state is the opposite of isOpen, and the logged "name" parameter carries
            // the matching on or off label.
            R.id.face_powder_eye_switch -> if (!isOpen) {
                setOpen(true)
                map["name"] = "开"
                EventAgentWrapper.onEvent(context, "Advancedfilllight_liveroom", map)
            } else {
                setOpen(false)
                map["name"] = "关"
                EventAgentWrapper.onEvent(context, "Advancedfilllight_liveroom", map)
            }
            else -> {
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

}
