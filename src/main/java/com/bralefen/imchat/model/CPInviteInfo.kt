/*
 * Invite card content. Every field is nullable, and @Keep holds the names for reflection.
 */
package com.bralefen.imchat.model

import androidx.annotation.Keep

@Keep
data class CPInviteInfo(
    val title: String?,
    val button: String?,
    val content: String?,
    val bgUrl: String?,
    val scheme: String?,
    val leftUrl: String?,
    val rightUrl: String?,
    val centerUrl: String?
)
