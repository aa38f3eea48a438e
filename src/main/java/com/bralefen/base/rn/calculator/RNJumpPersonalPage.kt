/*
 * Opens the personal page for the uid that RN passes in.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.BaseApplication
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.profile.ta.PersonalActivity

class RNJumpPersonalPage : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        // The call returns silently when args do not parse, no current activity is held, or the
        // uid is null or empty.
        val arg = JSONUtils.fromJson(JumpPersonalPageArg::class.java, args) ?: return
        val activity = BaseApplication.getInstance().weakCurrentActivity ?: return
        if (arg.uid.isNullOrEmpty()) return
        // "RNLaunch" and 0 are passed as fixed values on every launch.
        PersonalActivity.start(activity, arg.uid, "RNLaunch", 0)
    }
}
