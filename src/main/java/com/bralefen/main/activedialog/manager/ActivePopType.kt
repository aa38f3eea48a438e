/*
 * Scene that requestActivePop asks for: unlive, or rate-limited live.
 */
package com.bralefen.main.activedialog.manager

enum class ActivePopType {
    UNLIVE_POP,
    LIVE_POP
}
