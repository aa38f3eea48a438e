/*
 * Reads the stream's width, height, fps and rate as ints from a settings object, each defaulting
 * to 0 when its key is absent; isValid accepts the bean only when all four are positive.
 */
package com.bralefen.proom.virtualview.bean

import org.json.JSONObject

class ProomDyStreamBean(settingJson: JSONObject) {

    /**
     * 拉流的宽
     */
    var width = 0

    /**
     * 拉流的高
     */
    var height = 0

    /**
     * 拉流的fps
     */
    var fps = 0

    /**
     * 拉流的rate
     */
    var rate = 0

    init {
        width = settingJson.optInt(P_WIDTH, 0)
        height = settingJson.optInt(P_HEIGHT, 0)
        fps = settingJson.optInt(P_FPS, 0)
        rate = settingJson.optInt(P_RATE, 0)
    }

    /**
     * A single missing or zero key, for example fps = 0, makes the whole bean invalid.
     */
    fun isValid(): Boolean {
        return width > 0 && height > 0 && fps > 0 && rate > 0
    }

    companion object {
        const val P_WIDTH = "width"
        const val P_HEIGHT = "height"
        const val P_FPS = "fps"
        const val P_RATE = "rate"
    }

}
