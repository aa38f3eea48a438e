/*
 * Lets the user bind a phone number: they enter a number and region, request an SMS code (with an
 * image captcha when one is shown), then submit the code to UserNetHelper. The host must call
 * initViews after inflation, forward onActivityResult, and supply a BindAnotherPhoneListener. Text
 * watchers and region changes recompute whether the send and submit buttons are enabled.
 * Requesting a code starts a 60-second countdown: MineTimer ticks compare the clock against
 * sendTimeMillis and rewrite the send button label. The region fields locationCode and
 * locationName are shared by every request and are replaced when the user picks a region in
 * PhoneNumberListDialogActivity.
 */
package com.bralefen.cac.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Message
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.base.CustomConstraint
import com.bralefen.base.WeakHandler
import com.bralefen.R
import com.bralefen.countdown.MineTimer
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.Finder
import com.bralefen.network.HttpUtilsLite
import com.bralefen.phonenumber.PhoneNumberListDialogActivity
import com.bralefen.phonenumber.model.PhoneNumberBean
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtils
import com.bralefen.user.net.UserNetHelper
import com.bralefen.user.views.ZpPhoneEditText
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

/**
 * Every view field stays null until initViews runs, so the safe calls in the watchers and button
 * helpers do nothing before then.
 */
class CacBindAnotherPhoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr),
    View.OnClickListener,
    WeakHandler.IHandler{

    private var clickContainer: ViewGroup? = null
    private var locationView: TextView? = null
    private var phoneInput: ZpPhoneEditText? = null
    private var clearButton: ImageView? = null
    private var captchaInput: EditText? = null
    private var sendCodeButton: TextView? = null
    private var submitButton: Button? = null
    private var loadingAnimation: Animation? = null

    private var imageCaptchaLayout: LinearLayout? = null
    private var captchaImage: ImageView? = null
    private var refreshCaptchaButton: ImageView? = null
    private var imageCaptchaInput: EditText? = null

    private var listener: BindAnotherPhoneListener? = null

    private val userUtils: UserUtils = UserUtils.getInstance()
    /**
     * Both start from the library default; initViews swaps an empty value for the region stored in
     * UserUtils, and a picked PhoneNumberBean overwrites both.
     */
    private var locationCode: String = StringUtilsLite.getDefaultMobileLocationCode()
    private var locationName: String = StringUtilsLite.getDefaultMobileLocationName()
    /**
     * Mirrors the image captcha input through imageCaptchaWatcher and is sent with every code
     * request, even while the image captcha layout is hidden.
     */
    private var imageCaptchaCode: String = ""

    /**
     * Reads the raw number from ZpPhoneEditText instead of the CharSequence, so any formatting
     * characters in the field do not count toward the emptiness or length checks.
     */
    private val phoneTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val phone = getPhoneNumber()
            clearButton?.visibility = if (phone.isEmpty()) View.GONE else View.VISIBLE
            updateSendButton()
            updateSubmitButton()
        }

        override fun afterTextChanged(s: Editable) = Unit
    }

    private val captchaTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSubmitButton()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private val imageCaptchaWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun afterTextChanged(s: Editable) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            imageCaptchaCode = s.toString()
        }
    }

    /**
     * Each one-second tick posts to the main thread before touching views, because updateCountdown
     * changes the send button text and state.
     */
    private val captchaTimerCallback =
        object : MineTimer.MineTimeCallBack {
            override fun onTick(nowTime: Long, lostTime: Long) {
                ThreadUtils.runOnMainThread { updateCountdown() }
            }
        }


    /**
     * -1 means no countdown is running; otherwise it holds the wall-clock time of the last code
     * request. lastClickTime uses the same -1 sentinel for the submit debounce.
     */
    private var sendTimeMillis = -1L
    private var lastClickTime = -1L

    override fun initView() = Unit

    override fun getLayoutId(): Int = R.layout.view_cac_bind_another_phone

    /**
     * Looks up the views, attaches click listeners and watchers, and fills in the region. The
     * final three calls leave both buttons disabled while the inputs are empty.
     */
    fun initViews() {
        clickContainer = findViewById(R.id.cac_bind_location_area)
        clickContainer?.setOnClickListener(this)

        locationView = findViewById(R.id.cac_bind_location)
        phoneInput = findViewById(R.id.cac_bind_phone)
        phoneInput?.addTextChangedListener(phoneTextWatcher)

        clearButton = findViewById(R.id.cac_bind_clear)
        clearButton?.visibility = View.GONE
        clearButton?.setOnClickListener(this)

        captchaInput = findViewById(R.id.cac_bind_code)
        captchaInput?.addTextChangedListener(captchaTextWatcher)

        sendCodeButton = findViewById(R.id.cac_bind_send_code)
        sendCodeButton?.setOnClickListener(this)

        submitButton = findViewById(R.id.cac_bind_submit)
        submitButton?.setOnClickListener(this)

        // Falls back to the user's saved region only when the library default is empty.
        if (TextUtils.isEmpty(locationCode)) {
            locationCode = userUtils.getMbRegion()
        }
        if (TextUtils.isEmpty(locationName)) {
            locationName = userUtils.getMbRegionName()
        }
        imageCaptchaLayout = findViewById(R.id.cac_bind_image_captcha_layout)
        captchaImage = findViewById(R.id.cac_bind_image_captcha)
        refreshCaptchaButton = findViewById(R.id.cac_bind_refresh_captcha)
        refreshCaptchaButton?.setOnClickListener(this)
        imageCaptchaInput = findViewById(R.id.cac_bind_image_captcha_input)
        imageCaptchaInput?.addTextChangedListener(imageCaptchaWatcher)
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.cac_bind_loading)
        val interpolator = LinearInterpolator()
        loadingAnimation?.interpolator = interpolator

        setLocation(locationCode)
        updateSendButton()
        updateSubmitButton()
    }

    /**
     * Adds a rand parameter from uptimeMillis so every load has a distinct URL. For example,
     * "captcha?id=1" becomes "captcha?id=1&rand=5021", and "captcha" becomes "captcha?rand=5021".
     * A null URL loads nothing.
     */
    fun loadImageCaptcha(url: String?) {
        if (url == null) return
        val loadUrl = if (url.contains("?")) {
            "$url&rand=${SystemClock.uptimeMillis()}"
        } else {
            "$url?rand=${SystemClock.uptimeMillis()}"
        }
        "CacBindAnotherPhoneView.kt userBean.captcha : $loadUrl"
        captchaImage?.let {
            GlideImageLoader.getInstance().loadImage(loadUrl, it)
        }
    }

    /**
     * Clears the countdown start, unregisters the 1000 ms timer callback, restores the label and
     * re-enables sending if the number qualifies.
     */
    fun resetCountdown() {
        sendTimeMillis = -1L
        MineTimer.getInstance().removeCallBack(1000, captchaTimerCallback)
        sendCodeButton?.text = StringUtilsLite.getString(R.string.cac_bind_get_code)
        updateSendButton()
    }

    fun setBindListener(listener: BindAnotherPhoneListener?) {
        this.listener = listener
    }

    /**
     * Clearing the input also empties imageCaptchaCode through its watcher. The layout is then
     * shown and a new image captcha is requested for the current full number.
     */
    fun refreshImageCaptcha() {
        imageCaptchaInput?.setText(null)
        imageCaptchaLayout?.setVisibility(View.VISIBLE)
        sendCaptcha()
    }

    override fun onClick(v: View?)  {
        when (v?.id) {
            // Opens the region picker only when the listener supplies an Activity. The chosen
            // region arrives later through onActivityResult, which the host must forward.
            R.id.cac_bind_location_area -> {
                listener?.getActivity()?.let { activity ->
                    val intent = Intent(activity, PhoneNumberListDialogActivity::class.java)
                    activity.startActivityForResult(intent, REQUEST_PICK_PHONE_NUMBER)
                }
            }

            R.id.cac_bind_clear -> {
                phoneInput?.setText("")
            }

            // submitBind requests the SMS code; it does not submit the binding.
            R.id.cac_bind_send_code -> {
                Finder.onEvent("login_bundle_Identify_code")
                submitBind()
            }
            R.id.cac_bind_refresh_captcha -> {
                refreshImageCaptcha()
            }
            R.id.cac_bind_submit -> {
                Finder.onEvent("login_bundle_Identify_input")
                // Debounce: taps at 5000 and 5600 ms drop the second, and a tap at 6100 ms goes
                // through. lastClickTime is updated before validation, so a tap rejected by the
                // empty checks still starts the 1000 ms window.
                if (listener == null) {
                    return
                }
                val now = System.currentTimeMillis()
                if (lastClickTime != -1L && (now - lastClickTime < 1000L)) {
                    return
                }
                lastClickTime = now
                val phone = getPhoneNumber().ifEmpty { "" }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.cac_bind_phone_empty))
                    return
                }
                val captcha = getCaptchaText()
                if (captcha.isEmpty()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.cac_bind_code_empty))
                    return
                }
                // Third-party binds also pass the listener's source, session token and code. Both
                // branches send the full number built from locationCode.
                if (listener?.isThirdPartyBind() == true) {
                    UserNetHelper.bindThirdPartyMobile(
                        listener?.getSource(),
                        listener?.getSessionToken(),
                        listener?.getCode(),
                        "mobile",
                        getFullPhoneNumber(),
                        captcha,
                        locationName,
                        locationCode,
                        null
                    )
                } else {
                    UserNetHelper.bindMobile(
                        getFullPhoneNumber(),
                        "mobile", captcha, "", "", locationName, locationCode,null
                    )
                }
                // Reported after the request is issued; this view does not track the bind's
                // outcome.
                listener?.onBindStart()
            }
        }
    }

    /**
     * Checks the network first, and demands an image code only while the image captcha layout is
     * visible. onBindStart fires before the request, and the countdown starts without waiting for
     * any response.
     */
    private fun submitBind() {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.cac_bind_no_network))
            return
        }
        if (imageCaptchaLayout?.visibility == View.VISIBLE && imageCaptchaCode.isEmpty()) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.cac_bind_image_code_empty))
            return
        }
        listener?.onBindStart()
        UserNetHelper.requestMobileCode(
            getFullPhoneNumber(),
            "bind",
            imageCaptchaCode,
            locationName, locationCode,null
        )
        startCountdown()
    }

    /**
     * Requests a new image captcha for the current full number and region; it is skipped when
     * there is no network.
     */
    private fun sendCaptcha() {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.cac_bind_no_network))
            return
        }
        UserNetHelper.requestImageCaptcha(getFullPhoneNumber(), locationName, locationCode, null)
    }

    private fun getPhoneNumber(): String {
        return phoneInput?.getRawPhoneNumber() ?: ""
    }

    private fun getCaptchaText(): String {
        return (captchaInput?.text?.toString() ?: "").trim()
    }

    /**
     * A number that already starts with "+" is used as is; otherwise the region code is prefixed.
     * For example, code "44" and raw "7700" give "447700", while raw "+1555" stays "+1555".
     */
    private fun getFullPhoneNumber(): String {
        val rawPhone = getPhoneNumber()
        if (rawPhone.isNotEmpty() && rawPhone.startsWith("+")) {
            return rawPhone
        }
        val code = if (TextUtils.isEmpty(locationCode)) "" else locationCode
        return "$code$rawPhone"
    }

    /**
     * Handles only results for request code 108; any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PICK_PHONE_NUMBER) {
            return
        }
        onPhoneNumberPicked(resultCode, data)
    }

    /**
     * Needs RESULT_OK and a PhoneNumberBean under "bean". Its zh becomes locationName and its
     * codes becomes locationCode.
     */
    private fun onPhoneNumberPicked(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val bean: PhoneNumberBean = data?.getParcelableExtra(EXTRA_PHONE_NUMBER) ?: return
        locationName = bean.zh
        locationCode = bean.codes
        setLocation(locationCode)
    }

    /**
     * Refreshes the send button because its length rule depends on the region.
     */
    private fun setLocation(code: String) {
        locationView?.text = code
        updateSendButton()
    }

    /**
     * For the default region the send button needs at least 11 digits, so 10 digits keep it
     * disabled. Other regions accept any non-empty number. Either way it stays disabled while a
     * countdown runs.
     */
    private fun updateSendButton() {
        val phone = getPhoneNumber()
        if (phone.isEmpty()) {
            sendCodeButton?.isEnabled = false
            return
        }
        val enabled = if (TextUtils.equals(locationCode, StringUtilsLite.getDefaultMobileLocationCode())) {
            phone.length >= 11 && !isCountdownRunning
        } else {
            !isCountdownRunning
        }
        sendCodeButton?.isEnabled = enabled
    }

    /**
     * Ignores the region and the countdown; only the non-empty phone and code fields matter.
     */
    private fun updateSubmitButton() {
        val phone = getPhoneNumber()
        val captcha = getCaptchaText()
        submitButton?.isEnabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(captcha)
    }

    /**
     * Shows 60 at once instead of waiting for the first tick, then registers for 1000 ms ticks.
     */
    private fun startCountdown() {
        sendTimeMillis = System.currentTimeMillis()
        sendCodeButton?.isEnabled = false
        updateCountdownText(COUNTDOWN_INTERVAL_MILLIS)
        MineTimer.getInstance().addCallBack(1000, 0, captchaTimerCallback)
    }

    /**
     * passedTime holds the remaining milliseconds. Elapsed 42500 gives 17500 and a label of 17; at
     * 60000 elapsed or more, the countdown resets.
     */
    private fun updateCountdown() {
        if (sendTimeMillis == -1L) {
            return
        }
        val passedTime = COUNTDOWN_INTERVAL_MILLIS - (System.currentTimeMillis() - sendTimeMillis)
        if (passedTime <= 0) {
            onTimerFinished()
        } else {
            updateCountdownText(passedTime)
        }
    }

    private fun onTimerFinished() {
        resetCountdown()
    }

    /**
     * Integer division truncates, so 17500 shows as 17 and 999 shows as 0.
     */
    private fun updateCountdownText(timeMillis: Long) {
        sendCodeButton?.text =
            StringUtilsLite.getString(R.string.cac_bind_countdown, timeMillis / 1000)
    }

    /**
     * Recomputed from the clock on every read, so it stays correct even if ticks are missed.
     */
    private val isCountdownRunning: Boolean
        get() = if (sendTimeMillis == -1L) false else {
            COUNTDOWN_INTERVAL_MILLIS - (System.currentTimeMillis() - sendTimeMillis) > 0
        }

    /**
     * Unregisters the tick callback when the view is detached; sendTimeMillis is left unchanged.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MineTimer.getInstance().removeCallBack(1000, captchaTimerCallback)
    }

    /**
     * The host supplies the Activity for the region picker and, for third-party binds, the source,
     * session token and code.
     */
    interface BindAnotherPhoneListener {
        fun getActivity(): Activity?
        fun onBindStart()
        fun isThirdPartyBind(): Boolean
        fun getSource(): String?
        fun getSessionToken(): String?
        fun getCode(): String?
    }

    // WeakHandler.IHandler implementation
    override fun handleMessage(msg: Message?) {
    }

    companion object {
        /**
         * Countdown length is 60000 ms, and 108 tags the picker request in onActivityResult.
         */
        private const val COUNTDOWN_INTERVAL_MILLIS = 60 * 1000L
        private const val REQUEST_PICK_PHONE_NUMBER = 108
        private const val EXTRA_PHONE_NUMBER = "bean"
    }
}
