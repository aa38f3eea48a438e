/*
 * Relays each layout sync JSON object to the fragment's listener, passing true; skipped when the
 * listener is null.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.prinono.zego.manager.ChangeLayoutManager

import org.json.JSONObject

class ChangeLayoutListener(private val fragment: H5PluginFragment) : ChangeLayoutManager.layoutSyncDataListener {
    override fun onLayout(jsonData: JSONObject) {
        fragment.listener?.onJsonData(jsonData, true)
    }
}
