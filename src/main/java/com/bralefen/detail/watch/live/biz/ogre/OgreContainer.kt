/*
 * An effect listener that also supplies the surface OgreFragment renders onto when it uses the
 * shared screen.
 */
package com.bralefen.detail.watch.live.biz.ogre

import com.bralefen.gift.anim.EffectAnimCallback
import com.bralefen.video_render.engine.TargetScreenSurface

interface OgreContainer : EffectAnimCallback {

    val renderSurface: TargetScreenSurface

}
