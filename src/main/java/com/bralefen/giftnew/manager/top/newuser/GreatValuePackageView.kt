/*
 * Shows a package entry with an image and a countdown, and hides it whenever NewUserManager says
 * not to show the package, a special gift is selected or an emperor buff is active. Gift events
 * from bindSubject update the two flags and call refreshView, while the panel-shown event and one
 * push message type from EventBus call requestPackageData. Both a success and a failure of that
 * request also call refreshView. refreshView always cancels the running timer first, then sets
 * visibility and restarts a 100ms-tick countdown to the package end time based on server time.
 * When the countdown finishes, it fetches the package data again.
 */
package com.bralefen.giftnew.manager.top.newuser

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.env.AppEnvLite
import com.bralefen.giftnew.manager.top.emperor.EmperorAuthor
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.newuser.manager.NewUserManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.TimeUtils
import com.lidroid.xutils.BaseBean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GreatValuePackageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr), GiftEventObserver {

    private var giftImage: ImageView? = null
    private var countdownText: TextView? = null

    /**
     * True while the selected gift is a lucky bag, multi-mode or progress gift.
     */
    private var hasSpecialGift = false
    private var emperorBuffActive = false
    /**
     * Holds at most one timer, since startCountDown returns early while one exists.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Built on first use with UTC, so a duration in milliseconds formats as minutes and seconds
     * with no time-zone offset.
     */
    private var timeFormat: SimpleDateFormat? = null

    /**
     * Serves as both the timer tick and the rounding step in formatRemainTime.
     */
    private val tickInterval: Long = 100
    private val dayMillis: Int = 24 * 60 * 60 * 1000
    private val hourMillis: Int = 60 * 60 * 1000

    private fun onGiftPackageClick(view: View) {
        // With no jump URL, a click does nothing.
        val forwardUrl = NewUserManager.getInstance().getPackageJumpUrl()
        if (forwardUrl != null) {
            val lowercaseUrl = forwardUrl.lowercase()
            // URLs containing this substring, matched case-insensitively, open through H5Inner.
            // All others open as a dialog at a 0.75 height ratio with the default title and
            // content.
            if (lowercaseUrl.contains("example")) {
                JumpUtils.H5Inner.create(forwardUrl)
                    .start(AppEnvLite.getContext())
            } else {
                JumpUtils.SubscriptH5Inner
                    .create(forwardUrl)
                    .setContent(ActivityUtils.defaultContent)
                    .setTitle(ActivityUtils.defaultTitle)
                    .setInProom(ProomStateGetter.getInstance().isInProom())
                    .setDialogMode(true)
                    .setHeightRatio(0.75f)
                    .start()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.view_great_value_package

    override fun initView() {
        giftImage = findViewById<ImageView>(R.id.iv_great_value_package)
        countdownText = findViewById<TextView>(R.id.tv_great_value_package_countdown)
        countdownText?.typeface = GlobalFunctionsLite.getCustomTypeface()

        giftImage?.setOnClickListener { onGiftPackageClick(it)
        }
    }
    
    fun requestPackageData() {
        NewUserManager.getInstance()
                    .requestPackageInfo(object : ModelRequestListener<BaseBean?> {

                        override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                            refreshView()
                        }

                        // Only the main-thread callbacks refresh the view. The async response is
                        // ignored.
                        override fun onAsyncResponse(response: BaseBean?) = Unit

                        override fun onResponse(response: BaseBean?) {
                            refreshView()
                        }
                    })
    }


    override fun onGiftEvent(giftEvent: GiftEvent?) {
        giftEvent?.let { thisEvent ->
            when (thisEvent.type) {
                GiftEvent.TYPE.SELECTED_GIFT -> {
                    val thisCast =
                        thisEvent.data as? GiftModel

                    // 选中礼物信息
                    if (thisCast != null) {

                        // Any of these three kinds hides the entry until the gift is unselected.
                        hasSpecialGift = thisCast.isLuckyBagGift || thisCast.isMultiModeGift || thisCast.isProgressGift
                        refreshView()
                    }
                }
                GiftEvent.TYPE.UNSELECT_GIFT -> {
                    // 取消选中任何礼物
                    hasSpecialGift = false
                    refreshView()
                }
                GiftEvent.TYPE.UPDATE_EMPEROR_BUFF -> {
                    // 皇冠大哥Buff更新
                    val thisCast =
                        thisEvent.data as? EmperorAuthor

                    // Only a payload that is an EmperorAuthor turns the buff on.
                    if (thisCast != null) {
                        emperorBuffActive = true
                        refreshView()
                    }
                }
                GiftEvent.TYPE.EMPEROR_BUFF_END -> {
                    emperorBuffActive = false
                    refreshView()
                }
                GiftEvent.TYPE.GIFT_VIEW_SHOWED -> {
                    // 礼物面板展现
                    requestPackageData()
                }
                else -> Unit
            }
        }
    }

    private fun refreshToNoneCountDown(){
        // Shows zero and refetches. If the end time has not moved forward, startCountDown returns
        // without starting a new timer.
        countdownText?.text = "00:00.0"
        requestPackageData()
    }

    /**
     * For example, 90,000,000 ms (over one day) hides the text. 5,400,000 ms passes whole seconds,
     * 5400, to formatDuration. 65,432 ms goes to formatRemainTime and shows "01:05.4".
     */
    private fun refreshToHasCountDown(millisUntilFinished: Long){
        countdownText?.apply {
            if (millisUntilFinished < dayMillis) {

                // 大于等于1小时 按整秒显示
                // 小于1小时 显示分钟秒时毫秒
                if (millisUntilFinished >= hourMillis) {
                    visibility = VISIBLE
                    text = TimeUtils.formatDuration(millisUntilFinished / 1000)
                } else {
                    visibility = VISIBLE
                    text = formatRemainTime(millisUntilFinished)
                }
            } else {
                visibility = GONE
            }
        }
    }

    fun formatRemainTime(remainTime: Long): String {
        if (remainTime < 0) {
            return "00:00.0"
        }
        // Truncates to the 100ms step. For example, 65432 becomes 65400, which formats as "01:05"
        // plus tenths 400/100 = 4.
        val dateMills =
            remainTime / tickInterval * tickInterval
        val date = Date(dateMills)
        if (timeFormat == null) {
            timeFormat = SimpleDateFormat("mm:ss", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
        return timeFormat!!.format(date) + "." + (dateMills % 1000 / tickInterval)
    }


    fun bindSubject(eventSubject: GiftEventSubject?) {
        eventSubject?.addObserver(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restores the countdown that onDetachedFromWindow cancelled.
        refreshView()
        // The isRegistered check prevents registering twice, which the EventBus library rejects.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timer so it does not keep ticking while the view is detached.
        cancelCountDown()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(data: BasePushMessage?) {
        if (null == data) {
            return
        }
        // Only this message type triggers a refetch.
        if (data.mType == 363) {
            requestPackageData()
        }
    }

    fun cancelCountDown(){
        countDownTimer?.cancel()
        countDownTimer = null
        // Also resets the text and hides it, so a cancelled countdown never leaves stale digits.
        countdownText?.text = "00:00.0"
        countdownText?.visibility = GONE
    }

    fun startCountDown(){

        if (countDownTimer != null) {
            return
        }
        // Uses server time rather than the device clock, so the countdown matches the server's end
        // time.
        val nowTime: Long = HttpUtilsLite.getServerTime()
        var leftTime = (NewUserManager.getInstance().getPackageEndTime() - nowTime)
        if (leftTime <= 0) {
            return
        }

        // 倒计时多加一秒
        leftTime += 1000;
        countDownTimer = object : CountDownTimer(leftTime, tickInterval) {

            override fun onFinish() {
                refreshToNoneCountDown()
            }

            override fun onTick(millisUntilFinished: Long) {
                refreshToHasCountDown(millisUntilFinished)
            }
        }

        countDownTimer?.start()
        // Draws the starting value at once instead of waiting for the first tick.
        refreshToHasCountDown(leftTime)
    }

    fun refreshView() {
        // 先结束倒计时
        cancelCountDown()

        // 先刷新大额礼包入口展示展示元数据
        NewUserManager.getInstance().let { newUserManager ->
            if (!newUserManager.shouldShowPackage()) {
                visibility = GONE
                return
            }

            if (emperorBuffActive || hasSpecialGift) {
                visibility = GONE
            } else {
                giftImage?.let { imgCast ->
                    GlideImageLoader.getInstance().load(
                        newUserManager.getPackageImageUrl(), imgCast
                    )
                }
                // Stays hidden unless startCountDown shows it. That does not happen when the end
                // time is 0 or already past.
                countdownText?.visibility = GONE

                // 刷新倒计时
                if (newUserManager.getPackageEndTime() > 0) {
                    startCountDown()
                } else {
                    cancelCountDown()
                }

                visibility = VISIBLE
            }
        }
    }

}
