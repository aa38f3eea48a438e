package com.bralefen.home.bean

/**
 * Posted on the event bus when a page asks to close the pages that carry its tag
 * (HJJavaScriptInterface's closePageByTag).
 */
data class JsCloseActivityBean(val tag: String) {
    companion object {
        /** The tag used when the page gives none. */
        const val defaultTag = ""
    }
}
