/*
 * Opens the watch-history screen from the application's current activity, ignoring the method
 * name, args and promise, and does nothing when no activity is available.
 */
package com.bralefen.base.rn.calculator

import com.facebook.react.bridge.Promise
import com.bralefen.base.BaseApplication
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.profile.watchhistory.MyWatchHistoryActivity

class RNWatchHistory : ICalculatorMethod {

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val currentActivity = BaseApplication.getInstance().weakCurrentActivity ?: return
        MyWatchHistoryActivity.start(currentActivity)
    }
}
