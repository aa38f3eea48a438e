/*
 * Keeps the current floating-entry configuration in one process-wide instance. parseFloatingInfo,
 * parseChatAndPanelInfo and updateEntityFromJson turn server JSON into FloatingDataInfo fields or
 * a FloatingDataEntity. The entity goes into a state flow, and getFlow exposes a filtered view of
 * it that emits only available entities, or null, and skips repeats. reset clears all state and
 * notifies listeners over the event bus only when a floating config existed.
 */
package com.bralefen.home.manager

import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.home.bean.HomeFloatingBean
import com.bralefen.home.bean.SixinCloseBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpUtilsLite
import com.bralefen.utils.DisplayUtils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

import org.json.JSONObject

class FloatingDataManager {
    companion object {
        private val instance =
            FloatingDataManager()

        fun getInstance(): FloatingDataManager {
            return instance
        }

        private var tag = "HomeFloatingManager"
    }

    private var sixinCloseBean: SixinCloseBean? = null
    /**
     * Derived from stateFlow in init and never reassigned. Collectors see null whenever the
     * current entity is missing or unavailable.
     */
    private var flow: Flow<FloatingDataEntity?>
    private var stateFlow = MutableStateFlow<FloatingDataEntity?>(null)
    var floatingInfo: FloatingDataInfo? = null

    var chatInfo: FloatingDataInfo? = null
    var panelInfo: FloatingDataInfo? = null

    /**
     * Mapping unavailable entities to null before distinctUntilChanged means a switch from one
     * expired entity to another expired one emits nothing.
     */
    init { //过滤逻辑，只通知有效的
        flow = stateFlow.map {
            if (it?.isAvailable() == true) {
                return@map it
            } else {
                return@map null
            }
        }.distinctUntilChanged()
    }

    /**
     * Same seconds-to-milliseconds rule as FloatingDataEntity, but with no URL or action check. A
     * null argument or an endTime of 0 counts as expired.
     */
    fun isNotExpired(floatingDataInfo: FloatingDataInfo?): Boolean {
        return floatingDataInfo != null && floatingDataInfo.endTime > 0L && HttpUtilsLite.getCurrentTimeMillis() < floatingDataInfo.endTime * 1000
    }

    /**
     * floatingInfo is assigned only after every field is read, so a failure returns false and
     * keeps the previous value. Missing keys fall back to 0 or an empty string, as with any optX
     * call.
     */
    fun parseFloatingInfo(json: JSONObject): Boolean {
        try {
            val info = FloatingDataInfo()
            info.action = json.optInt("action")
            info.from = json.optString("from")

            info.scheme = json.optString("scheme")
            info.imageUrl = json.optString("url")
            // Integer multiply, then float divide. For example, positionY 50 on a 2000-pixel
            // screen gives 100000 / 100f = 1000f.
            info.hRatio = json.optInt("positionY") * DisplayUtils.getScreenHeight() / 100f //竖屏高度的百分比，针对你在不同设备会有所不同
            // When the offset exceeds dip2px(110f), that amount is subtracted. For example, if it
            // returns 330, 1000 becomes 670. Smaller offsets are left unchanged.
            if (info.hRatio > DisplayUtils.dip2px(110f))
                info.hRatio -= DisplayUtils.dip2px(110f)
            info.width = json.optInt("width")
            info.height = json.optInt("height")

            info.showClose = json.optInt("close") == 1
            info.endTime = json.optLong("endTime")
            info.move = json.optInt("move")
            floatingInfo = info
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Builds an entity and pushes it to stateFlow whatever its expiry. The flow in init decides
     * whether collectors see it.
     */
    fun updateEntityFromJson(json: JSONObject): Boolean {
        try {
            val action = json.optInt("action")
            val from = json.optString("from")
            val scheme = json.optString("scheme")
            val url = json.optString("url")
            var with = json.optInt("width")
            var height = json.optInt("height")
            // Zero, which is also what a missing key yields, falls back to 102×31.
            if (with == 0) { // 默认102*31
                with = 102
            }
            if (height == 0) {
                height = 31
            }
            val endTime = json.optLong("endTime")
            val entity = FloatingDataEntity(action, with, height, url, scheme, endTime, from)
            // The exposure event fires for any show action, even one whose endTime has already
            // passed.
            if (action == FloatingDataInfo.getActionShow()) {
                FinderEventsManager.reportFloatingEvent("exposure", from)
            }
            stateFlow.update { entity }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun getFlow(): Flow<FloatingDataEntity?> {
        return flow
    }

    /**
     * Both sections share the top-level from. An absent chat or panel object clears that slot
     * instead of keeping the old one.
     */
    fun parseChatAndPanelInfo(allJson: JSONObject): Boolean {
        try {
            val from = allJson.optString("from")
            val chatJson = allJson.optJSONObject("chat")
            if (chatJson != null) { //为空的话设置成空
                val info = FloatingDataInfo()
                info.action = chatJson.optInt("action")
                info.from = from
                info.scheme = chatJson.optString("scheme")
                info.imageUrl = chatJson.optString("url")
                //竖屏高度的百分比，针对你在不同设备会有所不同
                info.hRatio = chatJson.optInt("positionY") * DisplayUtils.getScreenHeight() / 100f
                info.width = chatJson.optInt("width")
                info.height = chatJson.optInt("height")

                info.showClose = chatJson.optInt("close") == 1
                info.endTime = chatJson.optLong("endTime")
                info.move = chatJson.optInt("move")
                chatInfo = info
            } else {
                chatInfo = null
            }
            val panelJson = allJson.optJSONObject("panel")
            if (panelJson != null) {
                val info = FloatingDataInfo()
                info.action = panelJson.optInt("action")
                info.from = from
                info.scheme = panelJson.optString("scheme")
                info.imageUrl = panelJson.optString("url")
                //竖屏高度的百分比，针对你在不同设备会有所不同
                info.hRatio = panelJson.optInt("positionY") * DisplayUtils.getScreenHeight() / 100f
                info.width = panelJson.optInt("width")
                info.height = panelJson.optInt("height")

                info.showClose = panelJson.optInt("close") == 1
                info.endTime = panelJson.optLong("endTime")
                info.move = panelJson.optInt("move")
                panelInfo = info
            } else {
                panelInfo = null
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * The HomeFloatingBean event is posted only when floatingInfo was set, so calling reset again
     * right after posts nothing. Clearing stateFlow makes getFlow emit null if it last emitted an
     * entity.
     */
    fun reset() {
        if (floatingInfo != null) {
            floatingInfo = null
            EventBusManager.getInstance().getEventBus().post(HomeFloatingBean())
        }
        stateFlow.update { null }
        chatInfo = null
        panelInfo = null
        sixinCloseBean = null
    }

    fun setSixinCloseBean(sixinCloseBean: SixinCloseBean?) {
        this.sixinCloseBean = sixinCloseBean
    }

    fun getSixinCloseBean(): SixinCloseBean? {
        return sixinCloseBean
    }

}
