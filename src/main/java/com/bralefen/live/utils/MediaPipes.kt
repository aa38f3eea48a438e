package com.bralefen.live.utils

import android.content.Context
import com.bralefen.dynamicloader.DynamicLoaderMgr

/**
 * Prepares the face-landmark model of a linking user's camera: the model is one of the files the
 * dynamic loader downloads. The landmark SDK is not in the build, so nothing runs on the model;
 * true when its file is there.
 */
fun initMediaPipe(context: Context): Boolean =
    !DynamicLoaderMgr.getInstance().getMediapipeModelPath().isNullOrEmpty()

/** The folder of the face-landmark model (empty while the dynamic loader has not fetched it). */
fun getMediaPipeModelDir(): String {
    val path = DynamicLoaderMgr.getInstance().getMediapipeModelPath()
    return if (path.isNullOrEmpty()) "" else java.io.File(path).parent ?: ""
}
