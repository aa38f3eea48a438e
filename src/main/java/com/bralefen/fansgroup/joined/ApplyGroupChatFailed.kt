/*
 * Failure outcome of applying to join a group chat, carrying the failure.
 */
package com.bralefen.fansgroup.joined

import com.bralefen.kotlin.Failure

data class ApplyGroupChatFailed(val failure: Failure) : ApplyGroupChatStatus()
