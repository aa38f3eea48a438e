/*
 * Wraps one SayHelloDialog for a uid behind a login check. The constructor creates the dialog and
 * gives it the voice settings picked by createVoiceControls. Both show methods send a logged-out
 * user to login instead of showing the dialog.
 */
package com.bralefen.newimchat.newsyahello

import android.app.Activity
import android.content.DialogInterface
import com.bralefen.im.ActivityJumpHelper
import com.bralefen.user.UserUtilsLite

class SayHelloDialogManager @JvmOverloads constructor(private val activity: Activity, uid: String, private val enableVoice: Boolean? = null,private val disableMsg: String? = null){
    private var dialog: SayHelloDialog?=null
    init {
        dialog = SayHelloDialog(activity, uid)
        val controls = createVoiceControls()
        dialog?.setVoiceControls(controls.enableVoice, controls.disableMsg)
    }

    /**
     * A non-null enableVoice argument wins, paired with disableMsg; next comes
     * voiceControlsFactory; the default enables voice with no message.
     */
    private fun createVoiceControls(): VoiceControls {
        val factory = voiceControlsFactory
        return when {
            enableVoice != null -> VoiceControls(enableVoice, disableMsg)
            factory != null -> factory()
            else -> VoiceControls(enableVoice = true, disableMsg = null)
        }
    }

    fun dismiss(){
        if(dialog?.isShowing == true){
            dialog?.dismiss()
        }
    }

    fun show(){
        if(!UserUtilsLite.isLogin()){
            ActivityJumpHelper.jumpToLogin(activity, true)
            return
        }
        dialog?.show()
    }

    fun showWithDismissListener(dismissCallback: DialogInterface.OnDismissListener){
        if(!UserUtilsLite.isLogin()){
            ActivityJumpHelper.jumpToLogin(activity, true)
            return
        }
        dialog?.show()
        // The listener is set only on the logged-in path.
        dialog?.setOnDismissListener(dismissCallback)
    }
}
