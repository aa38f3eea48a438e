/*
 * Single-slot registry where service starts as the no-op implementation and registerService
 * replaces it once; later calls return false and keep the first registration.
 */
package com.bralefen.im.groupchat.api

object ImGroupChatServices {
    @JvmStatic
    @Volatile
    var service: ImGroupChatService = NoopImGroupChatService
        private set

    @JvmStatic
    @Volatile
    var isRegistered: Boolean = false
        private set

    @JvmStatic
    @Synchronized
    fun registerService(groupChat: ImGroupChatService): Boolean {
        if (isRegistered) {
            return false
        }
        service = groupChat
        isRegistered = true
        return true
    }
}
