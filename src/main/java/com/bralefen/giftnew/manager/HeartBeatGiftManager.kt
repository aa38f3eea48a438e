/*
 * Keeps the latest heartbeat-unlocked timed gift info by gift id and logs each lookup and update;
 * all map access goes through one lock.
 */
package com.bralefen.giftnew.manager

import androidx.compose.runtime.internal.StabilityInferred
import com.engine.logfile.LogManager
import com.bralefen.push.bean.TimeGiftInfo

@StabilityInferred(parameters = 0)
object HeartBeatGiftManager {

    private val lock = Any()
    /**
     * Replaced wholesale by each update, so ids absent from the newest list no longer count as
     * unlocked.
     */
    private var unlockInfos = HashMap<String, TimeGiftInfo>()

    fun getUnlockInfo(giftId: String): TimeGiftInfo? {
        synchronized(lock) {
            val result = unlockInfos[giftId]
            LogManager.getInstance()
                .writeLog("gift_heart_beat", "isUnLockInfo---result:$result  giftId:$giftId")
            return result
        }
    }

    fun updateUnlockInfos(unLockInfoList: ArrayList<TimeGiftInfo>?) {
        synchronized(lock) {
            unlockInfos.clear()
            unLockInfoList?.forEach {
                // A repeated giftid keeps the last entry in the list.
                unlockInfos[it.giftid] = it
            }
            LogManager.getInstance()
                .writeLog("gift_heart_beat", "updateUnLockInfoList---unLockInfoList:$unlockInfos")
        }

    }
}
