package com.bralefen.picturecreate

import android.app.Activity
import android.content.Intent
import com.bralefen.picturecreate.manager.PhotoItem

/**
 * The album picker under its older name (NewPhotoPickActivity still logs as "PhotoPickActivity").
 * startForResult opens NewPhotoPickActivity with the extras it reads: the photo limit, the type to
 * show, the album and position to reopen, from_plugin and the photos already chosen, as
 * PhotoPickJumpHelper.jumpPhotoPickForContentPublish does; the picker hands the whole selection
 * back under "pending_publish".
 */
object PhotoPickActivity {

    @JvmStatic
    fun startForResult(
        activity: Activity?,
        limitNum: Int,
        requestCode: Int,
        showType: String?,
        selectedBuckets: String?,
        selectedBucketPosition: Int,
        fromPlugin: Boolean,
        pendingPhotos: ArrayList<PhotoItem>?
    ) {
        val owner = activity ?: return
        val intent = Intent(owner, NewPhotoPickActivity::class.java)
        intent.putExtra("INTENT_LIMIT_PHOTO_NUM", limitNum)
        intent.putExtra("INTENT_TYPE_SHOW", showType)
        intent.putExtra("selected_buckets", selectedBuckets)
        intent.putExtra("selected_bucket_position", selectedBucketPosition)
        intent.putExtra("from_plugin", fromPlugin)
        intent.putExtra("pending_publish", pendingPhotos)
        owner.startActivityForResult(intent, requestCode)
    }
}
