/*
 * Tags a JSON command with the method name, then emits it on the fragment's command flow.
 */
package com.bralefen.detail.watch.live

import org.json.JSONObject

internal suspend fun sendNomalDataByH5(
    json: JSONObject,
    method: String,
    fragment: LiveWatchContainerFragment
) {
    // This changes the caller's JSONObject, and any earlier value under this key is replaced.
    json.put("nomaldata_byh5_method", method)
    fragment.commandFlow.emit(json)
}
