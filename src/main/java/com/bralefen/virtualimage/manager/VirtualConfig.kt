package com.bralefen.virtualimage.manager

import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.virtualpreload.VirtualResourceLoader
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Where the virtual image resources live on disk, and whether the 3D renderer is using them right
 * now (an install that would replace a resource in use waits until the scene ends).
 */
object VirtualConfig {
    private const val RESOURCE_DIR = "virtual_resource"
    private const val ZIP_DIR = "virtual_zip"

    /** Set when an install was put off because the renderer held the resource. */
    @JvmField
    val hasDeferredInstall = AtomicBoolean(false)

    private val displaying = AtomicBoolean(false)

    private fun filesDir(): File {
        val context = AppEnvLite.getContext()
        return context?.filesDir ?: File(System.getProperty("java.io.tmpdir"), AppEnvLite.appFolderName)
    }

    /** The folder holding one sub-folder per installed resource unit. */
    @JvmStatic
    fun getResourceRootPath(): String {
        val dir = File(filesDir(), RESOURCE_DIR)
        dir.mkdirs()
        return dir.path
    }

    /** [getResourceRootPath] with a trailing separator, for callers that append a unit path. */
    @JvmStatic
    fun getResourceDir(): String = getResourceRootPath() + File.separator

    /** A scene gets the common config of the installed resource list before its items are added. */
    @JvmStatic
    fun applySceneConfig(scene: com.welsatix.ogre.base.MTOgreScene) {
        VirtualResourceLoader.getCommonJson()?.let { scene.setCommonConfig(it) }
    }

    /** The version of a doll's resources; a system role's output folder carries it from version 2 on. */
    @JvmStatic
    fun getDollVersion(dollId: String?): Int =
        PreferenceManagerLite.getIntPref(KEY_DOLL_VERSION + dollId, 1)

    /** Where downloaded unit archives are kept until they are installed. */
    @JvmStatic
    fun getZipDir(): String {
        val dir = File(filesDir(), ZIP_DIR)
        dir.mkdirs()
        return dir.path
    }

    /**
     * The renderer reports when a scene starts (reset true) and when its display turns on or off
     * (value: what the renderer sent with it). Once the display is off, installs that waited for
     * the resources run.
     */
    @JvmStatic
    fun updatePlayState(display: Boolean, reset: Boolean, value: Int) {
        synchronized(VirtualConfig::class.java) {
            displaying.set(display)
        }
        if (!display && hasDeferredInstall.get()) {
            VirtualResourceLoader.installDeferred()
        }
    }

    /** True while a scene shows the installed resources. */
    @JvmStatic
    fun isResourceInUse(): Boolean = displaying.get()

    /**
     * Whether an image of this property JSON can't be shown here: none given, or (checkVersion)
     * the loaded resources need a newer renderer than this client's version 1, the check that the
     * big-gift screen makes before a virtual effect.
     */
    fun isUnsupported(checkVersion: Boolean, property: String?): Boolean =
        property.isNullOrEmpty() || (checkVersion && com.bralefen.virtualpreload.VirtualGlobal.getMaxVersion() > 1)

    /** The version of the newest goods the server announced (kept for the mall's new-goods mark). */
    @JvmStatic
    fun setNewGoods(version: String?) {
        PreferenceManagerLite.putStringPref(KEY_NEW_GOODS, version ?: "")
    }

    /** Whether the user lets resource units download over a mobile network. */
    @JvmStatic
    fun isAllowLoadAtNoWiFi(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_ALLOW_NO_WIFI, false)

    /** Whether the cart pays with the noble option (a switch nothing sets: off by default). */
    @JvmStatic
    fun isNobleUsed(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_NOBLE_USED, false)

    const val FUNCTION_PK = "pk"
    const val SCENE_LIVE = "live"

    /** Whether a virtual-image function is switched off in a scene: a preference of that name, off by default. */
    @JvmStatic
    fun isDisabled(function: String, scene: String): Boolean =
        PreferenceManagerLite.getBooleanPref("virtual_disabled_${function}_$scene", false)

    private const val KEY_NEW_GOODS = "virtual_new_goods_version"
    private const val KEY_NOBLE_USED = "virtual_noble_used"
    private const val KEY_ALLOW_NO_WIFI = "virtual_allow_load_no_wifi"
    private const val KEY_DOLL_VERSION = "virtual_doll_version_"
}
