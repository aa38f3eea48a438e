/*
 * Builds intents for NewPhotoPickActivity, the in-app media picker, and starts it only after
 * PermissionManager grants photo permission. Extras on the intent choose what the picker shows
 * (pictures, videos or both), how many items may be picked and a from-where code. Most entry
 * points go through doJump: it creates the intent inside the success callback, applies one of the
 * private put*Extras helpers, then starts it with or without a request code. jumpPhotoPick and
 * jumpPhotoPickForContentPublish fill their own intents in their own callbacks, and
 * jumpSingleVideoPick hands createVideoPickIntent to an ActivityResultLauncher. The object keeps
 * no fields, and each request creates a new PermissionManager.
 */
package com.bralefen.picturecreate

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.bralefen.base.permission.PermissionManager
import com.bralefen.picturecreate.manager.PhotoItem

/**
 * 打开相册选择的跳转集中管理
 */
object PhotoPickJumpHelper {

    /**
     * Video-only picker with from-where code 100. The duration goes in as an Int extra, unlike the
     * Long millisecond bounds used by createVideoPickIntent.
     */
    private fun putVideoExtras(duration: Int, intent: Intent) {
        intent.putExtra("INTENT_TYPE_COMEFROM", 100)
        intent.putExtra("INTENT_TYPE_SHOW", "INTENT_SHOW_VIDEO") //视频
        intent.putExtra("INTENT_TYPE_CUSTOM_DURATION", duration)
    }

    /**
     * Picture-only picker allowing up to limitNum items. Unlike the other helpers, it sets no
     * INTENT_TYPE_COMEFROM extra.
     */
    private fun putPicExtras(limitNum: Int, intent: Intent) {
        intent.putExtra("INTENT_TYPE_SHOW", "INTENT_SHOW_PIC") //照片
        intent.putExtra("from_plugin", false)
        intent.putExtra("INTENT_LIMIT_PHOTO_NUM", limitNum)
    }

    /**
     * onlyPic 为 true 时只显示图片，否则图片和视频都显示
     */
    private fun putPicOrBothExtras(onlyPic: Boolean, intent: Intent) {
        intent.putExtra("INTENT_TYPE_COMEFROM", 100)
        intent.putExtra(
            "INTENT_TYPE_SHOW",
            if (onlyPic) "INTENT_SHOW_PIC" else "INTENT_SHOW_BOTH"
        )
    }

    /**
     * 视频或者图片 只可选择一个
     */
    private fun putSingleShowExtras(typeShow: String?, intent: Intent) {
        // Uses from-where code 101 where the other helpers use 100, and caps the selection at one
        // item of the given type. A null typeShow is stored as-is.
        intent.putExtra("INTENT_TYPE_COMEFROM", 101)
        intent.putExtra("INTENT_TYPE_SHOW", typeShow)
        intent.putExtra("INTENT_LIMIT_PHOTO_NUM", 1)
    }

    /**
     * Same extras as putPicOrBothExtras(false, intent), plus a limit of one item.
     */
    private fun putBothExtras(intent: Intent) {
        intent.putExtra("INTENT_TYPE_COMEFROM", 100)
        intent.putExtra("INTENT_TYPE_SHOW", "INTENT_SHOW_BOTH")
        intent.putExtra("INTENT_LIMIT_PHOTO_NUM", 1)
    }

    /**
     * Does no permission check, so callers must already hold photo permission or go through
     * jumpSingleVideoPick. The duration bounds are Long extras, so the picker must read them as
     * Long values. The picker is asked to return only the selected media.
     */
    fun createVideoPickIntent(
        context: Context,
        minVideoDurationMs: Long,
        maxVideoDurationMs: Long,
        selectVideoOnThumbnailClick: Boolean
    ): Intent {
        return Intent(context, NewPhotoPickActivity::class.java).apply {
            putExtra("INTENT_TYPE_SHOW", "INTENT_SHOW_VIDEO")
            putExtra("from_plugin", false)
            putExtra("INTENT_LIMIT_PHOTO_NUM", 1)
            putExtra("INTENT_RETURN_SELECTED_MEDIA_ONLY", true)
            putExtra(
                "INTENT_SELECT_VIDEO_ON_THUMBNAIL_CLICK",
                selectVideoOnThumbnailClick
            )
            putExtra(
                "INTENT_SELECTED_MEDIA_MIN_VIDEO_DURATION_MS",
                minVideoDurationMs
            )
            putExtra(
                "INTENT_SELECTED_MEDIA_MAX_VIDEO_DURATION_MS",
                maxVideoDurationMs
            )
        }
    }

    /**
     * The intent is built only after photo permission is granted, so intentBlock never runs on
     * denial. intentBlock fills extras on a fresh intent to NewPhotoPickActivity.
     */
    fun doJump(
        activity: Activity,
        requestCode: Int? = null,
        intentBlock: Intent.() -> Unit,
        onPermissionFailed: () -> Unit = {},
    ) {
        // The callback runs on the PermissionManager created here. onFail calls
        // onPermissionFailed, which does nothing unless the caller passes a handler.
        PermissionManager().requestPhotoPermission(activity,
            object : PermissionManager.PermissionRequstCallBack() {
                override fun onSuccess() {

                    val intent = Intent(activity, NewPhotoPickActivity::class.java)
                    intent.intentBlock()
                    // With a request code, the picker's result comes back to
                    // activity.onActivityResult under that code. With null, the picker is started
                    // with no result delivered.
                    if (requestCode != null) {
                        activity.startActivityForResult(intent, requestCode)
                    } else {
                        activity.startActivity(intent)
                    }
                }

                override fun onFail() {
                    onPermissionFailed()
                }

            })
    }


    @Deprecated("为了下掉arouter临时写的，后续尽量收敛到一个实现")
    fun jumpVideoPick(activity: Activity, videoDuration: Int, requestCodeLocal: Int) {
        // No failure handler is passed, so a denied permission ends the call silently.
        doJump(activity, requestCodeLocal, {
            putVideoExtras(videoDuration, this)
        })
    }

    fun jumpPhotoPick(
        context: Context?,
        typeShow: String?,
        fromPlugin: Boolean,
        canshowCamera: Boolean,
        goFocus: Boolean,
        labels: List<String?>
    ) {
        // Permission denial is ignored here, because onFail is empty.
        PermissionManager().requestPhotoPermission(context,
            object : PermissionManager.PermissionRequstCallBack() {
                override fun onSuccess() {
                    val intent = Intent(context, NewPhotoPickActivity::class.java)
                    intent.putExtra("INTENT_TYPE_SHOW", typeShow)
                    intent.putExtra("from_plugin", fromPlugin)
                    intent.putExtra("canshow_camera", canshowCamera)
                    intent.putExtra("go_focus", goFocus)
                    // The labels are copied into an ArrayList because putStringArrayListExtra only
                    // accepts ArrayList.
                    intent.putStringArrayListExtra("labels", ArrayList(labels))
                    context!!.startActivity(intent)
                }

                override fun onFail() {}
            })
    }

    @Deprecated("为了下掉arouter临时写的，后续尽量收敛到一个实现")
    fun jumpPicPickForResult(
        activity: Activity,
        limitNum: Int,
        requestCode: Int,
        onPermissionFailed: () -> Unit
    ) {
        // Forwards the caller's onPermissionFailed, so a denial is reported back, unlike the other
        // deprecated wrappers.
        doJump(activity, requestCode, {
            putPicExtras(limitNum, this)
        }, onPermissionFailed)
    }

    @Deprecated("为了下掉arouter临时写的，后续尽量收敛到一个实现")
    fun jumpPhotoPickForContentPublish(
        context: Context,
        previousBucketID: String?,
        previousBucketPosition: Int,
        selectedPics: ArrayList<PhotoItem?>,
        showType: String?
    ) {
        PermissionManager().requestPhotoPermission(context,
            object : PermissionManager.PermissionRequstCallBack() {
                override fun onSuccess() {
                    val intent = Intent(context, NewPhotoPickActivity::class.java)
                    intent.putExtra("INTENT_TYPE_SHOW", showType)
                    intent.putExtra("selected_buckets", previousBucketID)
                    intent.putExtra(
                        "selected_bucket_position",
                        previousBucketPosition
                    )
                    intent.putExtra("from_plugin", false)
                    intent.putExtra("pending_publish", selectedPics)
                    val activity = if (context is Activity) context else null
                    // The picker's result comes back to the activity's onActivityResult under the
                    // fixed request code 10001.
                    activity?.startActivityForResult(intent, 10001)
                }

                override fun onFail() {}
            })
    }

    @Deprecated("为了下掉arouter临时写的，后续尽量收敛到一个实现")
    fun jumpPicOnlyPick(activity: Activity, requestCode: Int, isOnlyShowPic: Boolean) {
        // true shows pictures only and false shows pictures and videos. No selection limit extra
        // is set.
        doJump(activity, requestCode, {
            putPicOrBothExtras(isOnlyShowPic, this)
        })
    }

    @Deprecated("为了下掉arouter临时写的，后续尽量收敛到一个实现")
    fun jumpSingleShowPick(activity: Activity, typeShow: String?, requestCode: Int) {
        doJump(activity, requestCode, {
            putSingleShowExtras(typeShow, this)
        })
    }

    @Deprecated("为了下掉arouter临时写的，后续尽量收敛到一个实现")
    fun jumpBothPick(activity: Activity, requestCode: Int) {
        doJump(activity, requestCode, {
            putBothExtras(this)
        })
    }

    /**
     * 单视频选取
     */
    fun jumpSingleVideoPick(
        activity: Activity,
        launcher: ActivityResultLauncher<Intent>,
        minVideoDurationMs: Long,
        maxVideoDurationMs: Long,
        selectVideoOnThumbnailClick: Boolean,
        onPermissionFailed: () -> Unit
    ) {
        // The result goes to the launcher's registered callback rather than onActivityResult, so
        // the launcher must already be registered when this runs.
        PermissionManager().requestPhotoPermission(activity,
            object : PermissionManager.PermissionRequstCallBack() {
                override fun onSuccess() {
                    launcher.launch(
                        createVideoPickIntent(
                            activity,
                            minVideoDurationMs,
                            maxVideoDurationMs,
                            selectVideoOnThumbnailClick
                        )
                    )
                }

                override fun onFail() {
                    onPermissionFailed()
                }
            })
    }

}
