package com.bralefen.home.bean

/**
 * EventBus event: the home floating entry's configuration changed (closed or reset), so the home
 * screen re-reads FloatingDataManager.floatingInfo.
 */
class HomeFloatingBean
