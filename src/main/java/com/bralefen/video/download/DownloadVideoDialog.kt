package com.bralefen.video.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.utils.ToastUtils

/** Saves a video dynamic's file: the system download manager fetches its mp4. */
class DownloadVideoDialog(private val context: Context) {

    fun download(feed: VideoFeed) {
        val url = feed.mp4
        if (TextUtils.isEmpty(url)) {
            return
        }
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return
        manager.enqueue(DownloadManager.Request(Uri.parse(url)).setTitle(feed.relateid))
        ToastUtils.showToast(context, "开始下载")
    }
}
