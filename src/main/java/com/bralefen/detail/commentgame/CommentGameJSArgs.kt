/*
 * Defines the typed arguments a page script can send to each cloud game bridge method, which the
 * companion's METHOD_ constants name. Initialize and its resolution are Parcelable, so they can
 * travel in a Bundle or Intent. The @Keep classes keep their names and members through code
 * shrinking, so they stay intact when built from script data.
 */
package com.bralefen.detail.commentgame

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

sealed class CommentGameJSArgs {

    @Parcelize
    data class InitializeResolution(
        val width: Int,
        val height: Int
    ) : Parcelable

    @Parcelize
    data class Initialize(
        val gameType: String,
        val resolution: InitializeResolution,
        val timeout: Int,
        val bitRate: Long,
        val frameRate: Int,
        val reconnection: Boolean = false
    ) : CommentGameJSArgs(), Parcelable {
        /**
         * Both bounds report the single bitRate, so they are always equal: a bitRate of 2000000
         * gives 2000000 for each.
         */
        val maxBitRate get() = bitRate
        val minBitRate get() = bitRate
        val width get() = resolution.width
        val height get() = resolution.height
    }

    @Keep
    data class StartEvent(val serverSession: String) : CommentGameJSArgs()

    @Keep
    data class SendMessageEvent(
        val port: Int,
        val message: String?
    ) : CommentGameJSArgs()

    object StopEvent : CommentGameJSArgs()

    /**
     * Not a CommentGameJSArgs subtype; it only appears inside MockEvent's actions list, and action
     * is matched against the companion constants below.
     */
    @Keep
    data class MockEventAction(
        val action: String,
        val pos: List<Int>?,
        val value: String?,
        val replace: Boolean,
        val delay: Long
    ) {
        companion object {
            const val CLICK_ACTION = "click"
            const val KEYSTROKES_ACTION = "keystrokes"
            const val PASTE_ACTION = "paste"
        }
    }

    @Keep
    data class MockEvent(val actions: List<MockEventAction>?) : CommentGameJSArgs()


    companion object {
        const val METHOD_INITIALIZE = "initialize"
        const val METHOD_START = "start"
        const val METHOD_REGISTER = "registerCloudGameCallback"
        const val METHOD_STOP = "stop"
        const val METHOD_SEND_MESSAGE = "sendMessage"
        const val METHOD_MOCK_EVENT = "mockEvent"
        const val CHANNEL_SEND_MESSAGE_ERROR_CODE = 1
    }
}
