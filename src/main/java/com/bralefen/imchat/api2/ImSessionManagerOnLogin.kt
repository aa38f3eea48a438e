package com.bralefen.imchat.api2

import kotlinx.coroutines.flow.combine

/**
 * Suspends while the flows keep emitting. onReady may fire more than once: on every combined
 * emission where all three are true.
 */
internal suspend fun onLogin(
    groupManager: GroupSessionManager,
    systemManager: SystemSessionManager,
    userManager: UserSessionManager,
    onReady: () -> Unit
) {
    // Ready only once all three session sources report true
    combine(
        groupManager.getPreparedState(),
        systemManager.loadingFlow,
        userManager.loadedFlow
    ) { group, system, user ->
        group && system && user
    }.collect { prepared ->
        if (prepared) {
            onReady()
        }
    }
}
