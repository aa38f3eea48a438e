/*
 * Shows a new-user package banner with a countdown, hiding it while an emperor buff is active or
 * while a lucky bag or multi-mode gift is selected. Gift events only flip two hide flags and call
 * refreshView. refreshView decides visibility, loads the banner image and restarts the countdown
 * from NewUserManager's end time minus the server time. loadData asks NewUserManager for package
 * info and refreshes on both success and failure. It runs from initView, when a countdown
 * finishes, and on a matching push message received through EventBus, which the view joins only
 * while attached to a window.
 */
package com.bralefen.imgift.manager.top.newuser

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
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.imgift.manager.top.emperor.EmperorAuthor
import com.bralefen.imgift.manager.top.emperor.GiftEmperorBuffData
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.newuser.manager.NewUserManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.TimeUtils
import com.lidroid.xutils.BaseBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GreatValuePackageView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        CustomConstraint(context, attrs, defStyleAttr), GiftEventObserver {
    //选中福袋或多模式礼物时隐藏
    private var hiddenByGift: Boolean = false
    //帝王buff生效时隐藏
    private var emperorBuffActive: Boolean = false
    //倒计时的timer必须维护起来
    private var countDownTimer: CountDownTimer? = null
    private val buffData = GiftEmperorBuffData()

    override fun getLayoutId(): Int {
        return R.layout.layout_great_value_package
    }

    // Countdown tick and display resolution in milliseconds; the last digit shown is tenths of a
    // second.
    private val tickInterval = 100L
    // One day is 86,400,000 ms and one hour is 3,600,000 ms; both fit in Int and are widened in
    // the Long comparisons.
    private val dayMillis = (1000 * 60 * 60 * 24).toInt()
    private val hourMillis = (1000 * 60 * 60).toInt()
    private fun resetTimerText() {
        timerView?.setText("00:00.0")
        //倒计时结束后,就要重新加载数据
        loadData()
    }

    // A day or more hides the text, one hour up to a day uses formatDuration on whole seconds, and
    // less than an hour uses mm:ss.t. Example: 5,400,000 ms gives formatDuration(5400), and
    // 125,340 ms gives 02:05.3.
    private fun updateTimerText(leftTime: Long) {
        timerView?.let {
            if (leftTime >= dayMillis) {
                it.visibility = View.GONE
                return
            }
            it.visibility = View.VISIBLE
            if (leftTime >= hourMillis) {
                it.setText(TimeUtils.formatDuration(leftTime / 1000))
            } else {
                it.setText(formatTime(leftTime))
            }

        }
    }

    override fun onGiftEvent(giftEvent: GiftEvent?) {
        if (giftEvent == null) {
            return
        }
        when (giftEvent.type) {
            GiftEvent.TYPE.SELECTED_GIFT -> {
                if (giftEvent.data is GiftModel) {
                    val gift = giftEvent.data as GiftModel
                    // Recomputed on each selection, so picking a normal gift after a lucky bag
                    // clears the flag.
                    hiddenByGift = gift.isLuckyBagGift() || gift.isMultiModeGift()
                    refreshView()
                }
            }

            GiftEvent.TYPE.UNSELECT_GIFT -> {
                hiddenByGift = false
                refreshView()
            }
            GiftEvent.TYPE.UPDATE_EMPEROR_BUFF -> {
                if (giftEvent.data is EmperorAuthor) {
                    emperorBuffActive = true
                    refreshView()
                }
            }
            GiftEvent.TYPE.EMPEROR_BUFF_END -> {
                emperorBuffActive = false
                refreshView()
            }
            else -> {
            }
        }
    }

    private var bannerView: ImageView? = null
    private var timerView: TextView? = null

    // Requests data as soon as the views are bound; the first visible state then comes from
    // onAttachedToWindow or from the request callback.
    override fun initView() {
        bannerView = findViewById(R.id.great_value_package_image)
        timerView = findViewById(R.id.great_value_package_countdown)
        timerView?.setTypeface(GlobalFunctionsLite.getTypeface())
        loadData()

        bannerView?.setOnClickListener {
            // A null jump URL makes the click do nothing.
            NewUserManager.getInstance().getJumpUrl()?.let {
                val url = it.lowercase(Locale.getDefault())
                // The check ignores case. URLs containing "bralefen" open as an inner page; others
                // open as a transparent panel at a 0.75 height ratio.
                if (url.contains("bralefen")) {
                    JumpUtils.H5Inner.create(it).start(AppEnvLite.getContext())
                } else {
                    JumpUtils.SubscriptH5Inner.create(it).setTransparentBackground(true).setHeightRatio(0.75f).open()
                }
            }
        }
    }

    fun loadData() {
        // The response body is ignored here; refreshView reads NewUserManager's state after the
        // request, and onAsyncResponse does nothing.
        NewUserManager.getInstance().requestPackageInfo(object : ModelRequestListener<BaseBean> {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                refreshView()
            }

            override fun onResponse(response: BaseBean?) {
                refreshView()
            }

            override fun onAsyncResponse(response: BaseBean?) {
            }
        })
    }

    fun formatTime(remainTime: Long): String {
        if (remainTime < 0) {
            return "00:00.0"
        }
        // Truncates to a multiple of tickInterval; formatting that count as a UTC date yields
        // minutes and seconds with no local offset. Minutes wrap past 59, so this form is only
        // used under an hour.
        val remainSecond = remainTime / tickInterval * tickInterval
        val sDate: Date = Date(remainSecond)
        // Built on first use and reused afterwards.
        if (timeFormat == null) {
            timeFormat = SimpleDateFormat("mm:ss", Locale.getDefault())
            timeFormat!!.timeZone = TimeZone.getTimeZone("UTC")
        }
        // remainSecond % 1000 / 100 is the tenths digit; for example, 125,300 gives 3.
        return timeFormat!!.format(sDate) + "." + (remainSecond % 1000 / 100)
    }

    private var timeFormat: SimpleDateFormat? = null
    fun subscribe(eventSubject: GiftEventSubject?) {
        eventSubject?.addObserver(this)
    }

    // The isRegistered check keeps repeated attaches from registering the view with EventBus
    // twice.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshView()
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    // Stops the timer so its callbacks stop updating a detached view, then leaves EventBus.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCountDown()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    // Runs on the main thread; package data is reloaded only for new users and only for push
    // messages of type 363.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(data: BasePushMessage?) {
        if (NewUserManager.getInstance().isNewUser()) {
            data?.let {
                if (it.mType == 363) {
                    loadData()
                }
            }
        }
    }


    // Also resets and hides the timer text; refreshView calls this first, so every refresh starts
    // with no timer.
    fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
        timerView?.setText("00:00.0")
        timerView?.visibility = View.GONE
    }

    fun startCountDown() {
        // Does nothing if a timer already runs or if the end time is not after the server time.
        if (countDownTimer != null) {
            return
        }
        var leftTime = NewUserManager.getInstance().getEndTime() - HttpUtilsLite.getServerTime()
        if (leftTime <= 0) {
            return
        }
        //多计一秒
        leftTime = leftTime + 1000L
        // Example: an end time 30,000 ms after the server time gives a 31,000 ms timer that ticks
        // every 100 ms; onFinish shows 00:00.0 and reloads data, which may start a new countdown.
        countDownTimer = object : CountDownTimer(leftTime, tickInterval) {
            override fun onFinish() {
                resetTimerText()
            }

            override fun onTick(millisUntilFinished: Long) {
                updateTimerText(millisUntilFinished)
            }
        }
        countDownTimer?.start()
        // Draws the first value at once instead of waiting for the first tick.
        this.updateTimerText(leftTime)
    }

    fun refreshView() {
        // It cancels first, then checks eligibility, then the hide flags, so a hidden view never
        // leaves a timer running.
        cancelCountDown()
        if (!NewUserManager.getInstance().shouldShowPackage()) {
            visibility = View.GONE
            return
        }
        //帝王buff生效或选中福袋、多模式礼物时不显示
        if (emperorBuffActive || hiddenByGift) {
            visibility = View.GONE
        } else {
            bannerView?.let {
                GlideImageLoader.getInstance().load(
                    NewUserManager.getInstance().getPackageImageUrl(),
                    it
                )
            }
            timerView?.let {
                // The timer text starts hidden; updateTimerText shows it once the remaining time
                // is under a day.
                it.visibility = View.GONE
            }
            // A non-positive end time skips the countdown, so the banner shows without timer text.
            if (NewUserManager.getInstance().getEndTime() > 0) {
                startCountDown()
            } else {
                cancelCountDown()
            }
            visibility = View.VISIBLE
        }
    }
}
