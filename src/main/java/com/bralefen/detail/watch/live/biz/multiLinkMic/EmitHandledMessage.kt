/*
 * Forwards a Message into messageFlow, suspending until the emit returns.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.os.Message

internal suspend fun MultiLinkMicModel.emitHandledMessage(message: Message) {
    messageFlow.emit(message)
}
