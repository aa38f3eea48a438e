package com.bralefen.home.bean

/**
 * EventBus event: the private-message floating entry was closed, so its screen re-reads
 * FloatingDataManager.chatInfo.
 */
class SixinFloatingBean
