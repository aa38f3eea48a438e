/*
 * Applies one batch of sync values to the group's dynamic-layout data center and records the
 * results in DySyncChangedData, in three passes run in order: "link_room", then "live_layout",
 * then every value in the batch. The layout pass sets the custom-layout flag, reports start or
 * end, rebuilds the root view and notifies the listener. The value pass decides the final refresh,
 * so the last setOperate call wins and operate keeps the layout pass's value when no key is
 * handled.
 */
package com.bralefen.pk

import android.text.TextUtils
import com.engine.logfile.LogManager
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.dylayout.DySyncChangedData
import com.bralefen.monitor.WatchMonitor
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.proom.virtualview.isEmptyJson
import com.prinono.zego.MultiSyncData
import com.prinono.zego.SyncValue

internal fun handleSyncData(syncData: MultiSyncData, changedData: DySyncChangedData,
                            liveLinkId: String, group: MultiPkGroup, resetChanged: Boolean) {
    val values = syncData.values
    changedData.setLayoutId(liveLinkId)
    // The same data center receives link-room members, the rotate flag and every key write below.
    val anchor = group.getDyManager().viewController().getDataCenter()
    val linkRoomValue = syncData.getSyncValue("link_room")
    if (linkRoomValue != null) {
        LogManager.getInstance().log("dy_layout", "link_room, exist:" + linkRoomValue.v
                + " - " + linkRoomValue.exists()
                + ", empty:" + linkRoomValue.data.isEmptyJson()
                + ", id:" + linkRoomValue.id
        )
        changedData.setHasLinkRoom(true)
        if (linkRoomValue.exists()) {
            changedData.setLinkRoomExist(true)
            val multiLinkBean = linkRoomValue.getBean(MultiLinkBean::class.java)
            changedData.setMultiLinkBean(multiLinkBean)
        } else {
            changedData.setLinkRoomExist(false)
        }
        LogManager.getInstance().log("dy_layout", "linkroom data= " + changedData.getMultiLinkBean()?.members.toString())

        changedData.setOperate(2)
        if (changedData.needSyncLinkRoom()) {
            if (changedData.isLinkRoomExist()) {
                val keyCollection = if (changedData.getMultiLinkBean() != null) {
                    "dataCenter.updateMultiLinkBean : ${changedData.getMultiLinkBean()?.members}"
                    // This result becomes the link-room keys. The third argument is always false
                    // in link mode; otherwise it is true only when getLinkRoomStates maps the
                    // bean's link_room_id to true, and a null id or missing entry gives false.
                    anchor.updateMultiLinkBean(changedData.getMultiLinkBean()!!, group.getLiveId(), if (group.isLinkMode()) false else changedData.getMultiLinkBean()?.link_room_id?.let { group.getLinkRoomStates()[it] == true } ?: false)
                } else {
                    anchor.getSyncKeys()
                }
                changedData.setLinkRoomKeys(keyCollection)
            } else {
                changedData.setLinkRoomKeys(anchor.getSyncKeys())
            }
        }
    }
    var handleLiveLayout = false
    val liveLayoutValue = syncData.getSyncValue("live_layout")
    if (liveLayoutValue != null) {
        val liveLayout = liveLayoutValue.data
        LogManager.getInstance().log("dy_layout", "live_layout, exist:" + liveLayoutValue.exists()
                + ", empty:" + liveLayout.isEmptyJson()
                + ", id:" + liveLayoutValue.id
        )
        // A mismatched id is only logged here, and the condition below then sends it to the
        // reset-to-default branch.
        if (!TextUtils.equals(liveLinkId, liveLayoutValue.id)) {
            LogManager.getInstance().log("dy_layout", "liveLinkValue $liveLinkId, ${liveLayoutValue.id}")
        }
        // All three checks must pass; for example, a value that exists but holds empty JSON resets
        // the layout.
        if (liveLayoutValue.exists() && !liveLayout.isEmptyJson() && TextUtils.equals(liveLinkId, liveLayoutValue.id)) {
            // The flag is read before it is set to true, so the start report fires only on a
            // false-to-true change while the group is active.
            val orgCustomLayoutStatus = group.isCustomLayout() //记录之前的值,用于上报
            group.setCustomLayout(true)
            WatchMonitor.startDynamic()
            // Clearing before createRootView makes the new layout replace the old views.
            group.getDyManager().clear()
            if (group.isActive() && !orgCustomLayoutStatus) {//之前不是自定义挂件时上报开始
                ReportManager.reportCustomLayoutStart(group.isLinkMode(), group.getRoomId())
            }
            val dyCanvasView = group.getDyManager().createRootView(liveLayout)
            //通知是否展示主播视频背景（旋转的）
            val rotate = dyCanvasView?.let { it.isShowRotate } ?: false
            group.getDyManager().viewController().getDataCenter().setShowRotate(rotate)
            if (dyCanvasView != null) {
                changedData.setRootView(dyCanvasView)
                changedData.setOperate(1)
                handleLiveLayout = true
                group.getListener()?.onCustomLayoutChanged(true, rotate)
            } else {
                // On this failure path the custom-layout flag set above stays true, while the
                // listener is told false.
                group.getDyManager().clear()
                group.getListener()?.onCustomLayoutChanged(false, rotate)
                changedData.setOperate(2)
            }
        } else {//如果没有自定义直播挂件数据时,恢复成默认的
            // This runs whenever "live_layout" is present but unusable, and it reports the end
            // each time it runs.
            group.setCustomLayout(false)
            ReportManager.reportCustomLayoutEnd(group.isLinkMode(), group.getRoomId())
            group.getDyManager().clear()
            group.getListener()?.onCustomLayoutChanged(false, false)
            changedData.setOperate(2)
        }
    }
    val entryIterator: MutableIterator<SyncValue> = values.values.iterator()
    var handleSyncKey = false
    while (entryIterator.hasNext()) {
        val syncValue = entryIterator.next()
        val key = syncValue.key
        // A value is applied when the group has no link id or the data center knows its id; only
        // registered keys also get their data copied into changedData.
        if (TextUtils.isEmpty(group.getLinkId()) || anchor.containsId(syncValue.id)) {
            handleSyncKey = true
            changedData.addChangedKey(key)
            if (anchor.isRegisteredKey(key)) {
                changedData.putChangedData(key, syncValue.data)
            }
            if (syncValue.exists()) {
                anchor.putData(key, syncValue.data)
            } else {
                anchor.removeData(key)
            }
        }
        // This check is independent of the one above, so a value meeting both is written twice.
        if (group.getSyncPullObserver()?.registerSyncKey?.containsKey(key) ?: false) {
            handleSyncKey = true
            changedData.addChangedKey(key)
            changedData.putChangedData(key, syncValue.data)
            if (syncValue.exists()) {
                anchor.putData(key, syncValue.data)
            } else {
                anchor.removeData(key)
            }
        }
    }
    if (handleSyncKey) {
        // A freshly built layout gets refreshAll, while otherwise each changed key is updated
        // individually with the whole changed-data map.
        if (handleLiveLayout) {
            anchor.refreshAll()
            changedData.setOperate(1)
        } else {
            for (syncKey in changedData.getChangedKeys()) {
                anchor.updateKey(syncKey, changedData.getChangedData())
            }
            changedData.setOperate(2)
        }
    }
    // The changing flag is cleared only when the caller asks for it.
    if (resetChanged) {
        changedData.setChanging(false)
    }
}
