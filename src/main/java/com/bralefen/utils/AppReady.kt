@file:JvmName("AppReady")

package com.bralefen.utils

import android.app.Application
import com.bralefen.base.BaseApplication

/**
 * Written for the build (the first commit lacks it; from the game platform's bootstrap): whether the
 * app has started, that is the core has been given this application's context.
 */
fun isAppReady(app: Application): Boolean = BaseApplication.getContext() === app.applicationContext
