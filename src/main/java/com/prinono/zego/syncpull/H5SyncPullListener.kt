/*
 * Defines the callback that delivers sync data, as a JSON object, to an H5 page.
 */
package com.prinono.zego.syncpull

import org.json.JSONObject

interface H5SyncPullListener {
    fun pushSyncPullData2H5(data: JSONObject)
}
