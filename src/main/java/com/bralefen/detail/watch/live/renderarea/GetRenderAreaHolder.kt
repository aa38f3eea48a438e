/*
 * Lets an object hand out its RenderAreaHolder, or null when it has none.
 */
package com.bralefen.detail.watch.live.renderarea

interface GetRenderAreaHolder {

    fun getRenderAreaHolder(): RenderAreaHolder?
}
