package com.bralefen.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bralefen.home.api.HomeHostService
import com.bralefen.user.ActivitySearch
import com.engine.logfile.LogManagerLite

/**
 * What the app gives the home screen (registered by AppInitializer): its search icon opens the
 * search screen, and the names of the sub pages it shows go to the log.
 */
class HomeHostServiceImpl : HomeHostService {

    override fun openSearch(context: Context) {
        val intent = Intent(context, ActivitySearch::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun reportName(name: String) {
        LogManagerLite.getInstance().log("home", "page $name")
    }
}
