/*
 * An AndroidX Startup initializer that installs the music player navigation service, but only when
 * the music player is enabled for the given context.
 */
package com.bralefen.musicplayer

import android.content.Context
import androidx.startup.Initializer
import com.bralefen.utils.isMusicPlayerEnabled

/**
 * 点歌模块启动初始化入口。
 *
 * 使用 AndroidX Startup 在启动阶段注册点歌模块导航服务。
 */
class MusicPlayerStartupInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        if (!isMusicPlayerEnabled(context)) return
        MusicPlayerInitializer.install()
    }

    /**
     * Declares no prerequisite initializers, so Startup can run this one on its own.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
