/*
 * Runs the party-room settings for a live room: it opens a PRoomSettingDialog, loads the room's
 * setting permission, and applies edits to nickname, cover, avatar and image or video background.
 * The host supplies room id, current PRoomBean, permission and live state through Listener, and
 * the manager reads them fresh on each call. Picker results come in through onActivityResult, are
 * routed by request code, checked, uploaded with UploadS3Manager, and then posted to the server.
 * When the server succeeds, the PRoomBean and the dialog are updated. requestSeq and
 * requestedRoomId drop stale permission replies, and imageUrl, videoUrl and finishedUploadCount
 * pair the video upload with its thumbnail upload.
 */
package com.bralefen.detail.watch.live.biz.proom

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.refactor.livefeature.LiveStateBean
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.CustomBackgroundResultBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.bean.ProomSettingPermissionBean
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomChooseBackgroundListener
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomSettingDialog
import com.bralefen.detail.refactor.livefeature.proom.dialog.adapter.DownloadBackgroundTask
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.uploadS3.UploadS3Manager
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean
import java.io.File

/**
 * Acts as the dialog's choose-background listener, so the dialog's edit callbacks (nickname,
 * cover, avatar, backgrounds, presets) land in the overrides below, and as a room-data listener,
 * of which only the room-ended event does anything.
 */
class LiveProomSettingManager(
    private val listener: Listener
) : PRoomChooseBackgroundListener, LiveStateBean.OnPRoomDataChangeListener {
    companion object

    /**
     * Host callbacks; the manager keeps no copy of room identity or permission and asks for them
     * each time it needs them.
     */
    interface Listener {
        fun getRoomId(): String?
        fun isAnchorLive(): Boolean
        /**
         * Nullable; showSettingDialog treats null the same as false.
         */
        fun getAccessFlag(): Boolean?
        fun getRoomPermission(): PRoomPermission?
        fun getCurrentRoom(): PRoomBean?
        fun setRoomName(prname: String?)

        /**
         * applyBackground always passes true for fromSetting on both the image and video variants.
         */
        fun applyImageBackground(imgUrl: String?, fromSetting: Boolean)
        fun applyVideoBackground(videoUrl: String?, fromSetting: Boolean)

        /**
         * Called only with false, when a release background preset is chosen in applyBackground.
         */
        fun updateReleaseStatus(fromRelease: Boolean)
    }

    /**
     * Created on the first showSettingDialog and reused after that. Until then it is null, so
     * callbacks that check it discard results that arrive before any dialog exists.
     */
    private var settingDialog: PRoomSettingDialog? = null
    /**
     * Bumped on every loadPermission call, including the empty-id case. Example: a load for room A
     * gets 1, a later load for room B gets 2, and A's reply then sees 2 != 1 and is dropped.
     */
    private var requestSeq = 0
    /**
     * Room whose permission request is in flight; cleared once the latest reply is handled or when
     * the room id is empty.
     */
    private var requestedRoomId: String? = null

    /**
     * Uploaded thumbnail URL for the video background pair; the upload that finishes second reads
     * it to build the modify request.
     */
    private var imageUrl: String? = null
    /**
     * Uploaded video URL, the other half of the pair.
     */
    private var videoUrl: String? = null
    /**
     * Set at the start of updateRoomBackground and cleared on early failure or once both upload
     * steps have finished.
     */
    private var backgroundUploading: Boolean = false
    /**
     * Counts finished upload steps, failures included; at 2 the pair state resets.
     */
    private var finishedUploadCount: Int = 0

    /**
     * One uploader serves cover, avatar and both background flows.
     */
    private val uploader = UploadS3Manager()

    /**
     * A reply counts only if three things still hold: no newer load has started, this room's
     * request has not been handled yet, and the host is still on this room. A reply that arrives
     * after a room switch is ignored.
     */
    private fun isCurrentRequest(roomId: String, requestId: Int): Boolean {
        return requestSeq == requestId &&
                TextUtils.equals(requestedRoomId, roomId) &&
                TextUtils.equals(listener.getRoomId(), roomId)
    }

    /**
     * Posts a background change. The image URL is sent as both image and thumb_image, and video is
     * added only when non-empty, so the image-only path (videoUrl null) and the video path share
     * this request.
     */
    private fun requestModifyBackground(
        roomId: String,
        image: String?,
        videoUrl: String?
    ) {
        val tag = "---modifyProomBackground---"
        "${tag}roomId=$roomId,image=$image,videoUrl=$videoUrl"

        // Fallback text, used when the server message is empty or the response is null.
        val errMsg = StringUtils.getString(R.string.proom_setting_background_failed)
        val retryListener = object : ModelRequestListener<CustomBackgroundResultBean> {
            override fun onAsyncResponse(bean: CustomBackgroundResultBean?) {
            }

            override fun onFailure(
                e: HttpError,
                errno: Int,
                msg: String,
                response: CustomBackgroundResultBean?
            ) {
                "${tag}errno=$errno,msg=$msg"
                val err = if (TextUtils.isEmpty(msg)) errMsg!! else msg
                ToastUtils.showToast(AppEnvLite.getContext(), err)
            }

            override fun onResponse(response: CustomBackgroundResultBean?) {
                // The room is read when the reply arrives, not when the request was sent. If there
                // is no room or no dialog by then, the change is dropped without a toast.
                val currentRoomInfo = getRoomInfo()
                if (currentRoomInfo == null || settingDialog == null) {
                    return
                }
                if (response == null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), errMsg)
                    return
                }

                // The bean takes the values that were sent, not values from the response. On the
                // image-only path background_video becomes null, which clears any earlier video
                // background locally.
                currentRoomInfo.background = image
                currentRoomInfo.background_video = videoUrl

                settingDialog!!.setBackgroundImage(image)
                if (settingDialog != null) {
                    // The dialog's custom background list is refreshed from the server's returned
                    // background.
                    settingDialog!!.updateCustomBackground(response.background)
                }

                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.proom_setting_background_success))
            }
        }

        val request: HttpRequest<*> =
            ModelRequest(1, HttpConstant.Proom.MODIFY_BACKGROUND, retryListener)
        // The room id comes from the caller, which passes the prid of the room read at
        // upload-success time.
        request.addPostParameter("room_id", roomId)
        request.addPostParameter("image", image)
        request.addPostParameter("thumb_image", image)
        if (!TextUtils.isEmpty(videoUrl)) request.addPostParameter("video", videoUrl)

        HttpClient.executeAsync(request)
    }

    // Both the video and its thumbnail upload end here; state is reset once both are done
    private fun onUploadStepDone() {
        // Every outcome of both uploads lands here exactly once. Example: the video succeeds
        // (count 1) and the image then fails (count 2): state resets and no modify request is
        // sent, because imageUrl was never set.
        finishedUploadCount ++
        if (finishedUploadCount == 2) {
            imageUrl = null
            videoUrl = null
            finishedUploadCount = 0
            backgroundUploading = false
        }
    }

    /**
     * The host must forward its results here. 10001 is the nickname result; 10002, 10003 and 10006
     * are picked files routed on to cover, avatar and background; other codes are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10001) {
            this.handleNicknameResult(resultCode, data)
        }

        if (requestCode == 10002  ||
            requestCode == 10003 ||
            requestCode == 10006) {
            this.handleBackgroundResult(resultCode, data, requestCode)
        }
    }

    private fun handleNicknameResult(resultCode: Int, data: Intent?) {
        // A cancelled or empty result changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return

        val prname = data.getStringExtra("proom_nickname")
        this.onNicknameChanged(prname)
    }

    private fun handleBackgroundResult(resultCode: Int, data: Intent?, requestCode: Int) {
        if (resultCode != Activity.RESULT_OK || data == null) return

        // 0 means an image pick and 1 a video pick; a missing extra defaults to 0, so it is
        // treated as an image. Any other value is ignored.
        val fileType = data.getIntExtra("file_type", 0)
        "--handleModifyProomBackgroundResult--onActivityResult--fileType-->>$fileType"
        if (fileType == 0) {
            // Only the first picked item is used, even if several came back.
            val pendingPublish = data.getParcelableArrayListExtra<PhotoItem>("pending_publish")
            if (pendingPublish != null && pendingPublish.size > 0) {
                val photoItem = pendingPublish[0]
                // The copy is delivered through a callback, so the request code is captured here
                // to choose the target once the copied path arrives.
                photoItem.getCopyFile {
                    this.dispatchCopiedFile(requestCode, it)
                }
            }
        } else if (fileType == 1) {
            // The thumbnail path becomes the image half of the background pair.
            val videoThumbPath = data.getStringExtra("video_thumb_path")
            val videoThumbWidth = data.getIntExtra("video_thumb_width", 0)
            val videoThumbHeight = data.getIntExtra("video_thumb_height", 0)
            val videoPath = data.getStringExtra("video_mix_path")
            val duration = data.getLongExtra("video_duration", 0)
            "--handleModifyProomResult--onActivityResult--videoThumbPath-->>$videoThumbPath"
            "--handleModifyProomResult--onActivityResult--videoThumbWidth-->>$videoThumbWidth"
            "--handleModifyProomResult--onActivityResult--videoThumbHeight-->>$videoThumbHeight"
            "--handleModifyProomResult--onActivityResult--videoPath-->>$videoPath"
            "--handleModifyProomResult--onActivityResult--duration-->>$duration"

            // The argument order is video first, then thumbnail, matching
            // updateRoomBackground(videoPath, imagePath).
            this.updateRoomBackground(videoPath, videoThumbPath)
        }
    }

    private fun dispatchCopiedFile(requestCode: Int, url: String?) {
        "onGetFile--url的值：$url"
        // The same size limits apply to every code here, so cover and avatar picks are held to the
        // background limits too.
        if (!this.validateBackgroundImage(url!!)) return

        // An unmatched code falls through and does nothing.
        when (requestCode) {
            10002 -> {
                this.updatePRoomCover(url)
            }
            10003 -> {
                this.updatePRoomAvatar(url)
            }
            10006 -> {
                this.updatePRoomBackground(url)
            }
        }
    }

    /**
     * Checks pixel bounds first, then file size, and shows a toast and returns false on the first
     * failure. Example: 800x1200 fails on width. 700x1600 at 1,100,000 bytes passes the bounds but
     * exceeds 1000*1024 = 1,024,000 bytes and fails.
     */
    private fun validateBackgroundImage(picLocalPath: String): Boolean {
        val point = BitmapUtilsLite.getImageDimensions(picLocalPath)
        if (point.x > 750 || point.y > 1670) {
            val blankId =
                "背景尺寸不得超过750*1670"
            ToastUtils.showToast(AppEnvLite.getContext(), blankId)
            return false
        }

        val picFile = File(picLocalPath)
        val picSize = picFile.length()
        if (picSize > 1000 * 1024) {
            val blankId = "背景大小不得超过1000KB"
            ToastUtils.showToast(AppEnvLite.getContext(), blankId)
            return false
        }

        return true
    }

    /**
     * The URL accessors below carry the pair between the two upload callbacks in
     * updateRoomBackground.
     */
    fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    fun setVideoUrl(videoUrl: String?) {
        this.videoUrl = videoUrl
    }

    fun getImageUrl(): String? {
        return imageUrl
    }

    fun getVideoUrl(): String? {
        return videoUrl
    }

    // While the anchor is live, the live carries the room's name too: it is told of the new one.
    private fun updateAnchorProomName(prname: String) {
        // Sent without acting on the outcome: all three callbacks are empty, so a failure shows
        // nothing to the user.
        val request: HttpRequest<*> = ModelRequest(1, HttpConstant.Proom.UPDATE_ANCHOR_PROOM_NAME,
            object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}
                override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {}
                override fun onResponse(response: BaseBean?) {}
            })
        // The room id is read from the host at send time, not from the bean that was just renamed.
        request.addPostParameter("room_id", listener.getRoomId())
        request.addPostParameter("prname", prname)
        HttpClient.executeAsync(request)
    }

    /**
     * Does nothing when no dialog exists yet.
     */
    private fun clearDialogPermission() {
        settingDialog?.setPermission(null)
    }

    private fun getRoomInfo(): PRoomBean? {
        return listener.getCurrentRoom()
    }

    /**
     * With no room id, bumping the sequence invalidates any request in flight, and the dialog's
     * permission is cleared.
     */
    private fun loadPermission(roomId: String?) {
        if (roomId.isNullOrEmpty()) {
            requestSeq++
            requestedRoomId = null
            clearDialogPermission()
            return
        }
        // Pre-increment, so the captured value equals the new requestSeq that isCurrentRequest
        // compares against.
        val currentRequestSeq = ++requestSeq
        requestedRoomId = roomId
        ProomNetUtils.fetchSettingPermission(roomId, object : ModelRequestListener<ProomSettingPermissionBean?> {
            override fun onAsyncResponse(bean: ProomSettingPermissionBean?) {
            }

            override fun onFailure(
                e: HttpError?,
                errCode: Int,
                errMsg: String?,
                response: ProomSettingPermissionBean?
            ) {
                if (!isCurrentRequest(roomId, currentRequestSeq)) return
                // Marks this room's request as handled before the dialog is touched.
                requestedRoomId = null
                clearDialogPermission()
            }

            override fun onResponse(response: ProomSettingPermissionBean?) {
                if (!isCurrentRequest(roomId, currentRequestSeq)) return
                requestedRoomId = null
                if (response == null) {
                    clearDialogPermission()
                    return
                }
                // If the dialog is still null, the permission is dropped.
                settingDialog?.setPermission(response)
            }
        })
    }

    /**
     * Does nothing for a missing or finishing activity, or when the network is down. Otherwise it
     * creates the dialog once, fills it only when it is not already showing, and always reloads
     * the permission.
     */
    fun showSettingDialog(activity: Activity?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return

        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(com.bralefen.baseui.R.string.network_unavailable))
            return
        }

        if (settingDialog == null) {
            settingDialog = PRoomSettingDialog(activity)
            settingDialog!!.chooseBackgroundListener = this
        }
        if (settingDialog?.isShowing == false) {
            val roomInfo = getRoomInfo()
            val roomPermission = listener.getRoomPermission()
            // A null access flag counts as false.
            val accessFlag = listener.getAccessFlag() == true
            settingDialog?.showSetting(roomInfo, roomPermission, accessFlag)
        }
        val rid = listener.getRoomId()

        // Clearing first keeps a previous room's permission from showing while the new request is
        // in flight.
        clearDialogPermission()
        loadPermission(rid)
    }

    /**
     * Ignores a null or empty name and does nothing before the dialog exists. Otherwise it updates
     * the bean, the dialog and the host, and also the server while the anchor is live.
     */
    override fun onNicknameChanged(prname: String?) {
        val partyRoom = getRoomInfo()
        if (prname == null || prname.isEmpty() || settingDialog == null ||
            TextUtils.isEmpty(prname)) {
            return
        }
        // With no current room the bean is skipped, but the dialog and the host still take the
        // name.
        partyRoom?.prname = prname
        settingDialog?.setNickname(prname)
        listener.setRoomName(prname)
        if (listener.isAnchorLive()) {
            updateAnchorProomName(prname)
        }
    }

    /**
     * Needs both paths. It starts the video and thumbnail uploads together with no ordering. Each
     * success stores its URL, and whichever success sees the other URL already set sends the
     * single modify request. Example: the image finishes first and stores its URL without sending;
     * the video then finishes, finds the image URL and sends the request.
     */
    override fun updateRoomBackground(videoPath: String?, imagePath: String?) {
        // Set before the paths are checked; each early exit below clears it again.
        backgroundUploading = true
        val err = StringUtils.getString(R.string.proom_setting_background_failed)
        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(imagePath)) {
            // The dialog is told the upload started before the files are checked, so a missing
            // file shows the failure toast right after.
            settingDialog?.onBackgroundUploadStart()
            val videoFile = File(videoPath)
            val imageFile = File(imagePath)
            if (!videoFile.exists() || !imageFile.exists()) {
                ToastUtils.showToast(AppEnvLite.getContext(), err)
                backgroundUploading = false
                return
            }

            // Both halves of the pair use the "room_bg" key, the same one the image-only
            // background path uses.
            uploader.uploadVideo("room_bg", videoFile, object : UploadS3Manager.UploadS3Listener {
                override fun onFailed(errno: Int, errorCode: Int, errorMsg: String, bucket: String) {
                    val errMsg = if (TextUtils.isEmpty(errorMsg)) err else errorMsg
                    ToastUtils.showToast(AppEnvLite.getContext(), errMsg)
                    onUploadStepDone()
                }

                override fun onSuccess(response: UploadS3Manager.UploadS3Task?) {
                    val partyRoom = getRoomInfo()
                    // A missing or empty URL is treated like a failure, and the step still counts
                    // toward the two.
                    if (response?.urls == null || response.urls.isEmpty() ||
                        TextUtils.isEmpty(response.urls[0])) {
                        ToastUtils.showToast(AppEnvLite.getContext(), err)
                        onUploadStepDone()
                        return
                    }
                    val videoUrl = response.urls[0]
                    setVideoUrl(videoUrl)

                    // Sends only once the thumbnail URL exists; otherwise the image callback sends
                    // it when it finishes.
                    if (!TextUtils.isEmpty(getImageUrl()) && partyRoom != null) {
                        requestModifyBackground(partyRoom.prid, getImageUrl()!!, getVideoUrl())
                    }
                    onUploadStepDone()
                }
            })

            uploader.uploadImage("room_bg", imageFile, object : UploadS3Manager.UploadS3Listener {
                override fun onFailed(errno: Int, errorCode: Int, errorMsg: String, bucket: String) {
                    val errMsg = if (TextUtils.isEmpty(errorMsg)) err else errorMsg
                    ToastUtils.showToast(AppEnvLite.getContext(), errMsg)
                    onUploadStepDone()
                }

                override fun onSuccess(response: UploadS3Manager.UploadS3Task?) {
                    val partyRoom = getRoomInfo()
                    if (response?.urls == null || response.urls.isEmpty() ||
                        TextUtils.isEmpty(response.urls[0])) {
                        ToastUtils.showToast(AppEnvLite.getContext(), err)
                        onUploadStepDone()
                        return
                    }
                    val imgUrl = response.urls[0]
                    setImageUrl(imgUrl)

                    // Mirror of the video callback: sends only if the video URL is already stored.
                    if (!TextUtils.isEmpty(getVideoUrl()) && partyRoom != null) {
                        requestModifyBackground(partyRoom.prid, getImageUrl(), getVideoUrl())
                    }
                    onUploadStepDone()
                }
            })
        } else {
            // A missing path on either side starts no upload and leaves finishedUploadCount
            // untouched.
            ToastUtils.showToast(AppEnvLite.getContext(), err)
            backgroundUploading = false
        }
    }

    /**
     * Checks the path and file, uploads under "live-cover", then posts both the old and the new
     * cover. The bean and dialog change only when the server replies.
     */
    override fun updatePRoomCover(coverLocalPath: String) {
        val defMsg =
            StringUtils.getString(R.string.proom_setting_cover_failed)
        LogManager.getInstance().d("ProomCover:updatePRoomCover:coverLocalPath$coverLocalPath")
        if (TextUtils.isEmpty(coverLocalPath)) {
            ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            return
        }

        val coverFile = File(coverLocalPath)
        if (!coverFile.exists()) {
            ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            return
        }

        uploader.uploadImage("live-cover", coverFile, object : UploadS3Manager.UploadS3Listener {
            override fun onFailed(errno: Int, errorCode: Int, errorMsg: String, bucket: String) {
                val errMsg = if (TextUtils.isEmpty(errorMsg)) defMsg else errorMsg
                ToastUtils.showToast(AppEnvLite.getContext(), errMsg)
            }

            override fun onSuccess(response: UploadS3Manager.UploadS3Task) {
                // If the host has no current room when the upload ends, the result is dropped
                // silently.
                val partyRoom = getRoomInfo() ?: return
                if (response.urls != null && response.urls.isNotEmpty() &&
                    !TextUtils.isEmpty(response.urls[0])){
                    val newCover = response.urls[0]
                    // The old cover is taken from the bean at upload-success time.
                    modifyProomCover(partyRoom.prid, partyRoom.cover, newCover)
                } else ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            }

            private fun modifyProomCover(
                roomId: String, oldCover: String,
                newCover: String
            ) {
                // This bean is captured when the request is sent, and that same object is the one
                // updated when the reply arrives.
                val partyRoom = getRoomInfo()
                val errorMsg =
                    StringUtils.getString(R.string.proom_setting_cover_failed)
                LogManager.getInstance().d("ProomCover:modifyProomCover:newCover$newCover")
                val request: HttpRequest<*> =
                    ModelRequest(1, HttpConstant.Proom.MODIFY_COVER,
                        object : ModelRequestListener<BaseBean> {
                            override fun onAsyncResponse(bean: BaseBean?) {
                            }

                            override fun onFailure(
                                e: HttpError,
                                errno: Int,
                                msg: String,
                                response: BaseBean?
                            ) {
                                val err = if (TextUtils.isEmpty(msg)) errorMsg else msg
                                ToastUtils.showToast(AppEnvLite.getContext(), err)
                            }

                            override fun onResponse(baseBean: BaseBean?) {
                                // A missing dialog drops the reply silently, even though the
                                // server may already have applied the change.
                                if (partyRoom == null || settingDialog == null) return

                                if (baseBean == null) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), errorMsg)
                                    return
                                }

                                partyRoom.cover = newCover
                                settingDialog!!.setCover(newCover)
                                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.proom_setting_cover_success))
                                LogManager.getInstance().d("ProomCover:modifyProomCover:Success")
                            }
                        })
                request.addPostParameter("room_id", roomId)
                request.addPostParameter("old_cover", oldCover)
                request.addPostParameter("new_cover", newCover)
                HttpClient.executeAsync(request)
            }
        })
    }

    /**
     * Same flow as the cover: the path is checked, the file is uploaded under "avatar", and the
     * old and new values are posted.
     */
    override fun updatePRoomAvatar(avatarLocalPath: String?) {
        val defMsg = StringUtils.getString(R.string.proom_setting_avatar_failed)
        if (TextUtils.isEmpty(avatarLocalPath)) {
            ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            return
        }

        val avatarFile = File(avatarLocalPath)
        if (!avatarFile.exists()) {
            ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            return
        }

        uploader.uploadImage("avatar", avatarFile, object : UploadS3Manager.UploadS3Listener {
            override fun onFailed(errno: Int, errorCode: Int, errorMsg: String, bucket: String) {
                val errMsg = if (TextUtils.isEmpty(errorMsg)) defMsg else errorMsg
                ToastUtils.showToast(AppEnvLite.getContext(), errMsg)
            }

            override fun onSuccess(response: UploadS3Manager.UploadS3Task) {
                val partyRoom = getRoomInfo() ?: return
                if (response.urls != null && response.urls.isNotEmpty() &&
                    !TextUtils.isEmpty(response.urls[0])){
                    val newAvatar = response.urls[0]
                    // The old avatar comes from the bean at upload-success time.
                    modifyProomAvatar(partyRoom.prid, partyRoom.avatar, newAvatar)
                } else ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            }

            private fun modifyProomAvatar(
                roomId: String, oldAvatar: String,
                newAvatar: String
            ) {
                val errorMsg =
                    StringUtils.getString(R.string.proom_setting_avatar_failed)
                val request: HttpRequest<*> =
                    ModelRequest(1, HttpConstant.Proom.MODIFY_AVATAR,
                        object : ModelRequestListener<BaseBean> {
                            override fun onAsyncResponse(bean: BaseBean?) {
                            }

                            override fun onFailure(
                                e: HttpError,
                                errno: Int,
                                msg: String,
                                response: BaseBean?
                            ) {
                                val err = if (TextUtils.isEmpty(msg)) errorMsg else msg
                                ToastUtils.showToast(AppEnvLite.getContext(), err)
                            }

                            override fun onResponse(baseBean: BaseBean?) {
                                // Unlike the cover flow, the room is read again when the reply
                                // arrives.
                                val partyRoom = getRoomInfo()
                                if (partyRoom == null || settingDialog == null) return

                                if (baseBean == null) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), errorMsg)
                                    return
                                }

                                partyRoom.avatar = newAvatar
                                settingDialog!!.setAvatar(newAvatar)
                                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.proom_setting_avatar_success))
                            }
                        })
                request.addPostParameter("room_id", roomId)
                request.addPostParameter("old_avatar", oldAvatar)
                request.addPostParameter("new_avatar", newAvatar)
                HttpClient.executeAsync(request)
            }
        })
    }

    /**
     * Image-only background: the path is checked, the file is uploaded under "room_bg", then
     * requestModifyBackground is called with no video, which also clears background_video on
     * success.
     */
    override fun updatePRoomBackground(backgroundLocalPath: String?) {
        val defMsg = StringUtils.getString(R.string.proom_setting_background_failed)

        if (TextUtils.isEmpty(backgroundLocalPath)) {
            ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            return
        }

        val bgFile = File(backgroundLocalPath)
        if (!bgFile.exists()) {
            ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            return
        }

        uploader.uploadImage("room_bg", bgFile, object : UploadS3Manager.UploadS3Listener {
            override fun onFailed(errno: Int, errorCode: Int, errorMsg: String, bucket: String) {
                val errMsg = if (TextUtils.isEmpty(errorMsg)) defMsg else errorMsg
                ToastUtils.showToast(AppEnvLite.getContext(), errMsg)
            }

            override fun onSuccess(response: UploadS3Manager.UploadS3Task) {
                // No current room means no request is sent.
                val partyRoom = getRoomInfo() ?: return
                if (response.urls != null && response.urls.isNotEmpty() &&
                    !TextUtils.isEmpty(response.urls[0])){
                    val newBackground = response.urls[0]
                    modifyRoomBackground(partyRoom.prid, newBackground)
                } else ToastUtils.showToast(AppEnvLite.getContext(), defMsg)
            }

            private fun modifyRoomBackground(
                roomId: String, image: String
            ) {
                requestModifyBackground(roomId,  image, null)
            }
        })
    }

    /**
     * Link, info and income changes need no action here; of the room-data events, only the room
     * ending reaches the dialog.
     */
    override fun onRoomLinkChanged(pRoomLinkBean: PRoomLinkBean?) {
    }

    override fun onRoomInfoChanged(roomInfo: PRoomBean?) {
    }

    override fun onIncomeChanged(proomincome: Long) {
    }

    /**
     * Forwarded only to an existing dialog.
     */
    override fun onPRoomEnded() {
        if (settingDialog == null) return
        settingDialog?.onPRoomEnded()
    }

    /**
     * A release preset only updates the release status. Otherwise an empty dynamic_background
     * means an image preset and a non-empty one means a video preset, and each is passed to the
     * host with fromSetting true.
     */
    override fun applyBackground(background: PRoomBackgroundBean) {
        if (ProomUtils.isReleaseBackground(background)) {
            listener.updateReleaseStatus(false)
            return
        }

        var imgUrl: String? = null
        if (TextUtils.isEmpty(background.dynamic_background)) {
            val fileName = background.fileName
            imgUrl = if (fileName == null || fileName.isEmpty()) {
                background.image
            } else {
                val img = background.fileName ?: ""
                "file://" + DownloadBackgroundTask.getLocalFilePath(img)
            }
            // When neither a file name nor an image URL is set, the preset is not applied.
            if (imgUrl == null || imgUrl.isEmpty()) {
                return
            }
            listener.applyImageBackground(imgUrl, true)
        }else {
            imgUrl = background.dynamic_background
            // An empty video URL applies nothing, and no image fallback is tried.
            if (imgUrl != null && imgUrl.isNotEmpty()) {
                listener.applyVideoBackground(imgUrl, true)
            }
        }
    }
}
