/*
 * Holds one user buff and runs a once-per-second countdown that updates the bottom action bar
 * while the buff lasts. startCountdown keeps the given bar manager, notifies the listener and
 * starts a coroutine in the activity's lifecycle scope. That coroutine reads the remaining seconds
 * from userBuffBean, ticks on the main thread, and resets the state when it finishes.
 * stopCountdown cancels a running job and resets the state without resetting the button. Set
 * userBuffBean and setGiftHalfInfo before startCountdown, because the countdown length, isBuffing,
 * getBuffRatio and getPanelIcon all read that shared state.
 */
package com.bralefen.giftnew.manager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.bralefen.bean.comment.UserBuffBean
import com.bralefen.detail.gift.model.list.GiftHalfBean
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager
import com.bralefen.lashou.view.buff.BuffGiftManager
import com.bralefen.utils.Logger
import com.bralefen.utils.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

class UserBuffManager {

    /**
     * onCountdownStart fires on every startCountdown, even when no job starts; onCountdownEnd
     * fires on every reset.
     */
    interface BuffStatusListener{
        @Throws(JSONException::class)
        fun onCountdownStart()
        fun onCountdownEnd()
    }

    companion object {
        val tag = UserBuffManager::class.java.simpleName
        private val logger = Logger(tag)

        /**
         * The singleton is built once under a lock, so every getInstance call returns the same
         * object.
         */
        private val instanceLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            createInstance()
        }
        fun getInstance(): UserBuffManager = instanceLazy.value


        private fun createInstance(): UserBuffManager {
            return UserBuffManager()
        }
    }

    /**
     * Only the latest job is kept; startCountdown cancels any earlier one first.
     */
    private var countdownJob: Job? = null  // 倒计时协程
    private var statusListener : BuffStatusListener ?= null

    /**
     * Set by startCountdown and cleared by resetBuffState, or when the owning activity is
     * destroyed.
     */
    private var bottomActionManager: PlayBottomActionManager ? = null
    /**
     * A non-null value with halfFlag 0 makes isBuffing false.
     */
    private var giftHalfBean : GiftHalfBean? = null  // 当前addgift数据
    private var isPk : Boolean = false


    /**
     * Clearing userBuffBean last makes isBuffing false from then on. refreshGiftHalfState still
     * gets the current giftHalfBean before the manager reference is dropped.
     */
    private fun resetBuffState(shouldCallButton : Boolean){
        statusListener?.onCountdownEnd()
        if(shouldCallButton)
            bottomActionManager?.resetBuffButton()
        bottomActionManager?.refreshGiftHalfState(giftHalfBean)
        bottomActionManager = null // manager只持有一次，用完就取消引用
        userBuffBean = null
        logger.log("结束了UserBuff的倒计时,更新底部按钮状态")
    }

    var userBuffBean : UserBuffBean ? = null
        set(value) {
        // This also logs the null assigned by resetBuffState.
        logger.log("setUserBuffPrice",value)
        field = value
    }

    // 获取剩余倒计时时间(单位为秒)
    private fun getRemainingSeconds(): Long {
        logger.log(userBuffBean?.user_buff_total_endtime,System.currentTimeMillis() / 1000,userBuffBean?.let { it.user_buff_total_endtime - System.currentTimeMillis() / 1000 },userBuffBean?.user_buff_time)
        // The end time is capped by user_buff_time. Example: end 1000 and now 940 give 60, and
        // user_buff_time 30 gives 30. A passed end time or a null bean gives 0.
        return (userBuffBean?.let { it.user_buff_total_endtime - System.currentTimeMillis() / 1000 } ?: 0).let { remainingTime ->
            // 如果剩余时间大于user_buff_time，则使用user_buff_time，否则使用剩余时间
            if (remainingTime > (userBuffBean?.user_buff_time ?: 0)) userBuffBean?.user_buff_time ?: 0 else remainingTime
        }.takeIf { it > 0 } ?: 0  // 避免负数秒钟
    }

    /**
     * onTick gets n, n-1 … 1, each followed by a one-second delay. A duration of 0 or less goes
     * straight to onFinished. Cancellation during delay skips onFinished.
     */
    suspend fun runBuffCountdown(
        initialDuration: Long,
        onTick: (Long) -> Unit,
        onFinished: () -> Unit
    ) {
        var countdown = initialDuration

        while (countdown > 0) {
            // 在主线程回调onTick
            withContext(Dispatchers.Main) {
                onTick(countdown)
            }

            // 延迟一秒钟
            delay(1000) // 1000 milliseconds = 1 second

            // 减少倒计时计数
            countdown--
        }

        withContext(Dispatchers.Main) {
            onFinished()
        }
    }

    // 开始倒计时更新底部按钮显示
    @Throws(JSONException::class)
    fun startCountdown(manager: PlayBottomActionManager) {
        bottomActionManager = manager // 保存manager

        logger.log("开始UserBuff的倒计时")


        // A cancelled earlier job never reaches onFinished, so it does not reset the state.
        countdownJob?.cancel() // 先取消现有的任务

        statusListener?.onCountdownStart()

        // If getActivity() is null, no countdown runs and countdownJob stays null, so
        // stopCountdown does nothing. The job follows the activity lifecycle. If that lifecycle
        // cancels it, onFinished never runs and the state is not reset; only the manager of the
        // destroyed activity is let go.
        val activity = manager.getActivity()
        countdownJob = activity?.lifecycleScope?.launch(Dispatchers.Default){
            runBuffCountdown(
                getRemainingSeconds(),
                onTick = { remain ->
                    // 在这里更新UI
                    if(getInstance().isBuffing()){ //仍在buff中才更新倒计时文案
                        // The check goes through the singleton each second, so ticks are skipped
                        // once the buff no longer qualifies, for example after halfFlag becomes 0.
                        manager.updateBuffCountdown(TimeUtils.formatDuration(remain))
                    }

                },
                onFinished = {
                    // buff结束，重置状态并更新底部按钮
                    resetBuffState(true)
                }
            )
        }
        // The identity check stops a finished old job from dropping the manager that a newer
        // startCountdown stored.
        countdownJob?.invokeOnCompletion { cause ->
            if (cause != null && bottomActionManager === manager
                && activity?.lifecycle?.currentState == Lifecycle.State.DESTROYED) {
                bottomActionManager = null
            }
        }
    }


    // 停止倒计时并更新底部按钮显示
    fun stopCountdown() {
        // 检查倒计时作业是否仍在运行
        if (countdownJob?.isActive == true) {
            logger.log(userBuffBean)
            // isActive is false after a natural finish, so the state is not reset a second time.
            countdownJob?.cancel() // 取消协程
            countdownJob = null // 清除对协程的引用
            resetBuffState(false) // 结束buff的各种东西，包括按钮状态
        }
    }

    /**
     * Any ratio outside 0..1, or no active buff, falls back to 1f. For example, 1.2 gives 1f and
     * 0.8 gives 0.8.
     */
    fun getBuffRatio():Float{
        if (userBuffBean?.isUserBuff() == true && (userBuffBean?.user_buff_ratio
                ?: 0f) in 0.0..1.0
        )
            return userBuffBean?.user_buff_ratio ?: 0f
        else
            return 1f
    }

    fun getPanelIcon():String{
        return if (isBuffing()){
            userBuffBean?.user_buff_room_effect?.panel_icon ?:""
        }else{
            ""
        }
    }

    fun setBuffStatusListener(listener: BuffStatusListener?) {
        statusListener = listener
    }

    //是否在首发buff
    fun isBuffing(): Boolean {

        // The buff ratio must be strictly below BuffGiftManager's "price" ratio. For example, 0.8
        // against 0.9 is true, and 0.9 against 0.9 is false.
        val info = userBuffBean != null && userBuffBean?.isUserBuff() == true
                && getBuffRatio() in 0.0..1.0
                && (userBuffBean?.user_buff_ratio ?: 0f) < BuffGiftManager.getInstance().getBuffRatio("price")
                && (giftHalfBean == null || giftHalfBean!!.halfFlag != 0)

        logger.log( userBuffBean != null && userBuffBean?.isUserBuff() == true
                , getBuffRatio() , BuffGiftManager.getInstance().getBuffRatio("price"),isPk,giftHalfBean?.halfFlag,"isBuffing:",info)

        return info
    }

    /**
     * isBuffing and the final refreshGiftHalfState both read the stored half-price data.
     */
    fun setGiftHalfInfo(addInfo : GiftHalfBean?,pk:Boolean){
        giftHalfBean = addInfo
        isPk = pk
    }

}
