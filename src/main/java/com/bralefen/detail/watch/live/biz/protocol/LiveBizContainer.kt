/*
 * Contract for a live host: it exposes a render surface, a screenshot and a mini view, each of
 * which may be null, accepts saved live feeds and switches mini mode on or off.
 */
package com.bralefen.detail.watch.live.biz.protocol

import android.graphics.Bitmap
import android.view.View
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.video_render.engine.TargetScreenSurface

interface LiveBizContainer {

    fun getTargetScreenSurface(): TargetScreenSurface?

    fun getScreenshot(): Bitmap?

    fun getMiniView(): View?

    fun setSaveLiveFeeds(lives: List<SaveLiveFeed>)

    fun switchToMini(toMini: Boolean, avatar: String, nickName: String, fromMiniBtn: Boolean)
}
