/*
 * Why a gate blocked; the no-op gate always reports NotMember.
 */
package com.bralefen.jiaoyoucard.api.model

enum class JiaoyouCardBlockedReason {
    NotMember,
    Unknown,
}
