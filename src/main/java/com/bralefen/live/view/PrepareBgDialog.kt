/*
 * Shows a bottom-anchored dialog where the user picks a room background from a list fetched from
 * the server, or uploads their own image or video, and stores the pick in PersonPartyManager.
 * Construction starts the list request; when it answers, bindPrepareInfo decides which item starts
 * selected from the manager's stored id, URL and video, then wires the list view's listener.
 * Tapping the local item opens a picker through the host fragment's activity, and
 * handleActivityResult sends the picked file to uploadImage or uploadVideo, whose callbacks put
 * the uploaded URLs into the list's upload slot and the manager. Confirm hands selectedBackground
 * to the SelectedListener and dismisses.
 */
package com.bralefen.live.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import com.bralefen.R
import com.bralefen.baseui.R.style
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.live.manager.PrepareManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.personparty.activity.PersonalPartyCreateActivity
import com.bralefen.personparty.info.PersonalPrepareInfo
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.personparty.view.PersonalPartyBackgroundListener
import com.bralefen.personparty.view.PersonalPartyChooseBackgroundsPageView
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.uploadS3.UploadS3Manager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.Logger
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import java.io.File

/**
 * Keeps one mutable choice, selectedBackground, which the list view reads through its listener,
 * the upload callbacks overwrite, and confirm passes out; the PersonPartyManager singleton holds
 * the persisted form of that choice.
 */
@StabilityInferred(parameters = 0)
class PrepareBgDialog(context: Fragment) : Dialog(context.requireContext(), style.i), View.OnClickListener {
    /**
     * Receives the confirmed background; when null, confirm still dismisses but nobody is told.
     */
    private var selectedListener: SelectedListener? = null
    /**
     * A single uploader instance serves both the image upload and the paired video and cover
     * uploads.
     */
    private val uploader = UploadS3Manager()

    /**
     * thumbUrl and videoUrl are shared by the two callbacks of uploadVideo, so whichever upload
     * finishes second can see the other's result.
     */
    private var thumbUrl: String? = null
    private var videoUrl: String? = null
    /**
     * Kept so the picker can be launched from this fragment's activity when the local item is
     * tapped.
     */
    private var fragment: Fragment = context

    /**
     * Set only in bindPrepareInfo, so it stays uninitialized until the list request succeeds.
     */
    private lateinit var prepareInfo: PersonalPrepareInfo
    private var selectedBackground: PersonalPrepareInfo.PersonalBackgroundBean? = null
    /**
     * These lazy lookups search the dialog's content view, so they must not be touched before
     * setContentView in init.
     */
    private val backgroundsView by lazy { findViewById<PersonalPartyChooseBackgroundsPageView>(R.id.prepare_bg_backgrounds) }
    private val confirmButton by lazy { findViewById<View>(R.id.prepare_bg_confirm) }
    private val cancelButton by lazy { findViewById<View>(R.id.prepare_bg_cancel) }


    init {

        // Must run before the buttons below are first read, because their lazy lookups search this
        // layout.
        setContentView(R.layout.dialog_prepare_bg);

        setCanceledOnTouchOutside(true);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        PersonPartyManager.getInstance().loadSelectType();

        // Only onResponse acts: a non-null response is bound to the list, while a failure or null
        // response leaves the list unbound and selectedBackground null, so confirm does nothing.
        val request = ModelRequest<PersonalPrepareInfo>(
            0, HttpConstant.Personal.PREPARE_INFO, object : ModelRequestListener<PersonalPrepareInfo> {
                override fun onAsyncResponse(response: PersonalPrepareInfo?) {

                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: PersonalPrepareInfo?) {

                }

                override fun onResponse(response: PersonalPrepareInfo?) {
                    response?.run {
                        bindPrepareInfo(this)
                    }
                }

            }
        )
        // The request carries the fixed query parameter type=switch and runs without blocking the
        // constructor.
        request.addGetParameter("type", "switch")
        HttpClient.executeAsync(request)


    }

    /**
     * Copies a tapped list item into the manager so that the next bindPrepareInfo can match it by
     * id. A null model changes nothing.
     */
    private fun saveSelectedBackground(model: PersonalPrepareInfo.PersonalBackgroundBean?){
        //缓存选中项
        model?.let {
            selectedBackground = it
            PersonPartyManager.getInstance().selectBackgroundId = it.id.toString();
            // The stored URL prefers image, then thumb_image, then empty; e.g. an item with empty
            // image and thumb "t.jpg" stores "t.jpg". The video field is stored if set and cleared
            // otherwise, so an older value does not linger.
            if (!TextUtils.isEmpty(it.image)) {
                PersonPartyManager.getInstance().selectBackgroundUrl = it.image;
            } else if (!TextUtils.isEmpty(it.thumb_image)) {
                PersonPartyManager.getInstance().selectBackgroundUrl = it.thumb_image;
            } else {
                PersonPartyManager.getInstance().selectBackgroundUrl = "";
            }
            if (!TextUtils.isEmpty(it.video)) {
                PersonPartyManager.getInstance().selectBackgroundVideo = it.video;
            } else {
                PersonPartyManager.getInstance().selectBackgroundVideo = "";
            }
        }
    }

    /**
     * Picks the initial selection in a fixed order, where each later step runs only while nothing
     * is selected, except the default-background step, which can replace an earlier match. The
     * order is: the PrepareManager bean's id, the default background, a local upload matched by
     * URL or video, the stored id, then the first item.
     */
    private fun bindPrepareInfo(personalPrepareInfo: PersonalPrepareInfo) {
        prepareInfo = personalPrepareInfo;
        val pm = PersonPartyManager.getInstance();
        backgroundsView?.run {
            // A null or empty list hides the view and returns before any selection or listener is
            // set, which is what keeps the later room_background!! and index 0 from failing.
            if (prepareInfo.room_background != null && (prepareInfo.room_background?.size
                    ?: 0) > 0
            ) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
                return;
            }

            var select = false;
            // A match on the PrepareManager bean's id sets select, which skips the local-upload,
            // id and first-item steps below.
            if (!TextUtils.isEmpty(PrepareManager.getBackgroundBean()?.id)) {
                prepareInfo.room_background?.filter { it?.id == PrepareManager.getBackgroundBean()?.id }
                    ?.let {
                        if (it.isNotEmpty()) {
                            selectedBackground = it[0]
                            select = true
                        }
                    }
            }

            if (PersonPartyManager.isPersonalEnabled) {
                context?.let {
                    // When personal mode is on and the stored id is empty or "default_background",
                    // the view's default background is chosen and given the stored URL, replacing
                    // any match found above.
                    if (TextUtils.isEmpty(pm.selectBackgroundId) ||
                        TextUtils.equals(
                            pm.selectBackgroundId,
                            "default_background"
                        )
                    ) {
                        selectedBackground = getDefaultBackground()
                        selectedBackground!!.background_url = pm.selectBackgroundUrl
                        select = true
                    }
                }
            }

            // Only the first item whose category_id is "6" is passed to setCategoryBackground; the
            // break stops at it. This runs whether or not a selection was made.
            for (background in prepareInfo.room_background!!) {
                if (TextUtils.equals(background?.category_id, "6")) {
                    setCategoryBackground(background!!)
                    break;
                }

            }

            //选中本地背景
            if (!select && TextUtils.equals(
                    pm.selectBackgroundId,
                    "local_upload_background"
                )
            ) {
                // A local upload is matched to a list item by its stored URL (image or thumb) or
                // by its stored video, each only when that stored value is non-empty. When an item
                // matches, the manager is rewritten to that item's id so that later opens match by
                // id instead. The loop does not break, so the last match wins.
                for (background in prepareInfo.room_background!!) {
                    if ((!TextUtils.isEmpty(pm.selectBackgroundUrl) && (TextUtils.equals(
                            pm.selectBackgroundUrl,
                            background?.image
                        )
                                || TextUtils.equals(pm.selectBackgroundUrl, background?.thumb_image)))
                        || (!TextUtils.isEmpty(pm.selectBackgroundVideo)
                                && TextUtils.equals(pm.selectBackgroundVideo, background?.video))
                    ) {
                        selectedBackground = background;
                        pm.selectBackgroundId = background!!.id;
                        pm.selectBackgroundUrl = "";
                        pm.selectBackgroundVideo = "";
                        select = true;
                    }
                }
            }
            // Matches the stored id against every item without breaking, so with duplicate ids the
            // last one wins; the manager's URL and video are cleared because the id alone now
            // identifies the choice.
            if (!select) {
                for (background in prepareInfo.room_background!!) {
                    if (TextUtils.equals(pm.selectBackgroundId, background!!.id)) {
                        selectedBackground = background;
                        pm.selectBackgroundId = background.id;
                        pm.selectBackgroundUrl = "";
                        pm.selectBackgroundVideo = "";
                        select = true;
                    }
                }
            }
            // Reached when no step matched, e.g. stored id "abc" with items "a", "b", "c": item
            // "a" is selected, the manager id becomes "a", and its URL and video are cleared. The
            // list is known to be non-empty from the visibility check.
            if (!select) {
                selectedBackground = prepareInfo.room_background!![0];
                pm.selectBackgroundId = selectedBackground?.id ?: "";
                pm.selectBackgroundUrl = "";
                pm.selectBackgroundVideo = "";
            }

            setListener(object : PersonalPartyBackgroundListener {
                override fun onBackgroundSelected(model: PersonalPrepareInfo.PersonalBackgroundBean?) {
                    FinderEventsManager.reportBackgroundClick(UserUtilsLite.getUserId())

                    // Tapping the local item opens the picker and leaves the current selection
                    // unchanged; the picked file is processed later by handleActivityResult. The
                    // request code 10006 and the show type, which depends on isFeatureEnabled, are
                    // passed to the picker.
                    if (isLocalBackground(model)) {
                        val baseRequestCode = 10006
                        val showType =
                            if (PersonPartyManager.isFeatureEnabled) "INTENT_SHOW_BOTH" else "INTENT_SHOW_PIC"
                        ProomUtils.openBackgroundPicker(
                            fragment.activity,
                            baseRequestCode,
                            showType
                        )
                        return
                    }

                    // Any other item is saved to the manager at once, before confirm, so
                    // cancelling the dialog does not undo it.
                    saveSelectedBackground(model)
                    refresh()
                }

                // The view reads the dialog's current selection through this getter, so an upload
                // that replaces selectedBackground is seen on the view's next read.
                override val selectedBackground: PersonalPrepareInfo.PersonalBackgroundBean?
                    get() = this@PrepareBgDialog.selectedBackground
            })
            setBackgrounds(prepareInfo.room_background!!, true);


        }

    }

    fun setSelectedListener(listener: SelectedListener?) {
        this.selectedListener = listener;
    }

    /**
     * Confirm with no selection leaves the dialog open and calls no listener. Cancel only
     * dismisses, but a tap already saved to the manager stays saved.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.prepare_bg_confirm -> {
                selectedBackground?.let {
                    selectedListener?.onSelected(it);
                    dismiss()
                }
            }
            R.id.prepare_bg_cancel -> {
                dismiss()
            }
        }
    }

    /**
     * Uploads one picked image and, on success, makes it the selection. An empty path, a missing
     * file, a failed upload or a success without a usable first URL each shows a toast and reports
     * "fail".
     */
    fun uploadImage(path: String) {

        val defaultMessage = StringUtils.getString(R.string.prepare_bg_upload_failed)

        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(AppEnvLite.getContext(), defaultMessage)
            FinderEventsManager.reportBackgroundUpload("fail")
            return
        }

        val selectFile = File(path)
        if (!selectFile.exists()) {
            ToastUtils.show(AppEnvLite.getContext(), defaultMessage)
            FinderEventsManager.reportBackgroundUpload("fail")
            return
        }
        uploader.uploadImage(
            selectFile,
            object : UploadS3Manager.UploadS3Listener {
                override fun onFailed(
                    errno: Int,
                    errorCode: Int,
                    errorMsg: String,
                    bucket: String
                ) {

                    // The server's message is shown when it is non-empty, otherwise the generic
                    // upload-failed text.
                    var message = if(TextUtils.isEmpty(errorMsg)) defaultMessage else errorMsg;
                    ToastUtils.show(AppEnvLite.getContext(), message)
                    FinderEventsManager.reportBackgroundUpload("fail")
                }

                override fun onSuccess(s3Task: UploadS3Manager.UploadS3Task) {

                    if (s3Task?.urls.isNullOrEmpty() || TextUtils.isEmpty(s3Task.urls[0])) {
                        ToastUtils.show(AppEnvLite.getContext(), defaultMessage)
                        FinderEventsManager.reportBackgroundUpload("fail")
                        return
                    }

                    // The view's upload slot is reused and marked "local_upload_background". Video
                    // and dynamic background are cleared so that an earlier video upload in the
                    // same slot is not kept with the new image.
                    selectedBackground = backgroundsView.getUploadBackground();
                    selectedBackground!!.id = "local_upload_background";
                    selectedBackground!!.thumb_image = s3Task.urls[0];
                    selectedBackground!!.video = ""
                    selectedBackground!!.dynamic_background = ""
                    backgroundsView.updateUploadBackground(selectedBackground!!)
                    val pm = PersonPartyManager.getInstance();
                    // Storing the thumb URL lets the local-upload step of bindPrepareInfo find
                    // this item by URL the next time the list is bound.
                    pm.selectBackgroundUrl = selectedBackground!!.thumb_image
                    pm.selectBackgroundId = selectedBackground!!.id
                    pm.selectBackgroundVideo = ""
                    FinderEventsManager.reportBackgroundUpload("success")



                }

            })


    }

    /**
     * Uploads a video and its cover image at the same time; only the callback that finishes second
     * completes the selection. Both paths must be non-empty and both files must exist, otherwise
     * the method fails before anything is uploaded.
     */
    fun uploadVideo(videoPath: String?, imagePath: String?){
        val defaultMessage = StringUtils.getString(R.string.prepare_bg_upload_failed)

        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(imagePath)) {
            ToastUtils.show(AppEnvLite.getContext(), defaultMessage)
            FinderEventsManager.reportBackgroundUpload("fail")
            return
        }


        val selectVideoFile = File(videoPath)
        val selectImageFile = File(imagePath)

        if (!selectVideoFile.exists() || !selectImageFile.exists()) {
            ToastUtils.show(AppEnvLite.getContext(), defaultMessage)
            FinderEventsManager.reportBackgroundUpload("fail")
            return
        }

        // Cleared so that URLs from an earlier pair cannot make a new pair look complete after
        // only one half has arrived.
        videoUrl = null
        thumbUrl = null

        //上传视频
        uploader.uploadVideo(
            selectVideoFile,
            object : UploadS3Manager.UploadS3Listener {
                override fun onFailed(
                    errno: Int,
                    errorCode: Int,
                    errorMsg: String,
                    bucket: String
                ) {

                    var message = if(TextUtils.isEmpty(errorMsg)) defaultMessage else errorMsg;
                    ToastUtils.show(AppEnvLite.getContext(), message)
                    FinderEventsManager.reportBackgroundUpload("fail")
                }

                override fun onSuccess(s3Task: UploadS3Manager.UploadS3Task) {

                    if (s3Task?.urls.isNullOrEmpty() || TextUtils.isEmpty(s3Task.urls[0])) {
                        ToastUtils.show(AppEnvLite.getContext(), defaultMessage)
                        FinderEventsManager.reportBackgroundUpload("fail")
                        return
                    }

                    videoUrl = s3Task.urls[0];

                    // wait until the cover image is uploaded too
                    if (TextUtils.isEmpty(thumbUrl)) {
                        return;
                    }

                    // Both completion blocks write the same fields: the slot's id, the cover as
                    // thumb_image, the video URL, and the matching manager fields.
                    selectedBackground = backgroundsView.getUploadBackground();
                    selectedBackground!!.id = "local_upload_background";
                    selectedBackground!!.thumb_image = thumbUrl
                    backgroundsView.updateUploadBackground(selectedBackground!!)
                    val pm = PersonPartyManager.getInstance();
                    pm.selectBackgroundUrl = selectedBackground!!.thumb_image;
                    pm.selectBackgroundId = selectedBackground!!.id;
                    pm.selectBackgroundVideo = videoUrl.toString()
                    selectedBackground?.video = videoUrl.toString()
                    FinderEventsManager.reportBackgroundUpload("success")
                }

            })

        //上传图片
        uploader.uploadImage(
            selectImageFile,
            object : UploadS3Manager.UploadS3Listener {
                override fun onFailed(
                    errno: Int,
                    errorCode: Int,
                    errorMsg: String,
                    bucket: String
                ) {
                    var message = if(TextUtils.isEmpty(errorMsg)) defaultMessage else errorMsg;
                    ToastUtils.show(AppEnvLite.getContext(), message)
                    FinderEventsManager.reportBackgroundUpload("fail")
                }

                override fun onSuccess(s3Task: UploadS3Manager.UploadS3Task) {

                    if (s3Task?.urls.isNullOrEmpty() || TextUtils.isEmpty(s3Task.urls[0])) {
                        ToastUtils.show(AppEnvLite.getContext(), defaultMessage)
                        FinderEventsManager.reportBackgroundUpload("fail")
                        return
                    }
                    thumbUrl = s3Task.urls[0];

                    // wait until the video is uploaded too
                    if (TextUtils.isEmpty(videoUrl)) {
                        return;
                    }

                    selectedBackground = backgroundsView.getUploadBackground();
                    selectedBackground!!.id = "local_upload_background";
                    selectedBackground!!.thumb_image = thumbUrl
                    backgroundsView.updateUploadBackground(selectedBackground!!)
                    val pm = PersonPartyManager.getInstance();
                    pm.selectBackgroundUrl = selectedBackground!!.thumb_image;
                    pm.selectBackgroundId = selectedBackground!!.id;
                    pm.selectBackgroundVideo = videoUrl.toString()
                    selectedBackground?.video = videoUrl.toString();
                    FinderEventsManager.reportBackgroundUpload("success")
                }

            })

    }

    /**
     * The window is set up before super.show(): anchored to the bottom, full width, content
     * height, no dimming behind it and no decor padding.
     */
    override fun show() {
        window?.let {
            val view : View = it.decorView
            view.setPadding(0,0,0,0)
            it.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            it.setDimAmount(0F)
            val lp: WindowManager.LayoutParams = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        super.show()
    }

    /**
     * Only the id "local_background" counts as the picker entry; uploaded items use
     * "local_upload_background" and are selected like any other item.
     */
    fun isLocalBackground(background: PersonalPrepareInfo.PersonalBackgroundBean?): Boolean {
        if (background == null) return false
        return TextUtils.equals(background.id, "local_background")
    }

    /**
     * Any result code other than RESULT_OK is ignored. A file_type of 0, which is also the value
     * when the extra is missing, is handled as an image; 1 is handled as a video; any other value
     * does nothing.
     */
    fun handleActivityResult(data: Intent, resultCode: Int){

        when(resultCode){
            Activity.RESULT_OK -> {
                val fileType: Int = data.getIntExtra("file_type", 0)

                PersonalPartyCreateActivity.logger().e {
                    "--handleModifyProomBackgroundResult--onActivityResult--fileType-->>${fileType}"
                }
                when(fileType){
                    0 -> {
                        // Only the first picked item is used. Its copied file is checked for size
                        // before upload, and an image that fails the check is dropped after a
                        // toast.
                        val pendingPublish = data.getParcelableArrayListExtra<PhotoItem>("pending_publish");
                        if (pendingPublish != null && pendingPublish.size > 0) {
                            pendingPublish[0].getCopyFile { url ->
                                PersonalPartyCreateActivity.logger().e {
                                    "onGetFile--url的值：$url"
                                }

                                if (isValidBackgroundImage(url!!)) {
                                    uploadImage(url)
                                }

                            }
                        }
                    }
                    1 -> {
                        val videoThumbPath = data.getStringExtra("video_thumb_path");
                        val videoThumbWidth = data.getIntExtra("video_thumb_width", 0);
                        val videoThumbHeight = data.getIntExtra("video_thumb_height", 0);
                        val videoPath = data.getStringExtra("video_mix_path");
                        val duration = data.getLongExtra("video_duration",0L);

                        PersonalPartyCreateActivity.logger().e {
                            "--handleModifyProomResult--onActivityResult--videoThumbPath-->>${videoThumbPath}"
                        }

                        PersonalPartyCreateActivity.logger().e {
                            "--handleModifyProomResult--onActivityResult--videoThumbWidth-->>${videoThumbWidth}"
                        }
                        PersonalPartyCreateActivity.logger().e {
                            "--handleModifyProomResult--onActivityResult--videoThumbHeight-->>${videoThumbHeight}"
                        }
                        PersonalPartyCreateActivity.logger().e {
                            "--handleModifyProomResult--onActivityResult--videoPath-->>${videoPath}"
                        }
                        PersonalPartyCreateActivity.logger().e {
                            "--handleModifyProomResult--onActivityResult--duration-->>${duration}"
                        }
                        // A missing thumb or video path reaches uploadVideo as null, which rejects
                        // it with the generic failure toast.
                        uploadVideo(videoPath, videoThumbPath);
                    }
                }
            }
        }
    }

    /**
     * Rejects an image wider than 750 or taller than 1670 pixels, or larger than 1000*1024 =
     * 1,024,000 bytes. For example, 750x1670 passes and 751x100 fails; a file of 1,024,001 bytes
     * fails. Each rejection shows its own toast.
     */
    private fun isValidBackgroundImage(picLocalPath: String): Boolean {
        var imageDimensions = BitmapUtilsLite.getImageDimensions(picLocalPath)
        if (imageDimensions.x > 750 || imageDimensions.y > 1670) {
            ToastUtils.show(AppEnvLite.getContext(),"背景尺寸不得超过750*1670")
            return false
        }
        var file = File(picLocalPath)
        var length = file.length()
        if (length > 1000*1024) {
            ToastUtils.show(AppEnvLite.getContext(),"背景大小不得超过1000KB")
            return false
        }
        return true
    }

    companion object {
        private var logger = Logger(javaClass.simpleName)
    }



    /**
     * Called at most once per confirm, with the non-null current selection, just before the dialog
     * is dismissed.
     */
    interface SelectedListener {
        fun onSelected(imageUrl: PersonalPrepareInfo.PersonalBackgroundBean);
    }


}
