/*
 * Runtime factory that instantiates CocosRuntimeFactory through its no-argument constructor and
 * delegates create to that instance. If reflection fails, the error becomes an SdkError with code
 * RUNTIME_START, and the reflective exception is kept as its cause.
 */
package com.bralefen.game.sdk.internal

import android.app.Activity
import com.bralefen.game.runtime.CocosRuntimeFactory
import com.bralefen.game.sdk.SdkError

internal object RuntimeBinding : GameRuntime.Factory {
    override fun create(
        host: Activity,
        launch: String,
        listener: GameRuntime.Listener,
    ): GameRuntime {
        try {
            val type = CocosRuntimeFactory::class.java
            return (type.getDeclaredConstructor().newInstance() as GameRuntime.Factory)
                .create(host, launch, listener)
        } catch (error: ReflectiveOperationException) {
            throw SdkError(
                SdkError.Code.RUNTIME_START,
                "Cocos Runtime is not available in this SDK distribution",
                false,
                error,
            )
        }
    }
}
