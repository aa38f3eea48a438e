package com.bralefen.uploadobs.obs_store

/**
 * A const val is inlined into callers, so they must be recompiled to see a change.
 */
const val HUAWEI_APPID = "YOUR_HUAWEI_APPID"
