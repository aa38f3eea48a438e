package com.bralefen.dylayout.render

import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyBralefenGameView
import com.bralefen.dylayout.virtual.views.DyView

/** The container of an in-room game: a placed, styled frame holding the game's child views. */
class DyBralefenGameRenderView(dyContext: DyContext, dyView: DyBralefenGameView, parentView: DyView?) :
    DyRenderView<DyBralefenGameView>(dyContext, dyView, parentView)
