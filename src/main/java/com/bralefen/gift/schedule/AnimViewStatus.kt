package com.bralefen.gift.schedule

/** Whether an animation view is free or playing an item. */
enum class AnimViewStatus {
    IDLE,
    CONSUMEING
}
