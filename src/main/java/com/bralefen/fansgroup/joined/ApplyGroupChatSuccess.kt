/*
 * Success outcome of a group-chat application, carrying the returned result.
 */
package com.bralefen.fansgroup.joined

import com.bralefen.imchat.group.ApplyGroupChatResult

data class ApplyGroupChatSuccess(val result: ApplyGroupChatResult) : ApplyGroupChatStatus()
