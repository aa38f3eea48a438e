package com.bralefen.home.api

import android.content.Context

/** What the home screen asks of the app around it; set by the app, none until then. */
interface HomeHostService {
    fun openSearch(context: Context)

    fun reportName(name: String)
}

object HomeServices {
    private var hostService: HomeHostService? = null

    @JvmStatic
    fun getHostService(): HomeHostService? = hostService

    @JvmStatic
    fun setHostService(service: HomeHostService?) {
        hostService = service
    }
}
