package com.bralefen.dynamicpublish

import android.app.Activity
import com.bralefen.picturecreate.PhotoPickJumpHelper
import com.bralefen.picturecreate.manager.PhotoItem

/** Where publish content opens the picture picker from. */
object ContentPublishInject {

    interface PublishInterface {
        fun openPictureSelector(
            activity: Activity,
            selectedBuckets: String?,
            selectedBucketPosition: Int,
            selectedPhotos: ArrayList<PhotoItem>,
            showType: String?
        )
    }

    /** Opens the app's photo picker, which answers the host with request code 10001. */
    private val pickerInterface = object : PublishInterface {
        override fun openPictureSelector(
            activity: Activity,
            selectedBuckets: String?,
            selectedBucketPosition: Int,
            selectedPhotos: ArrayList<PhotoItem>,
            showType: String?
        ) {
            PhotoPickJumpHelper.jumpPhotoPickForContentPublish(
                activity, selectedBuckets, selectedBucketPosition, ArrayList<PhotoItem?>(selectedPhotos), showType
            )
        }
    }

    @JvmStatic
    fun getPublishInterface(): PublishInterface? = pickerInterface
}
