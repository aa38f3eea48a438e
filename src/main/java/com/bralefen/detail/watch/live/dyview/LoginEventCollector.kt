/*
 * Handles login events. On a successful login, while the user is still logged in, the user ids
 * from the fragment's data center are passed to followUsersOf; all other events are ignored.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.detail.watch.live.event.LoginEvent
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.flow.FlowCollector

/**
 * 登录事件
 */
internal class LoginEventCollector(private val fragment: DyViewFragment) :
    FlowCollector<LoginEvent> {
    override suspend fun emit(value: LoginEvent) {
        when (value) {
            is LoginEvent.LoginSuccessEvent -> {
                // The login state is checked again here rather than trusting the event alone.
                if (UserUtilsLite.isLogin()) {
                    fragment.followUsersOf(fragment.dataCenter.getUserIds())
                }
            }
            else -> {

            }

        }
    }
}
