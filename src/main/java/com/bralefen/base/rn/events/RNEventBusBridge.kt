/*
 * Listens on the app's EventBus for user updates and republishes successful follow or unfollow
 * changes to React Native through RNGlobalEventFlow. register2 has to run before any update is
 * posted, or those updates are not received here.
 */
package com.bralefen.base.rn.events

import android.text.TextUtils
import com.bralefen.manager.EventBusManager
import com.bralefen.user.bean.UserBean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal object RNEventBusBridge {
    fun register2() {
        // The isRegistered check lets register2 be called repeatedly without registering this
        // object a second time.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEventMainThread(userBean: UserBean?) {
        // Only non-null updates with a user id and errno 0 pass; any type other than 3 or 4 is
        // ignored.
        if (userBean != null && !TextUtils.isEmpty(userBean.mUserId) && userBean.errno == 0) {
            // 3：关注，4：取消关注
            when (userBean.type) {
                3 -> {
                    RNGlobalEventFlow.emitEvent(RNFollowEvent(userBean.mUserId, true))
                }
                4 -> {
                    RNGlobalEventFlow.emitEvent(RNFollowEvent(userBean.mUserId, false))
                }
            }
        }
    }
}
