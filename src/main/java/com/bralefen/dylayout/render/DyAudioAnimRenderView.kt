/*
 * Audio animation render view that reuses all DyLottieRenderView behaviour with DyAudioAnimView as
 * its virtual view type.
 */
package com.bralefen.dylayout.render

import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyAudioAnimView
import com.bralefen.dylayout.virtual.views.DyView

class DyAudioAnimRenderView(
    dyContext: DyContext,
    dyView: DyAudioAnimView,
    parentView: DyView?
) : DyLottieRenderView(dyContext, dyView, parentView)
