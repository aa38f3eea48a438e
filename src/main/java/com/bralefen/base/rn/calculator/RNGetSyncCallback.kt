/*
 * A native handler for one RN sync uuid, looked up by RNGetSync.
 */
package com.bralefen.base.rn.calculator

import org.json.JSONArray

interface RNGetSyncCallback {
    suspend fun handleGetSync(param: RNGetSyncParam): JSONArray?
    fun onRegisterSync(param: RNRegisterSyncParam)
}
