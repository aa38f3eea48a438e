/*
 * Forwards each wake notification from the push library to FinderEventsManager after the base
 * class has handled it, passing the wake type as a decimal string, so 3 becomes "3".
 */
package com.bralefen.push.receive

import android.content.Context
import cn.jpush.android.service.WakedResultReceiver
import com.bralefen.finder.event.FinderEventsManager

class MyJPushWakeMessageReceiver : WakedResultReceiver() {

    override fun onWake(context: Context, wakeType: Int) {
        super.onWake(context, wakeType)
        FinderEventsManager.reportJPushWake(wakeType.toString())
        StringBuilder().apply {
            append("MyJPushWakeMessageReceiver onWake with context 拉起类型 ")
            append(wakeType)
        }
    }
}
