/*
 * Keeps an ordered list of selected photos for a picture post, shows their paths in a
 * PublishPicGrid, and publishes them. The list is filled from incoming intent extras, from an
 * asynchronous path-to-photo load, or from a single uri. Before the list is handed to publishing,
 * the picker, the album or the vote editor, syncSelectedPhotos reorders and trims it to match the
 * grid. buildPublishData packs the list, text and location into a PicturePublishData and queues a
 * PicturePublishTask. Bucket choice and song url that arrive with an album intent are kept and
 * sent back out to later screens.
 */
package com.bralefen.dynamicpublish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.rallavel.lib.asocial.share.ShareManager
import com.bralefen.dynamicpublish.bean.PicturePublishData
import com.bralefen.dynamicpublish.bean.TextPublishData
import com.bralefen.dynamicpublish.task.PicturePublishTask
import com.bralefen.dynamicpublish.task.PublishTask
import com.bralefen.dynamicpublish.utils.PictureUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.location.Location
import com.bralefen.party.dialog.LoadingDialog
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.picturecreate.util.PhotoBucketManager
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

open class ContentPublishPicture: ContentPublish() {
    /**
     * Tapping this view opens the picture picker; bindViews hands it to picGrid.attach, and reset
     * removes it from the container.
     */
    protected var pickerView: View? = null
    private var voteImage: ImageView? = null
    private var voteText: TextView? = null
    private var albumImage: ImageView? = null
    private var albumText: TextView? = null
    /**
     * Set here only by a "from_album" intent; openPicker, returnToAlbum and openVoteEditor send
     * both values back out unchanged.
     */
    protected var selectedBuckets: String? = null
        private set
    protected var selectedBucketPosition: Int = 0
        private set
    /** The media-store uri of the photo to add; the host sets it before calling addPendingPhoto. */
    var pendingUri: Uri? = null
    /**
     * Created the first time an asynchronous load starts, then reused; shown before the delayed
     * load and dismissed in both load callbacks.
     */
    protected var loadingDialog: LoadingDialog? = null
        private set
    /**
     * Comes from the album intent and is copied into the publish data as songUrl.
     */
    private var keySongUrl: String? = null
    private var pickerEnabled: Boolean = true
    /**
     * Nothing in this class sets it back to false, not even reset, so it lasts for the instance's
     * lifetime.
     */
    private var giftWallShared = false
    /**
     * bindViews passes this to picGrid, so setDeleteEmptyCallback must run before bindViews for
     * the grid to receive it.
     */
    private var deleteEmptyCallback: ((Int) -> Any)? = null


    /**
     * The host supplies the vote subject, tags and users that openVoteEditor forwards, and it
     * receives the intent that returnToAlbum builds.
     */
    interface ContentPictureLitener {
        val voteSubject: String?
        val voteTags: ArrayList<String>
        val voteUsers: ArrayList<String>
        fun onAlbumResult(data: Intent?)
    }

    protected val picGrid = PublishPicGrid()
    /**
     * The source of truth for publishing, while picGrid holds only paths; syncSelectedPhotos
     * assigns a new list here instead of changing the old one.
     */
    protected var selectedPhotos = ArrayList<PhotoItem>()
        private set

    private var pictureListener: ContentPictureLitener? = null

    fun setDeleteEmptyCallback(deleteEmptyCallback: (Int) -> Any) {
        this.deleteEmptyCallback = deleteEmptyCallback
    }

    fun setPickerEnabled(pickerEnabled: Boolean) {
        this.pickerEnabled = pickerEnabled
    }

    fun setPictureListener(pictureListener: ContentPictureLitener?) {
        this.pictureListener = pictureListener
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_content_publish_picture
    }

    /**
     * True with non-blank text or at least one photo; for example " " with no photos gives false.
     */
    override fun hasContent(content: String?): Boolean {
        return !content.isNullOrBlank() || selectedPhotos.size>0
    }


    /**
     * Looks up the picker, vote and album views and attaches the grid to the container; the vote
     * icon and text share one action, as do the album icon and text.
     */
    override fun bindViews(context: Context, root: View) {
        pickerView = root.findViewById(R.id.picture_picker)
        picGrid.attach(context, getContainerLayout(), pickerView)
        picGrid.setDeleteEmptyCallback(deleteEmptyCallback)
        voteImage = root.findViewById(R.id.vote_icon)
        voteText = root.findViewById(R.id.vote_text)
        albumImage = root.findViewById(R.id.album_icon)
        albumText = root.findViewById(R.id.album_text)
        pickerView?.setOnClickListener { showPickerOptions() }
        voteImage?.setOnClickListener { openVoteEditor() }
        voteText?.setOnClickListener { openVoteEditor() }
        albumImage?.setOnClickListener { returnToAlbum() }
        albumText?.setOnClickListener { returnToAlbum() }

    }

    /**
     * Picks a branch from the "from_type" extra; a missing or unknown value changes nothing.
     */
    override fun handleIntent(context: Context, intent: Intent) {
        val from = intent.getStringExtra("from_type")
        when (from) {
            "from_system_camera" -> {
                // Camera results arrive as parcelable items and are added to the current
                // selection; items with a null path stay in the list but are not drawn in the
                // grid.
                val pendingList: ArrayList<PhotoItem>? = intent.getParcelableArrayListExtra("pending_publish")
                if (pendingList != null) {
                    selectedPhotos.addAll(pendingList)
                    picGrid.setPictures(
                        context,
                        ArrayList<String>(selectedPhotos.size).apply {
                            addAll(selectedPhotos.mapNotNull { it.path })
                        }
                    )
                }
            }

            "from_virtualarena", "from_hj_camera" -> {
                // These sources send plain path strings, which must be resolved into photo items
                // asynchronously behind the loading dialog.
                val pendingList = intent.getStringArrayListExtra("pending_publish")
                if (!pendingList.isNullOrEmpty()) {
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog(context)
                    }
                    loadingDialog?.setLoadingText(StringUtilsLite.getString(com.bralefen.baseui.R.string.loading))
                    loadingDialog?.show()
                    // The load is posted 300 ms later on pickerView's handler, so it runs on the
                    // main thread after the dialog has been shown.
                    pickerView?.postDelayed({
                        appendPhotos(pendingList)
                    }, 300)

                }
            }

            "from_giftwall_share" -> {
                // Only handled once per instance
                if (!giftWallShared) {
                    giftWallShared = true
                } else {
                    return
                }
                // replacePhotos uses the share loader, but on success it adds the results to the
                // current selection, just as appendPhotos does.
                val pendingList = intent.getStringArrayListExtra("pending_publish")
                if (!pendingList.isNullOrEmpty()) {
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog(context)
                    }
                    loadingDialog?.setLoadingText(StringUtilsLite.getString(com.bralefen.baseui.R.string.loading))
                    loadingDialog?.show()
                    pickerView?.postDelayed({
                        replacePhotos(pendingList)
                    }, 300)

                }
            }

            "from_album" -> {
                // The album sends the whole selection back, so the list is cleared first; a
                // missing list leaves the selection and the grid empty.
                selectedBuckets = intent.getStringExtra("selected_buckets")
                selectedBucketPosition = intent.getIntExtra("selected_bucket_position", 0)
                keySongUrl = intent.getStringExtra("key_song_url")
                val pendingList: ArrayList<PhotoItem>? = intent.getParcelableArrayListExtra("pending_publish")
                selectedPhotos.clear()
                if (pendingList != null) {
                    selectedPhotos.addAll(pendingList)
                }
                picGrid.setPictures(
                    context,
                    ArrayList<String>(selectedPhotos.size).apply {
                        addAll(selectedPhotos.mapNotNull { it.path })
                    }
                )
            }
        }
    }

    /**
     * Resolves paths through PhotoBucketManager.loadPhotoList; on success it adds the items and
     * redraws the grid if the host context is still there, and on failure it shows a toast. A null
     * list on success only dismisses the dialog.
     */
    private fun appendPhotos(picturesList: ArrayList<String>) {
        PhotoBucketManager.loadPhotoList(AppEnvLite.getContext(), picturesList, object : PhotoBucketManager.GetPhotoListCallBack {
            override fun onSuccess(photoItemList: List<PhotoItem>?) {
                loadingDialog?.dismiss()
                if (photoItemList != null) {
                    selectedPhotos.addAll(photoItemList)
                    getHostContext()?.let {
                        picGrid.setPictures(
                            it,
                            ArrayList<String>(selectedPhotos.size).apply {
                                addAll(selectedPhotos.mapNotNull { it.path })
                            }
                        )
                    }
                }
            }

            override fun onFailure() {
                loadingDialog?.dismiss()
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(com.bralefen.album.R.string.photo_load_failed))
            }
        })
    }

    /**
     * Same flow as appendPhotos, but it uses loadSharePhotoList and a share-specific failure
     * message.
     */
    private fun replacePhotos(picturesList: ArrayList<String>) {
        PhotoBucketManager.loadSharePhotoList(AppEnvLite.getContext(), picturesList, object : PhotoBucketManager.GetPhotoListCallBack {
            override fun onSuccess(photoItemList: List<PhotoItem>?) {
                loadingDialog?.dismiss()
                if (photoItemList != null) {
                    selectedPhotos.addAll(photoItemList)
                    getHostContext()?.let {
                        picGrid.setPictures(
                            it,
                            ArrayList<String>(selectedPhotos.size).apply {
                                addAll(selectedPhotos.mapNotNull { it.path })
                            }
                        )
                    }
                }
            }

            override fun onFailure() {
                loadingDialog?.dismiss()
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(com.bralefen.album.R.string.share_photo_load_failed))
            }
        })
    }

    /**
     * Clears the views, the grid and the selection; bucket choice, song url and the gift-wall flag
     * are kept.
     */
    override fun reset() {
        getContainerLayout()?.removeView(pickerView)
        picGrid.clear()
        selectedPhotos.clear()
        removeAllViews()
    }

    override fun buildPublishData(
        content: String?,
        tags: ArrayList<String>,
        users: ArrayList<String>,
        location: String?,
        channel: ShareManager.ShareChannel?,
        shouldGetFeed: Boolean,
        notifyFans: Boolean,
        aiSwitch: String,
        selfDeclaration: String?,
        repostUrl: String?,
    ): TextPublishData? {
        // Syncing first makes grid deletions and reordering count; with no photos left, the user
        // gets a toast, no task is queued and null is returned.
        syncSelectedPhotos(picGrid.getPicturePaths())
        if (selectedPhotos.size == 0) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.picture_empty_tip)
            return null
        }
        val data = PicturePublishData()
        data.photoList = selectedPhotos
        data.content = content
        data.tags = tags
        data.users = users
        data.shareChannel = channel
        data.location = location
        data.notifyFans = notifyFans
        // Longitude comes first, so the string reads "longitude,latitude".
        data.coordinates = Location.getLongitude().toString() + "," + Location.getLatitude().toString()
        data.city = Location.getCity()
        data.district = Location.getDistrict()
        data.province = Location.getProvince()
        // Null or "" gives false; any other string, even blank, gives true.
        data.hasLocation = !TextUtils.isEmpty(location)
        data.songUrl = keySongUrl
        data.aiSwitch = aiSwitch
        data.selfDeclaration = selfDeclaration
        data.repostUrl = repostUrl

        // The task is queued on the shared manager here, and the same data object is also returned
        // to the caller.
        val task: PublishTask = PicturePublishTask(data)
        task.setShouldGetFeed(shouldGetFeed)
        DynamicPublishManager.getInstance().addTask(task)
        return data
    }

    protected fun showPickerOptions() {
        syncSelectedPhotos(picGrid.getPicturePaths())
        openPicker()
    }

    private fun openPicker() {
        // Opening the selector needs an Activity; any other host context makes this return without
        // doing anything.
        val activity = getHostContext() as? Activity ?: return
        ContentPublishInject.getPublishInterface()?.openPictureSelector(activity, selectedBuckets, selectedBucketPosition, selectedPhotos, "INTENT_SHOW_BOTH")
    }

    private fun returnToAlbum() {
        // Builds the same extras that the "from_album" branch of handleIntent reads, so the host
        // can feed them back in.
        val intent = Intent()
        syncSelectedPhotos(picGrid.getPicturePaths())
        // A copy is sent so the intent holds a snapshot rather than the live field.
        val tempPhotoList=ArrayList<PhotoItem>()
        tempPhotoList.addAll(selectedPhotos)
        intent.putExtra("from_type", "from_album")
        intent.putExtra("selected_buckets", selectedBuckets)
        intent.putExtra("selected_bucket_position", selectedBucketPosition)
        intent.putParcelableArrayListExtra("pending_publish", tempPhotoList)
        pictureListener?.onAlbumResult(intent)
    }

    private fun openVoteEditor() {
        // Opens the vote editor with request code 4099 and passes the current selection and bucket
        // state along with the host's vote data.
        if (getHostContext() is Activity) {
            syncSelectedPhotos(picGrid.getPicturePaths())
            val tags = pictureListener?.voteTags
            val users = pictureListener?.voteUsers
            val subject= pictureListener?.voteSubject
            ARouter.getInstance().build("/activity/edit_vote").withInt("vote_from", 1).withString(
                "vote_subject",subject).withStringArrayList("vote_tags",tags).withStringArrayList("vote_users",users).withString(
                "selected_buckets", selectedBuckets).withInt("selected_bucket_position", selectedBucketPosition).withParcelableArrayList(
                "pending_publish", selectedPhotos).navigation(getHostContext() as Activity, 4099)
        }
    }

    private fun canAddMorePhotos(): Boolean {
        // At most 9 photos: with 8 selected a ninth is allowed, and with 9 the user gets a toast
        // and nothing is added.
        if (selectedPhotos.size >= 9) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.picture_limit_tip)
            return false
        }
        return true
    }

    /**
     * Adds the photo at pendingUri once the limit check passes; if no item or no imageUri can be
     * read, the selection stays as it was.
     */
    fun addPendingPhoto(context: Context) {
        if(!canAddMorePhotos())
        {
            return
        }
        val pendingPhotoItem = PhotoBucketManager.getPhotoItemFromUri(pendingUri, AppEnvLite.getContext())
        if (pendingPhotoItem != null && pendingPhotoItem.imageUri != null) {
            // The image is copied and the copy's path is stored on the item, next to its original
            // uri.
            val copyPath = PictureUtils.copyImage(pendingPhotoItem.imageUri)
            pendingPhotoItem.copyPath = copyPath
            selectedPhotos.add(pendingPhotoItem)
            picGrid.setPictures(
                context,
                ArrayList<String>(selectedPhotos.size).apply {
                    addAll(selectedPhotos.mapNotNull { it.path })
                }
            )
        }
    }


    /**
     * Removes only the vote and album views; reset removes the picker separately.
     */
    private fun removeAllViews() {
        getContainerLayout()?.removeView(voteImage)
        getContainerLayout()?.removeView(voteText)
        getContainerLayout()?.removeView(albumImage)
        getContainerLayout()?.removeView(albumText)

    }

    // Reorders the selected photos to follow the grid's paths and renumbers them from 1
    protected fun syncSelectedPhotos(pics: List<String>) {
        // Items with the same path collapse to the last one. Example: with A(p1), B(p2), C(p3)
        // selected and the grid showing p3, p1, the result is C with index 1 and A with index 2,
        // and B is dropped.
        val photoMap = selectedPhotos.associateBy { it.path }
        val resultList = ArrayList<PhotoItem>()
        var selectedIndex = 1
        for (path in pics) {
            val item = photoMap[path]
            if (item != null) {
                item.setSelectedIndex(selectedIndex)
                resultList.add(item)
                selectedIndex++
            }
        }
        selectedPhotos = resultList
    }
    companion object
}
