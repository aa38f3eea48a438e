package com.bralefen.bossclub.main

/**
 * The states a club page passes through while it loads: loading, its content, or the error face.
 */
class PageStateSwitcher {
    enum class PageState { LOADING, CONTENT, ERROR }
}
