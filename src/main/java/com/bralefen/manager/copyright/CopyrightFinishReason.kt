package com.bralefen.manager.copyright

/**
 * 版权上报会话的结束原因。
 */
enum class CopyrightFinishReason {
    /**
     * The constant name is sent as reportReason, so renaming one changes the reported value.
     */
    NEXT,
    CLOSE,
    COMPLETE,
    EXIT,
    RECOVER,
}
