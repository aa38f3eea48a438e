/*
 * Request parameters for applying to join a group chat; absent optional values are left out.
 */
package com.bralefen.imchat.group

class ApplyGroupChatParams(val anchorId: String?, val traceid: String, val gid: Long? = null)
