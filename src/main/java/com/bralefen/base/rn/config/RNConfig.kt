/*
 * Holds the active RNConfigBean, which parseConfig replaces, and answers useRN by checking it
 * against the current user id and version code.
 */
package com.bralefen.base.rn.config

import com.engine.utils.JSONUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.user.UserUtilsLite

object RNConfig {
    /**
     * Defaults to off until a config is parsed.
     */
    private var config = RNConfigBean()

    fun parseConfig(config: String) {
        val configBean = JSONUtils.fromJson(RNConfigBean::class.java, config)
        // On a null result, the previous config stays.
        if (configBean != null) {
            this.config = configBean
        }
    }

    fun useRN(page: String): Boolean {
        val useRN = config.shouldUseRN(
            page, UserUtilsLite.getUserId(), AppEnvLite.getVersionCode()
        )
        return useRN
    }
}
