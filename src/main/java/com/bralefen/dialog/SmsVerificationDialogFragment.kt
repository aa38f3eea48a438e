/*
 * Shows a bottom-anchored dialog where the user enters an SMS verification code for the phone
 * number passed in its arguments. The Compose UI reads three mutable state holders (button label,
 * resend enabled, code input) and calls back into requestAuthCode, verifyAuthCode and dismiss. A
 * code request disables resend and, on success, starts a 60-second countdown that re-enables it;
 * on failure it re-enables it at once. A successful verification posts a result under
 * "request_sms_verify" and closes the dialog.
 */
package com.bralefen.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.bralefen.composeui.dialog.SmsVerificationUI
import com.bralefen.imchat.bean.MessageBean
import com.bralefen.network.req.MobileCheckRequest
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 短信验证弹窗
 *
 * 底部弹出：手机号、验证码输入框、重新获取按钮、确认按钮、关闭X。
 */
class SmsVerificationDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(mobile: String?, messageBean: MessageBean?): SmsVerificationDialogFragment {
            val fragment = SmsVerificationDialogFragment()
            val args = Bundle()
            args.putString("mobile", mobile)
            args.putParcelable("message_bean", messageBean)
            fragment.setArguments(args)
            return fragment
        }
    }

    private var mobile: String? = null

    /**
     * Holds either the idle label or the remaining seconds; Compose recomposes the button whenever
     * it changes.
     */
    private val authCodeButtonText = mutableStateOf("获取验证码")
    /**
     * False while a request is pending or a countdown is running.
     */
    private val resendEnabled = mutableStateOf(true)

    private val authCodeInput = mutableStateOf("")
    private var timerJob: Job? = null

    private fun requestAuthCode() {
        // Disabled before launching so repeated taps cannot start a second request while the first
        // is in flight.
        resendEnabled.value = false
        lifecycleScope.launch {
            try {
                MobileCheckRequest.getCode()
                // The countdown starts only if getCode returns without throwing.
                startTimer()
                ToastUtils.showToast(context, "验证码已发送")
            } catch (e: Exception) {
                // Passing true re-enables the button immediately, since no countdown was started.
                showMessage(e.message ?: "发送失败", true)
            }
        }
    }

    private fun showMessage(msg: String, resetTimer: Boolean) {
        ToastUtils.showToast(context, msg)
        if (resetTimer) {
            resendEnabled.value = true
        }
    }

    private fun startTimer() {
        // Cancelling any earlier job keeps a single countdown, so two loops never write the label
        // at the same time.
        timerJob?.cancel()
        timerJob = lifecycleScope.launch {
            // Example: the label reads "60s", then "59s", down to "1s" at one-second steps, then
            // returns to the idle text.
            var count = 60
            while (count > 0) {
                authCodeButtonText.value = "${count}s"
                delay(1000)
                count--
            }
            authCodeButtonText.value = "获取验证码"
            resendEnabled.value = true
        }
    }

    private fun verifyAuthCode() {
        // Trimming makes whitespace-only input count as empty here, even though the verify button
        // enables on any non-empty raw input.
        val code = authCodeInput.value.trim()
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(context, "请输入验证码")
            return
        }
        lifecycleScope.launch {
            try {
                val response = MobileCheckRequest.verifyCode(code)
                // An errno of 0 counts as success; otherwise the server's errmsg is shown, or a
                // default text if it is empty.
                if (response.errno == 0) {
                    ToastUtils.showToast(context, "验证成功")
                    // The bundle is empty, so listeners learn only that verification succeeded;
                    // the result is set before dismiss.
                    setFragmentResult("request_sms_verify", Bundle())
                    dismiss()
                } else {
                    ToastUtils.showToast(context, if (TextUtils.isEmpty(response.errmsg)) "验证失败" else response.errmsg)
                }
            } catch (e: Exception) {
                ToastUtils.showToast(context, e.message ?: "解析错误")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mobile = it.getString("mobile")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before the dialog window is shown, which the title feature requires.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return ComposeView(requireContext()).apply {
            setContent {
                SmsVerificationUI(
                    phoneNumber = mobile,
                    timerText = authCodeButtonText.value,
                    codeEnabled = resendEnabled.value,
                    verifyEnabled = authCodeInput.value.isNotEmpty(),
                    codeInput = authCodeInput.value,
                    onCodeInputChange = { text -> authCodeInput.value = text},
                    onGetCodeClick = { requestAuthCode() },
                    onVerifyClick = { verifyAuthCode() },
                    onDismiss = { dismiss() }
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown once the view is gone; request and verify coroutines stay tied to
        // the fragment's own lifecycle.
        timerJob?.cancel()
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // The window exists by onStart, so full width, content height, bottom gravity and a
        // transparent background are applied here.
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
