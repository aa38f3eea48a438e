/*
 * Names the possible origins of a refresh request, carried in each UISwipeRefreshRequest.
 */
package com.bralefen.main.feed

enum class UISwipeRefreshSource {
    Pull,
    Programmatic,
    Force,
    Direct,
    Silent,
    Anyway,
}
