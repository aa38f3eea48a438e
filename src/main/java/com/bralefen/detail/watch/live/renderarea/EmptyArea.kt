/*
 * Singleton for "no render area"; RenderAreaManager starts with it and isEmptyArea tests for it.
 */
package com.bralefen.detail.watch.live.renderarea

object EmptyArea : RenderArea()
