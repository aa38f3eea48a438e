/*
 * Audio render view that binds a DyAudioView and adds no code of its own to DyRenderView.
 */
package com.bralefen.dylayout.render

import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyAudioView
import com.bralefen.dylayout.virtual.views.DyView

class DyAudioRenderView(
    dyContext: DyContext,
    dyView: DyAudioView,
    parentView: DyView?
) : DyRenderView<DyAudioView>(dyContext, dyView, parentView)
