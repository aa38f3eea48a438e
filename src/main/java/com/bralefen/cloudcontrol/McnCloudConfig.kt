/*
 * Holds the MCN show and voice switch parsed from mcn_switch_json and answers per family category;
 * switchProcessor feeds incoming control records into the same config.
 */
package com.bralefen.cloudcontrol

import com.engine.logfile.LogManagerLite
import com.bralefen.cloudcontrol.info.ControlDBInfo
import com.bralefen.config.BaseControlConfig

/**
 * mcn 开关云控配置
 */
object McnCloudConfig : BaseControlConfig() {
    override fun getPreferenceKey(): String = "mcn_switch_json"

    /**
     * Volatile so that a parse on one thread is seen by readers on another; the whole object is
     * swapped rather than mutated.
     */
    @Volatile
    private var switchConfig: McnSwitchConfig = McnSwitchConfig()

    override fun onConfigChanged(value: String) {
        switchConfig = McnSwitchConfig.parse(value)
        LogManagerLite.getInstance().info(
            "McnCloudConfig",
            "gate show=${switchConfig.show} voice=${switchConfig.voice} parseFailed=${switchConfig.parseFailed}"
        )
    }

    @JvmStatic
    fun isEnabledForFamily(familyCategory: Int): Boolean {
        ensureLoaded()
        return switchConfig.isEnabledFor(familyCategory)
    }

    @JvmField
    val switchProcessor: ControlProcessor = object : ProcessOnlyProcessor() {
        override fun processControlInfo(info: ControlDBInfo?) {
            McnCloudConfig.applyValue(info?.value ?: "", false)
        }
    }
}
