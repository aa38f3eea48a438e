/*
 * Registers cloud-control processors under their config keys and implements four of them inline.
 * Each inline processor requires a non-empty key and value, parses or stores the value, and
 * swallows any exception. Because each write comes last, a failure leaves earlier preferences as
 * they were. The skin processor notifies SkinConfigManager when the md5 changes, then overwrites
 * the stored skin config. The red packet skin and ChatGPT resource processors compare the incoming
 * JSON with stored data. They save only what changed into a separate need-process preference.
 */
package com.bralefen.cloudcontrol

import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.bralefen.cloudcontrol.bean.AIExplainDreamConfigInfo
import com.bralefen.cloudcontrol.bean.SkinConfigInfo
import com.bralefen.cloudcontrol.bean.SkinConfigManager
import com.bralefen.cloudcontrol.bean.WorldRedPacketSkinConfigInfo
import com.bralefen.cloudcontrol.info.ControlDBInfo
import com.bralefen.manager.PreferenceManagerLite

object XPackCloudControlConfig {
    /**
     * Mutates the caller's map and replaces any processors already under these five keys; the
     * payment processor is a new instance on each call, while the other four are shared.
     */
    @JvmStatic
    fun registerProcessors(map: MutableMap<String, ControlProcessor>) {
        map["skin_config"] = skinProcessor
        map["world_redpacket_skin_config"] = worldRedPacketProcessor
        map["chatgpt_res_config"] = chatGptProcessor
        map["payment_config_new"] = PaymentConfigNewProcessor()
        map["glide_config"] = glideProcessor
    }

    private val glideProcessor: ControlProcessor = object : CallbackOnlyProcessor() {
        // Unlike the other inline processors, this one accepts a null ControlDBInfo and ignores
        // it; the raw value is stored without parsing.
        override fun onControlReceived(cloudControl: ControlDBInfo?) {
            if (cloudControl != null && !TextUtils.isEmpty(cloudControl.key) && !TextUtils.isEmpty(
                    cloudControl.value
                )
            ) {
                val value = cloudControl.value
                try {
                    PreferenceManagerLite.setGlideCloudConfig(value)
                } catch (ex: Exception) {
                }
            }
        }
    }

    private val skinProcessor: ControlProcessor = object : CallbackOnlyProcessor() {
        override fun onControlReceived(cloudControl: ControlDBInfo) {
            if (!TextUtils.isEmpty(cloudControl.key) && !TextUtils.isEmpty(cloudControl.value)) {
                val value = cloudControl.value
                try {
                    val skinConfigInfo =
                        JSONUtils.fromJson(SkinConfigInfo::class.java, value)
                    // Read before setSkinConfig below, so both the md5 comparison and the change
                    // callback see the previous string, not the new one.
                    val oldSkinConfigInfo: SkinConfigInfo? = PreferenceManagerLite.getSkinConfig()?.let {
                        if (!TextUtils.isEmpty(it)) JSONUtils.fromJson(SkinConfigInfo::class.java, it)
                        else null
                    }
                    // With no previously stored config the callback is skipped; an equal md5 just
                    // rewrites the stored string.
                    if (oldSkinConfigInfo != null && !TextUtils.equals(
                            skinConfigInfo.md5,
                            oldSkinConfigInfo.md5
                        )
                    ) {
                        // md5 发生变化时，处理之前保存的皮肤配置
                        SkinConfigManager.getInstance()
                            .onSkinConfigChanged(PreferenceManagerLite.getSkinConfig(), null)
                    }
                    // Runs whether or not the md5 changed, so the stored string tracks the latest
                    // delivery unless an earlier step threw.
                    PreferenceManagerLite.setSkinConfig(value)
                } catch (ex: Exception) {
                }
            }
        }
    }

    private val worldRedPacketProcessor: ControlProcessor = object : CallbackOnlyProcessor() {
        override fun onControlReceived(cloudControl: ControlDBInfo) {
            if (!TextUtils.isEmpty(cloudControl.key) && !TextUtils.isEmpty(cloudControl.value)) {
                val value = cloudControl.value
                try {
                    val configs = JSONUtils.fromJsonArray(
                        Array<WorldRedPacketSkinConfigInfo>::class.java, value
                    )
                    // An empty array returns early and leaves the need-process preference
                    // untouched.
                    if (configs.isEmpty()) return
                    val skinConfig = PreferenceManagerLite.getWorldRedpacketSkinConfig()
                    val oldConfigs = ArrayList<WorldRedPacketSkinConfigInfo>()
                    if (!TextUtils.isEmpty(skinConfig)) {
                        // The stored config is read as a map whose string values each hold one
                        // WorldRedPacketSkinConfigInfo JSON; non-string values and null parses are
                        // skipped.
                        val objectMap = JSONUtils.toMap(skinConfig)
                        for (obj in objectMap.values) {
                            val configInfoString = obj as? String?
                            if (configInfoString != null) {
                                val configInfo = JSONUtils.fromJson(
                                    WorldRedPacketSkinConfigInfo::class.java, configInfoString
                                )
                                if (configInfo != null) oldConfigs.add(configInfo)
                            }
                        }
                    }
                    val needSaveConfigs: MutableList<WorldRedPacketSkinConfigInfo?> =
                        ArrayList()
                    if (!oldConfigs.isEmpty()) {
                        // A config is new unless some stored entry has the same id and res. For
                        // example, stored {1,"a"} with incoming [{1,"a"},{2,"b"}] keeps only
                        // {2,"b"}, and {1,"c"} would also count as new.
                        for (config in configs) {
                            var isNewConfig = true
                            for (oldConfig in oldConfigs) {
                                if (oldConfig.id == config.id && TextUtils.equals(
                                        oldConfig.res, config.res
                                    )
                                ) isNewConfig = false
                            }
                            if (isNewConfig) needSaveConfigs.add(config)
                        }
                    }

                    // With stored configs, this saves only the new ones, or "" when nothing
                    // changed; with none, it saves the raw incoming array unchanged.
                    if (!oldConfigs.isEmpty()) {
                        val result = if (needSaveConfigs.isNotEmpty()) JSONUtils.toJson(
                            needSaveConfigs
                        ) else ""
                        PreferenceManagerLite.setWorldRedpacketSkinConfigNeedProcess(result)
                    } else {
                        PreferenceManagerLite.setWorldRedpacketSkinConfigNeedProcess(value)
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    private val chatGptProcessor: ControlProcessor = object : CallbackOnlyProcessor() {
        override fun onControlReceived(cloudControl: ControlDBInfo) {
            if (!TextUtils.isEmpty(cloudControl.key) && !TextUtils.isEmpty(cloudControl.value)) {
                val value = cloudControl.value
                try {
                    val configInfo = JSONUtils.fromJson(
                        AIExplainDreamConfigInfo::class.java, value
                    ) ?: return

                    val oldConfigString = PreferenceManagerLite.getChatgptResConfig()
                    var oldConfig: AIExplainDreamConfigInfo? = null
                    if (!TextUtils.isEmpty(oldConfigString)) {
                        // Each string value of the stored map is parsed in turn, and the last
                        // one's parse result becomes oldConfig, even when that result is null.
                        val objectMap = JSONUtils.toMap(oldConfigString)
                        for (obj in objectMap.values) {
                            val configInfoString = obj as? String?
                            if (configInfoString != null) {
                                oldConfig = JSONUtils.fromJson(
                                    AIExplainDreamConfigInfo::class.java, configInfoString
                                )
                            }
                        }
                    }

                    // Saves the new config's JSON when id or res differs and "" when both match;
                    // without a stored config, it saves the raw incoming value.
                    if (oldConfig != null) {
                        val result = (if (oldConfig.id != configInfo.id || !TextUtils.equals(
                                oldConfig.res, configInfo.res
                            )
                        ) JSONUtils.toJson(
                            configInfo
                        ) else "")
                        PreferenceManagerLite.setChatgptResConfigNeedProcess(result)
                    } else {
                        PreferenceManagerLite.setChatgptResConfigNeedProcess(value)
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }
}
