/*
 * Holds a broadcast payload as a nullable JSON object, which stays null until assigned.
 */
package com.bralefen.h5plugin.info

import org.json.JSONObject

/**
 * h5 广播数据
 */
class H5BroadcastInfo {
    var broadcast: JSONObject? = null
}
