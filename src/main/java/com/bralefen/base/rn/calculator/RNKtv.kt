/*
 * Parses RN KTV args into a music command and runs it through the music command centre.
 */
package com.bralefen.base.rn.calculator

import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.musicplayerhost.LivingMusicCommandCenter

class RNKtv : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val result = parseCommand(args)
        result.onSuccess {
            // A successful parse can still give null, for an unknown or incomplete action; nothing
            // then runs.
            if (it != null) {
                LivingMusicCommandCenter.execute(it)
            }
        }.onFailure {
            // Only a parse failure touches the promise.
            promise?.reject("RNKtv", "parse ktv command failed, args=$args", it)
        }
    }
}
