package com.bralefen.detail.refactor.livefeature.proom.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.CameraPreviewCallback
import com.bralefen.main.ICameraPreviewDialog
import com.bralefen.manager.PreferenceManager

/**
 * The party room's preview before linking (written for the build from the link view model and
 * its callbacks): the user picks how to link. modeType 1 offers audio only, 2 audio and video; a
 * room that supports virtual links offers AR too. No camera runs in this build, so there is no
 * picture, only the choices.
 */
class PartyRoomCameraPreviewDialog(
    context: Activity,
    private val modeType: Int,
    private val showBeauty: Boolean,
    private val showSwitch: Boolean
) : Dialog(context), ICameraPreviewDialog {

    private var callback: CameraPreviewCallback? = null
    private var partyRoom = false
    private var supportVirtual = false
    private var source = ""

    fun setPartyRoom(partyRoom: Boolean) { this.partyRoom = partyRoom }
    fun setSource(source: String) { this.source = source }
    fun setSupportVirtual(support: Boolean) { supportVirtual = support }

    override fun setCameraPreviewCallback(callback: CameraPreviewCallback?) { this.callback = callback }
    override fun onPause() {}
    override fun onResume() {}

    override fun show() {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        fun choice(text: Int, action: () -> Unit) = root.addView(TextView(context).apply {
            setText(text)
            gravity = Gravity.CENTER
            minHeight = (48 * resources.displayMetrics.density).toInt()
            setOnClickListener { action() }
        })
        choice(R.string.proom_link_mode_audio) { callback?.onAudioSelected() }
        if (modeType != 1) choice(R.string.proom_link_mode_video) { callback?.onVideoSelected() }
        if (supportVirtual) choice(R.string.proom_link_mode_ar) { callback?.onArSelected() }
        setContentView(root)
        super.show()
    }

    companion object {
        /** The preview before linking; a switch nothing sets, so off unless the preference is on. */
        @JvmStatic
        fun isCameraPreviewEnabled(): Boolean = PreferenceManager.getBoolean("party_room_camera_preview", false)
    }
}
