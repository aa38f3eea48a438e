/*
 * Prompts the user to complete face-based identity verification in a dialog that cannot be
 * dismissed without choosing. Choosing to verify finishes the activity and opens the main screen.
 * Choosing to exit only finishes the activity.
 */
package com.bralefen.live.hard.certify

import android.app.Activity
import com.bralefen.dialog.CustomDialogV2
import com.bralefen.main.MainActivity
import kotlin.jvm.JvmStatic

/**
 * 人脸实名校验提示。
 */
object HardLiveCertifyHelper {
    /**
     * 弹窗提示用户完成人脸实名校验。
     */
    @JvmStatic
    fun showCertifyDialog(activity: Activity?) {
        // No dialog is shown for a missing activity or one that is already finishing.
        if (activity == null || activity.isFinishing) return
        val dialog = CustomDialogV2(activity)
        dialog.setTitleText("提示")
        dialog.setMessage("为保障账号安全，请您进行人脸实名校验")
        dialog.setCancelText("退出")
        dialog.setOkText("去校验")
        dialog.setOkTextColor(0xFFFF4081.toInt())
        dialog.setDismissListener(object : CustomDialogV2.DismissListener {
            override fun onCLickOk() {
                // The verify button calls returnToMain, so it shares the finish-then-launch
                // behavior below.
                returnToMain(activity)
            }

            override fun onClickCancel() {
                activity.finish()
            }

            override fun Trigger(obj: Any?) {}
        })
        // Back presses and taps outside the dialog do not close it, so the dialog stays until one
        // of the two buttons is pressed.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * 结束当前页面并打开主页。
     */
    @JvmStatic
    fun returnToMain(activity: Activity?) {
        if (activity == null) return
        // The activity is finished first, and the same finishing activity is then passed to
        // MainActivity.launch.
        activity.finish()
        MainActivity.launch(activity)
    }
}
