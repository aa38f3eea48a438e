package com.bralefen.manager.copyright

/**
 * 版权上报会话的结束原因。
 */
enum class CopyrightFinishReason {
    /**
     * The constant name is kept as the report's finishReason, so renaming one changes the stored value.
     */
    NEXT,
    CLOSE,
    COMPLETE,
    EXIT,
    RECOVER,
}
