package com.bralefen.dylayout

import android.graphics.Rect

/** What a layout's data tells its host: sync keys gone and updated, and where camera and media seats are placed. */
interface DyDataListener {
    fun onKeyRemoved(key: String, removeSyncKey: Boolean)

    fun onKeysUpdated(keys: HashMap<String, String>)

    fun onCameraRectChanged(uid: String?, pos: Int, camera: Int, rect: Rect, mediaViewPos: Int, full: Boolean)

    fun onMediaRectChanged(uid: String?, pos: Int, rect: Rect, mediaViewPos: Int, full: Boolean)
}

/** What a layout's anchor list is told: who speaks, and the page's calls to it. */
interface DyAnchorListListener {
    fun onAnchorSpeaking(uid: String, speaking: Boolean)

    fun callMethod(context: android.content.Context, method: String?, params: org.json.JSONObject)
}
