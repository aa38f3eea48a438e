/*
 * Lets collectors read a flow of push messages.
 */
package com.bralefen.detail.watch.push

import com.bralefen.push.bean.BasePushMessage
import kotlinx.coroutines.flow.Flow

interface PushFlowHolder {

    fun getPushFlow(): Flow<BasePushMessage>
}
