/*
 * Keeps the list of activity and red-packet icons for a live room's subscript carousel, merging
 * server config, pushed activity beans and locally built red packets into one state flow keyed by
 * activity_id. The carousel is visible only when an external switch is on and the list is not
 * empty, and the current icon comes from the list and a position index. Two collectors started in
 * init react to each list change: one waits until the nearest delay from the list, then drops
 * ended icons and reloads config; the other restarts a running page loop and may jump to a newly
 * added red packet. The page loop moves the position forward after each icon's loop duration and
 * wraps back to the first icon.
 */
package com.prinono.zego.subscript

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.LogManagerLite
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lashou.bean.LashouActivityBean
import com.bralefen.lashou.bean.LashouPushActivityBean
import com.bralefen.lashou.bean.LashouSubscriptTangramBean
import com.bralefen.lashou.bean.LiveCustomActivityBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtils
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.bean.Icon_list
import com.prinono.zego.bean.LiveRoomConfigBean
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class WatchSubscriptViewModel(
    var relateId: String,
    var roomId: String,
    val anchorId: String,
    app: Application
) : AndroidViewModel(app) {
    val expandState = MutableStateFlow(true)
    /**
     * External show/hide switch, true by default and set only through onVisibleChanged.
     */
    private val visibleControlState = MutableStateFlow(true)

    //显示的图标
    val iconListState: MutableStateFlow<List<Icon_list>> = MutableStateFlow(listOf())

    //有图标时才可见
    private val iconVisibleState: Flow<Boolean> = iconListState.map { it.isNotEmpty() }

    /**
     * 1. 外部控制可见
     * 2. 配置了红包或其他活动
     */
    val visibleState: Flow<Boolean> = visibleControlState.combine(iconVisibleState) { visible, iconVisible ->
        visible && iconVisible
    }

    //当前展示的位置 类似ViewPager的currentItem
    val positionState = MutableStateFlow(0)

    /**
     * 当前页面：对应tangram浮层
     */
    val currentIconState: StateFlow<Icon_list?> = combine(iconListState, positionState) { list, position ->
        "currentIconState,position:${position}"
        // getOrNull yields null when the position is out of range, for example position 3 after
        // the list shrinks to two icons. Because of WhileSubscribed, this value is recomputed only
        // while something collects it.
        return@combine list.getOrNull(position)
    }.stateIn(viewModelScope, SharingStarted.Companion.WhileSubscribed(), null)

    /**
     * Handle of the running carousel loop, null until startPageLoop first runs; its isActive state
     * decides whether a list change restarts the loop.
     */
    private var pageLoopJob: Job? = null

    init {
        checkIconDelay()
        resetLoopWhenIconChanged()
    }

    private fun checkIconDelay() {
        viewModelScope.launch {
            // collectLatest cancels a pending wait when a new list arrives, so only the nearest
            // delay of the latest list is waited for.
            iconListState.collectLatest { iconList ->
                if (iconList.isEmpty()) {
                    return@collectLatest
                }
                // A null result means there is nothing to wait for. The value is passed to delay,
                // so it is treated as milliseconds.
                val nearDelay = iconList.findNearDelay(System.currentTimeMillis())
                if (nearDelay != null) {
                    "nearDelay:${nearDelay}"
                    val currentJob = this.coroutineContext[Job]
                    currentJob?.invokeOnCompletion { throwable: Throwable? ->
                        //取消时带上原因，便于排查
                        "checkDelay canceled with nearDelay:${nearDelay},cause:${throwable}"
                    }
                    // A zero or negative delay skips the wait and reloads at once.
                    if (nearDelay > 0) {
                        delay(nearDelay)
                    }
                    // Runs as its own coroutine so it is not tied to this collectLatest block,
                    // which is cancelled as soon as the list changes.
                    viewModelScope.launch {
                        removeExpireAndReload()
                    }
                }
            }
        }
    }

    /**
     * 拉取直播间配置
     */
    private suspend fun fetchLiveConfig(): LiveRoomConfigBean? = suspendCancellableCoroutine { cancellableContinuation ->
        val listener: ModelRequestListener<LiveRoomConfigBean> =
            object : ModelRequestListener<LiveRoomConfigBean> {
                // Ignored; the continuation is resumed only from onResponse or onFailure.
                override fun onAsyncResponse(liveRoomConfigBean: LiveRoomConfigBean?) {}
                override fun onFailure(
                    httpError: HttpError,
                    i: Int,
                    msg: String?,
                    liveRoomConfigBean: LiveRoomConfigBean?
                ) {
                    // The isActive check stops a second resume, or a resume after cancellation.
                    if (cancellableContinuation.isActive) {
                        cancellableContinuation.resume(null)
                    }
                }

                override fun onResponse(configData: LiveRoomConfigBean?) {
                    if (configData != null) {
                        // The config's time field is passed on as the server time for activity
                        // sync.
                        updateLiveRoomConfig(configData.time, relateId)
                    }
                    // A response without a config resumes with null, as a failure does.
                    if (cancellableContinuation.isActive) {
                        cancellableContinuation.resume(configData)
                    }
                }
            }
        // Query parameters: the anchor ID as author and the relate ID.
        val map: HashMap<String, String?> = HashMap()
        map["author"] = anchorId
        map["relateid"] = relateId
        val url= HttpUtils.buildUrl(
            HttpConstant.ACTIVITY.LIVE_ROOM_CONFIG,
            map
        )
        // Sends the request asynchronously; the coroutine stays suspended until a listener
        // callback resumes it.
        HttpClient.executeAsync(ModelRequest(0, url, listener))
    }

    private fun getCurrentIcon(): Icon_list? {
        return currentIconState.value
    }

    private fun getIconSize(): Int {
        return iconListState.value.size
    }

    /**
     * 移除过期的活动，然后重新拉取配置
     */
    internal fun removeExpireAndReload() {
        // Drops icons whose shouldEnd is true at the current time before the reload, which filters
        // ended icons again when it merges.
        iconListState.update { oldList ->
            val newIconList = oldList.filter { !it.shouldEnd(System.currentTimeMillis()) }
            return@update newIconList
        }
        loadLiveConfig()
    }

    private fun resetLoopWhenIconChanged() {
        viewModelScope.launch {
            // Remembers whether the previous emission held a red packet, so the jump happens only
            // when one first appears.
            var hasRedPacketLast = false
            iconListState.collect { iconList ->
                val wasRunning = pageLoopJob?.isActive == true
                cancelPageLoop()
                //如果包含红包，轮播到红包
                val index = iconList.indexOfFirst { it.isRedPacket }
                val containPacketRed = index >= 0
                //正常轮播时插入红包，只在红包首次出现时跳转过去，不要每一次icon更新都跳转
                val position = if (containPacketRed && !hasRedPacketLast) index else -1
                hasRedPacketLast = containPacketRed
                if (wasRunning) {
                    // -1 is never a valid index, so no jump happens.
                    if (position in iconList.indices) {
                        positionState.update { position }
                    }
                    launch { startPageLoop() }
                }
            }
        }
    }

    fun onVisibleChanged(show: Boolean) {
        visibleControlState.update { show }
    }

    fun toggleExpand(expand: Boolean) {
        expandState.update { expand }
    }

    //红包有独特的逻辑，不走通用流程
    private fun updateOrAdd(iconList: Icon_list, updateTangram: Boolean = true) {
        //规则一：变化后的数据，可以不用有tangram，运营端提供新模板url+对应数据
        val oldIcon = iconListState.value.firstOrNull { it.activity_id == iconList.activity_id }
        // When the tangram data is equal the update is skipped. This check runs only when
        // updateTangram is true; red-packet callers pass false and always replace.
        if (updateTangram && oldIcon?.equalTangram(iconList) == true) {
            "${oldIcon.activity_id} data not Changed!"//数据无变化
            //跳过！数据无变化即可忽略
            return
        }
        // An existing icon is copied with createNew and then given the new template URL, data and
        // end time. If the ID is new, the incoming icon is used as it is.
        val targetIcon = if (updateTangram) {
            oldIcon?.createNew()?.update(iconList.templateUrl, iconList.iconData, iconList.end_time) ?: iconList
        } else {
            iconList
        }
        LogManagerLite.getInstance().log(TAG,"updateOrAdd:${targetIcon.simpleStr()},updateTangram:${updateTangram}")
        //规则二：如果ID不存在就加入进来
        iconListState.update { oldList ->
            return@update oldList.updateOrAdd(targetIcon)
        }
    }

    /**
     * The job reference is kept after cancelling; isActive is what later checks look at.
     */
    fun cancelPageLoop() {
        if (pageLoopJob?.isActive == true) {
            pageLoopJob?.cancel()
        }
    }

    fun hideWorldRedPacket() {
        iconListState.update { oldList ->
            return@update oldList.filter { !it.isWorldRedPacket }
        }
    }

    /**
     * Returns the launched Job so callers can wait for or cancel the reload.
     */
    fun loadLiveConfig(): Job = viewModelScope.launch {
        val config = fetchLiveConfig()
        // Icon list and user icons are joined. A null config, which covers failures, gives an
        // empty list, so the merge keeps only the old icons that have not ended.
        val iconList = config?.let {
            it.getIcon_list() + it.getUser_icon()
        } ?: listOf()
        // Fetched icons come first, so distinctBy keeps the fetched copy of a duplicate
        // activity_id. For example, fetched A2 plus old A1 with the same ID leaves A2.
        iconListState.update {
            //合并刷新的icon和原来的icon!
            val newList = (iconList + iconListState.value).filter {
                //过期了，就别回来了
                !it.shouldEnd(System.currentTimeMillis())
            }
            //生成新的排列顺序的icon
            return@update newList.distinctBy {
                //重复的按activity_id去重，保留先出现的（新拉取的）
                it.activity_id
            }.reorder()
        }
    }

    /**
     * 加载好友助力红包
     */
    fun onFetchLiveShareRedPacket(
        renqiRedPacketInfo: RenqiRedPacketInfo,
        host: Boolean,
        start: Boolean
    ) {
        // Passes false so the red packet replaces any existing entry without a tangram comparison.
        val icon = Icon_list.buildRedPacket(host, start, renqiRedPacketInfo)
        updateOrAdd(icon, false)
    }

    fun onLashouActivity(lashouActivityBean: LashouActivityBean?) {
        // Both nested script beans must be present, or the push is ignored.
        val script = lashouActivityBean?.mScriptBean?.mScriptBean ?: return
        updateOrAdd(script)
    }

    fun onLashouPushActivity(lashouPushActivityBean: LashouPushActivityBean?) {
        val script = lashouPushActivityBean?.mScriptBean?.mScriptBean ?: return
        updateOrAdd(script)
    }

    fun onLiveCustomActivity(liveCustomActivityBean: LiveCustomActivityBean?) {
        val script = liveCustomActivityBean?.mScriptBean ?: return
        // visitor_see equal to 0 hides the activity from users who are not logged in.
        if (script.visitor_see == 0 && !UserUtilsLite.isUserLogin()) {
            return
        }
        updateOrAdd(script)
    }

    /**
     * 连接好友助力红包已经结束了
     */
    fun onLiveShareRedPacketEnd() {
        iconListState.update { oldList ->
            return@update oldList.filter { !it.isShareRedPacket }
        }
    }

    fun onPageSelected(position: Int) {
        "onPageSelected() called with: position = $position"
        // Records the pager's selection; the loop's next step counts forward from this position.
        positionState.update { position }
    }

    fun onSyncPullSubscriptBeans(subscriptBeans: List<LashouSubscriptTangramBean>?) {
        if (subscriptBeans.isNullOrEmpty()) return
        // Snapshot taken before launching. Only icons already in it get tangram updates, and
        // unknown activity IDs are ignored.
        val current = iconListState.value
        viewModelScope.launch {
            subscriptBeans.forEach { tangramBean ->
                val targetIcon =
                    current.firstOrNull { it.activity_id == tangramBean.activity_id }
                //只更新老的tangram数据
                if (targetIcon != null) {
                    // The update goes through the tangram comparison, so unchanged data is
                    // skipped.
                    val icon = targetIcon.updateTangram(
                        tangramBean.iconData,
                        tangramBean.templateUrl
                    )
                    updateOrAdd(icon)
                }
            }
        }
    }

    /**
     * 好友助力，更新状态
     */
    fun updateRenqiRedPacketStatus(status: Int) {
        // Only the first share red packet is updated; with none in the list nothing happens.
        iconListState.value.firstOrNull {
            it.isShareRedPacket
        }?.updateSharedPacketStatus(status)?.let { icon ->
            updateOrAdd(icon, false)
        }
    }

    /**
     * 显示或更新社区红包
     */
    fun showOrUpdateWorldRedPacket(worldRedPacket: WorldRedPacketItemBean) {
        // The amount is divided by 10000 before it goes into the amount text.
        val bright = StringUtils.getString(
            com.bralefen.utils.R.string.world_red_packet_amount,
            "${worldRedPacket.amount / 10000}"
        )
        // An offset of zero or less shows the open text; a positive offset shows a countdown with
        // that value.
        val gray = worldRedPacket.openTimeOffset.let {
            if (it <= 0) {
                StringUtils.getString(com.bralefen.R.string.world_red_packet_open)
            } else {
                StringUtils.getString(com.bralefen.R.string.world_red_packet_countdown, "$it")
            }
        }
        val icon = Icon_list.buildWorldPacket(worldRedPacket, bright, gray)
        updateOrAdd(icon, false)
    }

    /**
     * 循环：每页停留当前icon的loop_duration（秒），最后一个后回到第一个
     */
    fun startPageLoop() {
        // Cancelling first keeps at most one loop running.
        cancelPageLoop()
        pageLoopJob = viewModelScope.launch {
            // With an empty list the job ends at once, so later list changes will not restart it,
            // since wasRunning is false.
            if(getIconSize()<=0){
                return@launch
            }
            // loop_duration is in seconds and defaults to 5, giving 5000 ms.
            val duration = getCurrentIcon()?.loop_duration ?: 5
            val delayTime = duration * 1000L
            delay(delayTime)  //当前页面的持续时间，可设置
            while(true){
                "startPageLoop() called position:${positionState.value}"
                if (getIconSize() <= 0) {
                    break
                }
                // Wraps around: with three icons, position 2 becomes 0. The size is read again
                // here because the list can change between steps.
                positionState.update { oldValue ->
                    (oldValue + 1) % getIconSize()
                }
                //动态加载变化后的时间duration
                delay((getCurrentIcon()?.loop_duration ?: 5) * 1000L)
            }
        }
    }

    companion object {
        const val TAG = "WatchSubscriptViewModel"
    }

    /**
     * Resets the activity subscript version for the relate ID and passes the server time to the
     * subscript manager's sync time.
     */
    fun updateLiveRoomConfig(serverTime: Long, mRelateid: String?) {
        MultiSyncPull.instance.resetActivitySubscriptVersion(mRelateid)
        LashouSubscriptManager.getInstance().updateSyncTime(serverTime)
    }
}
