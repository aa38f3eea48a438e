/*
 * Drives a hold-to-record voice control. A long press on the button checks the record-audio
 * permission, shows a recording panel inflated from the stub and starts the recorder. Dragging the
 * finger above a line near the bottom of the root layout switches to a cancel state, and lifting
 * it hides the panel and stops recording. The recorder's callbacks update a mm:ss timer, and on
 * finish either pass the file to the listener or delete it, depending on isShouldSend at that
 * moment.
 */
package com.bralefen.sayhello.send

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.base.permission.PermissionManager
import com.bralefen.resources.R.color
import com.bralefen.sayhello.R.dimen
import com.bralefen.sayhello.R.id
import com.bralefen.sayhello.R.string
import com.bralefen.utils.JobWorker
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopArcView
import com.qihoo.qchatkit.audio.GroupImAudioRecorder
import com.qihoo.qchatkit.audio.GroupImRecordListener
import java.io.File

class SayHelloVoiceManager constructor(
    private val rootLayout: ViewGroup,
    private val voiceBtn: View,
    private val voiceStub: ViewStub,
    private val listener: Listener?,
    private val enabled: Boolean,
    private val disableMsg: String?
) {
    val context: Context = rootLayout.context
    private val resources = context.resources

    private var voicePanel: ViewGroup? = null
    private var lottieView: LottieAnimationView? = null
    private var hintView: View? = null

    /**
     * The stub is inflated once, on the first access in applyVoiceActive(true). That access also
     * fills the nullable view fields, so before the first recording they are null and applyState
     * and setArcColor leave the views untouched.
     */
    private val lazyPanel: ViewGroup by lazy {
        val panel = voiceStub.inflate() as ViewGroup
        panel.isClickable = true
        val root = panel
        titleView = root.findViewById(id.D)
        subtitleView = root.findViewById(id.B)
        arcView = root.findViewById(id.V)
        timerText =
            root.findViewById<TextView>(id.X).also { it.typeface = GlobalFunctionsLite.getTypeface() }
        val holder = root.findViewById<ViewGroup>(id.Y)
        voicePanel = holder
        lottieView = root.findViewById(id.Z)
        hintView = root.findViewById(id.W)
        panel
    }

    private val activeColor = resources.getColor(color.K)
    private val idleColor = resources.getColor(color.A)
    private val recordingTitle = resources.getString(string.c)
    private val idleTitle = resources.getString(string.a)
    private val recordingSubtitle = resources.getString(string.d)
    private val idleSubtitle = resources.getString(string.b)
    private val recordingSubtitleColor = resources.getColor(color.B)
    private val idleSubtitleColor = resources.getColor(color.I)

    private val touchRect = Rect()
    private var cancelThreshold = 0

    /**
     * True means releasing will send, false means the finger is in the cancel region. Every
     * assignment runs applyState, even when the value is unchanged; the old value only decides
     * whether the arc color animates.
     */
    var isShouldSend = true
        set(value) {
            val origin = field
            field = value
            applyState(origin, value)
        }

    /**
     * The active branch calls setListener(null) because a ViewPropertyAnimator keeps its listener
     * for later animations. Without it, the hide-on-end listener from an earlier idle transition
     * would set the panel to GONE when the scale-up finished. In the idle branch the panel stays
     * visible until its 200 ms scale-down ends.
     */
    private fun applyState(origin:Boolean,active:Boolean){
        val changed = origin != active
        if (active) {
            setArcColor(activeColor, changed)
            timerText?.visibility = View.VISIBLE
            voicePanel?.let {
                it.visibility = View.VISIBLE
                it.animate().alpha(1f).setDuration(200).start()
                it.animate().scaleX(1f).setDuration(200).setListener(null).start()
            }
            hintView?.let {
                it.visibility = View.GONE
                it.animate().alpha(0f).setDuration(200).start()
            }
            titleView?.text = recordingTitle
            subtitleView?.apply {
                text = recordingSubtitle
                setTextColor(recordingSubtitleColor)
            }
        } else {
            setArcColor(idleColor, changed)
            timerText?.visibility = View.GONE
            voicePanel?.animate()?.alpha(0f)?.setDuration(200)?.start()
            voicePanel?.animate()?.scaleX(.5f)?.setDuration(200)
                ?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        voicePanel?.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })?.start()
            hintView?.let {
                it.visibility = View.VISIBLE
                it.animate().alpha(1f).setDuration(200).start()
            }
            titleView?.text = idleTitle
            subtitleView?.apply {
                text = idleSubtitle
                setTextColor(idleSubtitleColor)
            }
        }
    }

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var arcView: TopArcView? = null
    private var timerText: TextView? = null

    /**
     * When animated, the color fades from the view's current color to the target over 200 ms. For
     * example, the long press sets isShouldSend from true to true, so the color is applied at
     * once.
     */
    private fun setArcColor(sendColor: Int, animated: Boolean) {
        val view = arcView ?: return
        val current = view.color
        if (animated) {
            ValueAnimator.ofArgb(current, sendColor).apply {
                duration = 200L
                addUpdateListener { view.color = it.animatedValue as Int }
                start()
            }
        } else {
            view.color = sendColor
        }
    }

    private val permissionManager = PermissionManager()

    /**
     * The touch y is converted from button-local to rootLayout coordinates by adding
     * touchRect.top. For example, with the button top at 1500, a touch at local y -300 gives 1200.
     * With root height 1800 and pixelBottom 400 the threshold is 1400, and 1200 is not above it,
     * so the state becomes cancel. Every branch returns false, so the button still gets its own
     * touch handling.
     */
    private val touchListener = View.OnTouchListener { _, event ->
        val y = event.y + touchRect.top
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val shouldSend = y > cancelThreshold
                if (isShouldSend != shouldSend) {
                    isShouldSend = shouldSend
                }

                false
            }
            // Detaches this listener and hides the panel before stopping. Whether the clip is sent
            // is decided in recordFinish from the last isShouldSend value.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                applyVoiceActive(false)
                audioRecorder.stopRecord()
                false
            }
            else -> false
        }
    }

    private val recordListener = object : GroupImRecordListener {
        override fun recordError() {
            ToastUtils.showToast(context, "录制出现异常，请重新尝试")
        }

        // time is in milliseconds. A recording of 60000 or more still goes to the listener after
        // the extra toast. A cancelled recording's file is deleted on an IO worker instead.
        override fun recordFinish(time: Long, recordFile: String) {
            if (isShouldSend) {
                if (time < 60000) {
                    //do nothing
                } else {
                    ToastUtils.showToast(context, "超过60s，停止录制啦")
                }
                listener?.onRecordFinished(VoiceInfo(recordFile, null, time))
            } else {
                JobWorker.submit_IO { File(recordFile).delete() }
            }
            applyVoiceActive(false)
        }

        @SuppressLint("SetTextI18n")
        override fun recordProcess(time: Long) {
            // For example, time = 125000 gives minute 2 and second 5, shown as "02:05". Minutes of
            // 100 or more show all their digits, because only values under 10 are padded.
            val minute = time / (1000 * 60)
            val second = (time % (1000 * 60) / 1000)
            timerText?.text =
                    (if (minute >= 10) minute.toString() else "0$minute") + ":" + if (second >= 10) second.toString() else "0$second"

        }

        override fun recordShort() {
            ToastUtils.showToast(context, "说话时间太短")
        }
    }

    /**
     * Property initializers run in declaration order, so recordListener already exists when it is
     * attached here.
     */
    private val audioRecorder: GroupImAudioRecorder = GroupImAudioRecorder().also {
        it.recordListener = recordListener
    }

    /**
     * Runs after every property initializer above, so the recorder and touch listener are ready
     * before the long-press handler is installed.
     */
    init {
        setUpVoice(enabled,disableMsg)
    }

    /**
     * When disabled, the handler shows the optional message and returns false, leaving the long
     * press unconsumed. Without permission it only requests it, so the user must long-press again
     * after granting. applyVoiceActive(true) runs before isShouldSend is set so the panel views
     * exist for applyState. getDrawingRect gives the button's local bounds, and
     * offsetDescendantRectToMyCoords maps them into rootLayout coordinates; the button must be a
     * descendant of rootLayout for this to work.
     */
    private fun setUpVoice(enabled: Boolean, disableMsg: String?) {
        val pixelBottom = context.resources.getDimensionPixelOffset(dimen.b)
        voiceBtn.apply {
                setOnLongClickListener {  v ->
                    if (!enabled) {
                        if (disableMsg != null) {
                            ToastUtils.showToast(v.context, disableMsg)
                        }
                        return@setOnLongClickListener false
                    }
                    if (permissionManager.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                        applyVoiceActive(true)
                        isShouldSend = true
                        audioRecorder.startRecord()
                        getDrawingRect(touchRect)
                        cancelThreshold = rootLayout.height - pixelBottom
                        rootLayout.offsetDescendantRectToMyCoords(this, touchRect)
                    } else {
                        permissionManager.requestPermission(
                            context,
                            Manifest.permission.RECORD_AUDIO,
                            object :
                                PermissionManager.PermissionRequstCallBack() {
                                override fun onSuccess() {}
                                override fun onFail() {}
                            })
                    }
                    true
                }

            }
    }

    /**
     * The touch listener is attached only while recording, so move and release events are tracked
     * only between a long press and its release or finish.
     */
    private fun applyVoiceActive(active: Boolean) {
        if (active) {
            lazyPanel.visibility = View.VISIBLE
            lottieView?.playAnimation()
            voiceBtn.setOnTouchListener(touchListener)
        } else {
            lazyPanel.visibility = View.GONE
            lottieView?.cancelAnimation()
            voiceBtn.setOnTouchListener(null)
        }
    }

    companion object

    interface Listener {
        fun onRecordFinished(voiceInfo: VoiceInfo)
    }

    /**
     * url and md5 are mutable and start as null when created here. duration is in milliseconds.
     */
    data class VoiceInfo(val filePath: String, var url: String?, val duration: Long,var md5:String? = null)

}
