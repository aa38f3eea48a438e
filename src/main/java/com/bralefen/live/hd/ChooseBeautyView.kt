package com.bralefen.live.hd

import com.bralefen.manager.PreferenceManagerLite

/**
 * The stored beauty values that the live camera applies: the normal mode's four values (kept by
 * NormalEffectViewManager under "save_*_key") and the byte-effect mode's (ByteEffectViewManager's
 * "save_new_*_key"), by beauty type code (555 smooth, 556 whiten, 557 big eyes, 559 thin face,
 * 560 sharpen). A value never saved reads as its default, untouched (0).
 */
object ChooseBeautyView {

    private fun normalKey(type: Int): String? = when (type) {
        555 -> "save_nenfu_key"
        556 -> "save_beauty_key"
        557 -> "save_dayan_key"
        559 -> "save_shoulian_key"
        else -> null
    }

    private fun byteKey(type: Int): String? = when (type) {
        555 -> "save_new_smooth_key"
        556 -> "save_new_whiten_key"
        557 -> "save_new_big_eye_key"
        559 -> "save_new_overall_key"
        560 -> "save_new_sharpen_key"
        else -> null
    }

    @JvmStatic
    fun getBeautyValue(type: Int): Float {
        val key = normalKey(type) ?: return 0f
        return PreferenceManagerLite.getFloatPref(key, 0f)
    }

    @JvmStatic
    fun getByteBeautyValue(type: Int): Float {
        val key = byteKey(type) ?: return PreferenceManagerLite.getFloatPref(
            BeautyConstant.getByteBeautyKey(type), BeautyConstant.getByteBeautyDefault(type))
        return PreferenceManagerLite.getFloatPref(key, getByteBeautyDefaultValue(type, false))
    }

    /** The byte-effect default of a type (the same untouched value whatever the panel's orientation). */
    @JvmStatic
    fun getByteBeautyDefaultValue(type: Int, isLandscape: Boolean): Float = BeautyConstant.getByteBeautyDefault(type)

    /** Whether the byte-effect panel may be used: a switch of its own name, off by default. */
    @JvmStatic
    fun isByteEffectEnabled(): Boolean = PreferenceManagerLite.getBooleanPref("byte_effect_enabled", false)

    /** Whether a new user starts in the byte-effect mode: a switch of its own name, off by default. */
    @JvmStatic
    fun isByteEffectDefault(): Boolean = PreferenceManagerLite.getBooleanPref("byte_effect_default", false)
}
