package com.bralefen.detail.watch.live.biz.enhance

import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.enhance.VideoEnhanceOptions

class LiveVideoEnhanceManager(
    private val renderSurfaceProvider: () -> TargetScreenSurface?
) {

    private fun logMessage(message: String) {
    }

    /**
     * Applies the current enhance state to the render surface.
     *
     * @return false if the render surface is not available yet, true once the state has been applied
     */
    fun applyEnhance(): Boolean {
        // A disabled module forces enhancement off whatever the user switch says.
        if (isModuleEnabled() == false) {
            val surface = renderSurfaceProvider()
            if (surface == null) {
                return false
            }

            surface.applyVideoEnhance(false, VideoEnhanceOptions.DISABLED)
            return true
        }

        val userEnabled = isUserEnabled()
        val surface = renderSurfaceProvider()
        // False means nothing was applied yet, so the caller must call again once a surface
        // exists.
        if (surface == null) {
            if (userEnabled) {
                logMessage("apply pending: render surface is null")
            }
            return false
        }

        if (userEnabled.not()) {
            surface.applyVideoEnhance(false, VideoEnhanceOptions.DISABLED)
            return true
        }

        // The player context is checked on every apply; on failure the surface is set to disabled
        // rather than keeping an earlier effect.
        if (LiveVideoEnhancePrerequisite.isPlayerContextReady().not()) {
            surface.applyVideoEnhance(false, VideoEnhanceOptions.DISABLED)
            return true
        }

        surface.applyVideoEnhance(true, LiveVideoEnhanceConfig.getOptions())
        return true
    }

    /**
     * Read enhance module enablement status
     * */
    fun isModuleEnabled(): Boolean {
        return LiveVideoEnhanceConfig.isModuleEnabled()
    }

    /**
     * Read the user's enhance switch
     */
    fun isUserEnabled(): Boolean {
        return LiveVideoEnhanceConfig.isUserEnabled()
    }

    /**
     * Clear enhancement effect
     * */
    fun clearEnhance() {
        val surface = renderSurfaceProvider()
        // Without a surface nothing is cleared.
        if (surface != null) {
            surface.applyVideoEnhance(false, VideoEnhanceOptions.DISABLED)
        }
    }

    /**
     * toggleUserEnable
     *
     * If the module is disabled, it returns false without changing the user switch.
     */
    fun toggleUserEnabled(): Boolean {
        // Still applies, so an enhanced surface is switched off once the module is disabled.
        if (isModuleEnabled().not()) {
            applyEnhance()
            return false
        }

        // The new value is stored before applying because applyEnhance reads it back.
        val enabled = isUserEnabled().not()
        LiveVideoEnhanceConfig.setUserEnabled(enabled)
        applyEnhance()
        return enabled
    }

    companion object {
    }
}
