package com.bralefen.manager

/** What the app downloads ahead of use, as the cloud control's "prepare_download_get" names it (a JSON value). */
class PrepareDownloadManger private constructor() {

    @Volatile
    private var config: String? = null

    fun setConfig(value: String) {
        config = value
    }

    companion object {
        private val manager by lazy { PrepareDownloadManger() }

        fun getInstance(): PrepareDownloadManger = manager
    }
}
