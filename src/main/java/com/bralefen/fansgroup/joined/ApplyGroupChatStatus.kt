/*
 * Root of the success and failure outcomes of a group-chat application.
 */
package com.bralefen.fansgroup.joined

sealed class ApplyGroupChatStatus
