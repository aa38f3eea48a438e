/*
 * Targets in put order; delivered only when the list is non-empty.
 */
package com.bralefen.uploadobs.obs_store

class ObsUploadResult {

    val list = ArrayList<ObsUploadFile>()
}
