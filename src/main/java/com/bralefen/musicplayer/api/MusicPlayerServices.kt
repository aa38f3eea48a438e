package com.bralefen.musicplayer.api

/**
 * Process-scoped registry for dynamic host dependencies.
 *
 * Services can be installed only once; player modules read them at call time.
 */
object MusicPlayerServices {
    @Volatile
    private var navigationService: MusicPlayerNavigationService = NoopMusicPlayerNavigationService

    @Volatile
    private var installed = false

    @JvmStatic
    val navigation: MusicPlayerNavigationService
        get() = navigationService

    @JvmStatic
    @Synchronized
    fun install(navigation: MusicPlayerNavigationService): Boolean {
        // Later installs return false and keep the first service. @Synchronized stops two
        // concurrent installs from both succeeding.
        if (installed) return false
        // The service is written before the flag, so a reader who sees isInstalled true also sees
        // this service.
        navigationService = navigation
        installed = true
        return true
    }

    @JvmStatic
    val isInstalled: Boolean
        get() = installed
}
