/*
 * Hosts a media picker that lists device photos and videos by album bucket and lets the user
 * select items. The selection is then either handed back to the caller or forwarded to a publish
 * screen. onCreate reads the launch extras first, because they decide the page layout, then builds
 * the tab pager and top bar, and finally asks PhotoBucketManager to load buckets, reporting to the
 * PhotoBucketStateNotifier that the top bar setup creates. That inner notifier keeps the loaded
 * bucket list, pushes the chosen bucket's items into PhotoPickViewModel, and handles the album
 * chooser and later activity results. Selection state lives in the shared PhotoSelectManager, and
 * the preview fragment is always looked up by the single tag "PhotoPreViewFragment".
 */
package com.bralefen.picturecreate

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.dynamicpublish.DynamicPublishActivity
import com.bralefen.dynamicpublish.PublishConstants
import com.bralefen.dynamicpublish.SelectedListener
import com.bralefen.effvideo.LocalVideoLowActivity
import com.bralefen.effvideo.manager.ToffeePluginUtil
import com.bralefen.manager.PreferenceManager
import com.bralefen.party.dialog.LoadingDialog
import com.bralefen.picturecreate.adapter.DynamicSelectFragmentStateAdapter
import com.bralefen.picturecreate.fragment.PhotoPickFragment
import com.bralefen.picturecreate.fragment.PhotoPreViewFragment
import com.bralefen.picturecreate.manager.PhotoBucket
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.picturecreate.util.FuckTransactionTooLargeExceptionUtils
import com.bralefen.picturecreate.util.PhotoBucketManager
import com.bralefen.picturecreate.viewmodel.PhotoPickViewModel
import com.bralefen.plugin.BralefenCameraPluginUtilLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.ViewUtils
import com.bralefen.utils.setMargins
import com.bralefen.views.TopBarView
import com.qihoo.qchatkit.common.GetActivityBackData

/**
 * Acts as the listener for its own clicks, the pager fragments and the preview fragment, so those
 * callbacks all land here and fan out to the three list fragments and the preview.
 */
class NewPhotoPickActivity : FragmentActivity(), View.OnClickListener, SelectedListener,
    PhotoPickFragment.Listener, PhotoPreViewFragment.Listener {
    /**
     * Caller code from INTENT_TYPE_COMEFROM; with fromPlugin, 101 makes results go back through
     * setResult instead of startActivity, and 100 or 101 choose which editor switches
     * sendVideoToPlugin passes.
     */
    private var comeFrom = 0
    private var fromPlugin = false
    private var labels: java.util.ArrayList<String>? = null
    private var customDuration = 0
    /**
     * When true, completing or publishing only returns the selected items to the caller under
     * pending_publish, through confirmSelection.
     */
    private var returnSelectedOnly = false

    private var bucketNotifier: PhotoBucketStateNotifier? = null
    private var pendingItem: PhotoItem? = null
    private var publishStarted = false
    private var waitingResult = false

    private var topBar: TopBarView? = null
    private val maxFileSize = 1024 * 1024

    private var viewPager: ViewPager2? = null
    private var dynamicAdapter: DynamicSelectFragmentStateAdapter? = null
    private var fragments: List<Fragment> = emptyList()
    private var videoId = -1
    /**
     * When true, pressing back with nothing selected shows a toast and keeps the picker open; see
     * onBackPressed.
     */
    private var hasBackPressLimit = true
    private var picTypeShown = true
    private var showType: String? = "INTENT_SHOW_BOTH"
    /**
     * Maximum number of selectable items, passed to the preview fragment; readIntentExtras
     * replaces non-positive values with 9.
     */
    private var photoLimit = 9
    private var goFocus = true

    private val viewModel: PhotoPickViewModel by viewModels()
    /**
     * The three list fragments are created lazily. The pager holds all three only outside
     * video-only mode, but the fan-out callbacks below touch all three and so create any that the
     * pager never used.
     */
    private val allFragment: PhotoPickFragment by lazy { PhotoPickFragment.newInstance("INTENT_SHOW_BOTH") }
    private val videoFragment: PhotoPickFragment by lazy { PhotoPickFragment.newInstance("INTENT_SHOW_VIDEO") }
    private val picFragment: PhotoPickFragment by lazy { PhotoPickFragment.newInstance("INTENT_SHOW_PIC") }
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }
    private val selectManager: PhotoSelectManager by lazy { PhotoSelectManager.getInstance() }

    override fun onClick(v: View?) {
        val id = v?.id
        // d10 acts as back, while O and M4 (wired in initTopBar) and b10 open the album chooser.
        if (id == R.id.d10) {
            onBackPressed()
        } else if (id == com.bralefen.baseui.R.id.O || id == com.bralefen.baseui.R.id.M4 || id == R.id.b10) {
            bucketNotifier?.openBucketSelection()
        }
    }

    override fun onComplete() {
        // In return-only mode confirmSelection finishes with the selection; otherwise the media
        // effect screen opens with the launch labels, or with an empty list when none were passed.
        if (confirmSelection()) return
        MediaEffectActivity.start(this, labels ?: java.util.ArrayList<String>())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.Z0)
        // A missing extra yields -1; a present value that is not a decimal integer makes toInt
        // throw during onCreate.
        videoId = intent?.getStringExtra("video_id")?.toInt() ?: -1
        // The matching broadcast finishes this picker through publishReceiver, which onDestroy
        // unregisters.
        registerReceiver(publishReceiver, IntentFilter("com.bralefen.video.publish_start"))
        // Extras must be read before initView, since isVideoOnly and the pager layout depend on
        // showType, returnSelectedOnly and photoLimit.
        readIntentExtras()
        initView()
        initTopBar()
        // initTopBar must run first because it creates bucketNotifier, the listener that receives
        // the loaded buckets.
        PhotoBucketManager.getInstance().loadBuckets(showType, bucketNotifier)
        loadingDialog.setLoadingText(StringUtils.getString(R.string.d3))
        // The dialog stays up until onBucketsLoaded dismisses it.
        loadingDialog.show()
    }

    override fun onDestroy() {
        unregisterReceiver(publishReceiver)
        super.onDestroy()
    }

    private val publishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Finishes the picker and tells both video entry points that publishing has started.
            if (intent != null && TextUtils.equals(intent.action, "com.bralefen.video.publish_start")) {
                finish()
                LocalVideoLowActivity.onVideoPublishStart(this@NewPhotoPickActivity)
                BralefenCameraPluginUtilLite.onVideoPublishStart(this@NewPhotoPickActivity.getApplicationContext())
            }
        }
    }

    private fun initView() {
        // Titles are matched by position to the fragments list built in setupPager, so both must
        // keep the same order.
        val tabTitles = arrayOf("全部", "视频", "图片")
        viewPager = findViewById(R.id.Xc0)
        val tabLayout = findViewById<TabLayout>(R.id.qW)
        val bottomLine = findViewById<View>(R.id.rW)

        // With a single page there are no tabs, so the divider is hidden and the pager is anchored
        // directly below the top bar view a10.
        if (isVideoOnly()) {
            bottomLine?.visibility = View.GONE
            val lp = viewPager?.layoutParams
            if (lp is RelativeLayout.LayoutParams) {
                lp.addRule(RelativeLayout.BELOW, R.id.a10)
                viewPager?.layoutParams = lp
            }
        } else {
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Bolds the tab's second child view only when it is a TextView; other tab
                    // layouts are left unchanged.
                    val view = tab.view.getChildAt(1)
                    (view as? TextView)?.setTypeface(null, Typeface.BOLD)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val view = tab.view.getChildAt(1)
                    (view as? TextView)?.setTypeface(null, Typeface.NORMAL)
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
        }

        setupPager()
        // The mediator is attached after setupPager so the pager already has its adapter; it maps
        // positions 0 to 2 to the titles above.
        if (!isVideoOnly() && tabLayout != null) {
            viewPager?.let { pager ->
                TabLayoutMediator(tabLayout, pager) { tab, position ->
                    tab.text = tabTitles[position]
                }.attach()
            }
        }
    }

    // Single-video pick mode: only the video page is shown and the selection is returned directly
    private fun isVideoOnly(): Boolean {
        // For example, showType INTENT_SHOW_VIDEO with return-only true and a limit of 1 gives
        // true, while a limit of 2 gives false.
        return TextUtils.equals(this.showType, "INTENT_SHOW_VIDEO")
                && this.returnSelectedOnly && this.photoLimit == 1
    }

    private fun setupPager() {
        fragments = if (isVideoOnly()) {
            listOf(videoFragment)
        } else {
            listOf(allFragment, videoFragment, picFragment)
        }
        dynamicAdapter = DynamicSelectFragmentStateAdapter(this, fragments)
        viewPager?.adapter = dynamicAdapter
        // Starts on the first page without animation, then pushes any selection PhotoSelectManager
        // already holds, such as items added from pending_publish, into the view model.
        viewPager?.setCurrentItem(0, false)
        loadSelectedItems()
    }

    /**
     * Copies the values of the manager's selected map, in its iteration order, into a list for the
     * view model. A null map leaves the view model untouched, and any value that is not a
     * PhotoItem makes the cast throw.
     */
    fun loadSelectedItems() {
        val selectedMap = selectManager.getSelectedMap()
        val selectedList: java.util.ArrayList<PhotoItem>? = if (selectedMap == null) {
            null
        } else {
            java.util.ArrayList<PhotoItem>(selectedMap.size).also { list ->
                for (entry in selectedMap.entries) {
                    list.add((entry as MutableMap.MutableEntry<*, *>).value as PhotoItem)
                }
            }
        }

        if (selectedList != null) {
            viewModel.updateSelectPhotoState(selectedList)
        }
    }

    /**
     * Only acts in return-only mode. It returns true once it has set the result and finished, so
     * callers must stop. The selected items are put into the result before clear() runs.
     */
    private fun confirmSelection(): Boolean {
        if (!returnSelectedOnly) return false
        publishStarted = true
        val selected = selectManager.getSelectedItems()
        setResult(
            Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("pending_publish", selected)
        )
        selectManager.clear()
        finish()
        return true
    }


    /**
     * Lets each list fragment update its selection index for the removed item, then refreshes an
     * open preview.
     */
    override fun onPhotoDecreased(photoItem: PhotoItem) {
        allFragment.onSelectIndexDecreased(photoItem)
        videoFragment.onSelectIndexDecreased(photoItem)
        picFragment.onSelectIndexDecreased(photoItem)
        refreshPreview()
    }

    override fun onClose() {
        val previewFragment =
            supportFragmentManager.findFragmentByTag("PhotoPreViewFragment")
        if (previewFragment != null) {
            // commitAllowingStateLoss lets the removal run even after state has been saved, but
            // then the removal can be lost if the activity is recreated.
            supportFragmentManager.beginTransaction().remove(previewFragment).commitAllowingStateLoss()
        }
    }

    /**
     * Opens the preview over container LK for the tapped item, passing the limit and the item's
     * id, bucket and media type. Its tag is the one onClose, refreshPreview and onBackPressed look
     * up.
     */
    override fun onPhotoSelected(photoItem: PhotoItem) {
        val previewFragment = PhotoPreViewFragment.newInstance(
            this.photoLimit,
            photoItem.imageId,
            photoItem.bucketID,
            photoItem.mediaType
        )
        supportFragmentManager.beginTransaction()
            .add(R.id.LK, previewFragment, "PhotoPreViewFragment")
            .commitAllowingStateLoss()
    }

    override fun onRefreshRequested() {
        allFragment.refreshAdapter()
        videoFragment.refreshAdapter()
        picFragment.refreshAdapter()
        refreshPreview()
    }

    /**
     * In video-only mode the limit is one item, so the first selection change ends the picker at
     * once.
     */
    override fun onSelectionChanged() {
        if (isVideoOnly()) confirmSelection()
    }

    private fun refreshPreview() {
        val previewFragment =
            supportFragmentManager.findFragmentByTag("PhotoPreViewFragment") as? PhotoPreViewFragment
        previewFragment?.updateSelectState()
    }

    private fun initTopBar() {
        topBar = findViewById<View>(R.id.a10) as TopBarView
        topBar?.leftButton?.setOnClickListener(this)
        // Gives the title the top bar's vertical padding and clears its horizontal padding.
        ViewUtils.setPadding(topBar?.titleView, 0, topBar?.paddingTop ?: 0, 0, topBar?.paddingBottom ?: 0)
        topBar?.titleView?.text = StringUtils.getString(R.string.If)
        topBar?.titleView?.setOnClickListener(this)
        // -1 is the color int with all bits set, which is opaque white.
        topBar?.titleView?.setTextColor(-1)
        val albumEditActionView = topBar?.findViewById<View>(R.id.e10)
        albumEditActionView?.visibility = View.GONE
        topBar?.setMode(TopBarView.Mode.DEFAULT)
        val rightIconView = topBar?.findViewById<ImageView>(com.bralefen.baseui.R.id.O)
        rightIconView?.visibility = View.VISIBLE
        rightIconView?.setImageResource(com.bralefen.baseui.R.drawable.t2)
        rightIconView?.setMargins(0, 0, 0, 0)
        rightIconView?.setOnClickListener(this)
        val rightDrawable: Drawable? = ContextCompat.getDrawable(this, com.bralefen.baseui.R.drawable.s2)
        // The drawable is placed on the left of the back button.
        topBar?.leftButton?.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null as Drawable?, null as Drawable?, null as Drawable?)
        val rightIcon = topBar?.findViewById<View>(com.bralefen.baseui.R.id.M4)
        rightIcon?.setOnClickListener(this)

        // The notifier writes bucket names into the title view; without a title view it stays
        // null, and every call routed through bucketNotifier is skipped.
        bucketNotifier = topBar?.titleView?.let { PhotoBucketStateNotifier(it) }
    }


    private fun readIntentExtras() {
        // showType keeps its INTENT_SHOW_BOTH default unless the extra is present.
        if (intent.hasExtra("INTENT_TYPE_SHOW")) {
            showType = intent?.getStringExtra("INTENT_TYPE_SHOW")
        }
        this.comeFrom = intent.getIntExtra("INTENT_TYPE_COMEFROM", 0)
        this.customDuration = intent.getIntExtra("INTENT_TYPE_CUSTOM_DURATION", 0)
        this.returnSelectedOnly =
            intent.getBooleanExtra("INTENT_RETURN_SELECTED_MEDIA_ONLY", false)
        // Items passed back in join the shared selection here so setupPager can show them;
        // onBucketsLoaded adds the same extra again after the buckets are set.
        val pendingList: ArrayList<PhotoItem>? =
            intent.getParcelableArrayListExtra("pending_publish")
        if (pendingList != null) {
            selectManager.addItems(pendingList)
        }
        this.hasBackPressLimit =
            intent.getBooleanExtra("INTENT_IS_HAS_BACKPRESS_LIMITE", true)
        if (intent.hasExtra("labels")) {
            labels = intent.getStringArrayListExtra("labels")
        }
        val limit = intent.getIntExtra("INTENT_LIMIT_PHOTO_NUM", 9)
        // Non-positive limits fall back to 9: 0 or -2 become 9, while 3 stays 3.
        this.photoLimit = if (limit > 0) limit else 9
        if (intent.hasExtra("from_plugin")) {
            fromPlugin = intent.getBooleanExtra("from_plugin", false)
        }
        if (intent.hasExtra("go_focus")) {
            goFocus = intent.getBooleanExtra("go_focus", true)
        }
        // Only the video show type turns picTypeShown off; the picture and both types leave it on.
        this.picTypeShown = if (TextUtils.equals(showType, "INTENT_SHOW_PIC")) {
            true
        } else if (TextUtils.equals(showType, "INTENT_SHOW_VIDEO")) {
            false
        } else {
            true
        }
    }

    /**
     * Receives loaded buckets and activity results for the activity; as an inner class it reads
     * and changes the activity's fields directly.
     */
    inner class PhotoBucketStateNotifier(private val bucketNameView: TextView) :
        PhotoBucketManager.CompleteListener {
        private var selectedBucketName: String? = null
        private var buckets: List<PhotoBucket>? = null


        override fun onBucketsLoaded(photoBuckets: List<PhotoBucket>) {
            val names: String? = photoBuckets.joinToString(",") { it.bucketName }

            "onComplete   :: photoBuckets = $names"

            // A callback that arrives after the picker began finishing is dropped, leaving the
            // dialog and state as they are.
            if (this@NewPhotoPickActivity.isFinishing) return
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }

            this.buckets = photoBuckets

            // With no buckets a toast is shown and nothing is displayed; buckets is still stored
            // as empty, which makes openBucketSelection return early.
            if (photoBuckets.isEmpty()) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.Tf))
                return
            }

            selectManager.setBuckets(photoBuckets)

            val intent = this@NewPhotoPickActivity.getIntent()
            // The camera flag changes only when the caller passed it; otherwise PublishConstants
            // keeps its current value.
            if (intent.hasExtra("canshow_camera")) {
                PublishConstants.setCanShowCamera(
                    intent.getBooleanExtra(
                        "canshow_camera",
                        true
                    )
                )
            }

            val bucketName = intent.getStringExtra(
                "selected_buckets"
            )
            val bucketIndex = intent.getIntExtra(
                "selected_bucket_position",
                0
            )

            val pendingList: ArrayList<PhotoItem>? =
                intent.getParcelableArrayListExtra("pending_publish")
            if (pendingList != null && pendingList.size != 0) {
                selectManager.addItems(pendingList)
            }

            // Without a requested bucket name, the bucket whose name equals the literal here
            // (ignoring case) is shown, falling back to the first bucket. A requested name is
            // looked up through the manager.
            if (TextUtils.isEmpty(bucketName)) {
                var target = photoBuckets.firstOrNull { bucket ->
                    bucket.bucketName.equals("相机", ignoreCase = true)
                }
                if (target == null) target = photoBuckets[0]
                showBucket(target)
            } else {
                val matched = selectManager.getBucket(bucketName)
                showBucket(matched)
            }

            bucketNotifier?.refresh()
        }

        /**
         * Null data ignores every request. Request 1 is the album chooser started by
         * openBucketSelection, request 2 forwards OK data the same way publishSelected forwards
         * its intent, and request 20001 hands a returned video to the editor.
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val intent = data ?: return

            when (requestCode) {
                1 -> {
                    selectedBucketName =
                        intent.getStringExtra("selected_buckets")
                    val matched = selectManager.getBucket(selectedBucketName)
                    applyBucket(matched)
                    return
                }
                
                2 -> {
                    waitingResult = false
                    // On OK the returned intent is forwarded, then the picker finishes and the
                    // shared selection is cleared; any other result keeps the picker open.
                    if (resultCode == Activity.RESULT_OK) {
                        if (this@NewPhotoPickActivity.fromPlugin) {
                            if (this@NewPhotoPickActivity.comeFrom == 101) {
                                this@NewPhotoPickActivity.setResult(Activity.RESULT_OK, intent)
                            } else {
                                this@NewPhotoPickActivity.startActivity(intent)
                            }
                        } else {
                            this@NewPhotoPickActivity.setResult(Activity.RESULT_OK, intent)
                            GetActivityBackData.sendBackData(Activity.RESULT_OK, intent)
                        }
                        this@NewPhotoPickActivity.finish()
                        selectManager.clear()
                        return
                    }

                    bucketNotifier?.refresh()
                }

                else -> {
                }
            }

            // Request 2 with a non-OK result and unknown codes also reach here but match nothing
            // below. Request 20001 needs a pending item, whose duration goes to the editor, and a
            // cancelled result sends nothing.
            val currentPendingItem = pendingItem ?: return
            if (requestCode == 20001) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    return
                }

                sendVideoToPlugin(
                    intent.getStringExtra("video_path"),
                    intent.getStringExtra("video_cover"),
                    currentPendingItem.duration
                )
            }
        }

        /**
         * Replaces the grid contents with the bucket's items and shows its name in the title; a
         * null bucket changes nothing.
         */
        private fun showBucket(bucket: PhotoBucket?) {
            if (bucket != null) {
                this@NewPhotoPickActivity.viewModel.updateAllPhotoState(bucket.items)

                this.bucketNameView.text = bucket.bucketName
            }
        }

        /**
         * An empty selection does nothing, and in return-only mode confirmSelection takes over.
         * Otherwise a DynamicPublishActivity intent carrying the selection is built. Plugin
         * launches with comeFrom 101 return it through setResult, and other plugin launches start
         * it directly. Non-plugin callers get it returned and also sent through
         * GetActivityBackData.
         */
        fun publishSelected() {
            if (selectManager.isEmpty()) return
            if (confirmSelection()) return

            this@NewPhotoPickActivity.publishStarted = true
            val intent = Intent(
                this@NewPhotoPickActivity,
                DynamicPublishActivity::class.java
            ).apply {
                putParcelableArrayListExtra(
                    "pending_publish",
                    selectManager.getSelectedItems()
                )
                putExtra("publish_type", 2)
                putExtra("go_focus", this@NewPhotoPickActivity.goFocus)
                putExtra("from_type", "from_album")
                putExtra("file_type", 0)
            }

            if (this@NewPhotoPickActivity.fromPlugin) {
                if (this@NewPhotoPickActivity.comeFrom == 101) {
                    this@NewPhotoPickActivity.setResult(Activity.RESULT_OK, intent)
                } else {
                    this@NewPhotoPickActivity.startActivity(intent)
                }
            } else {
                this@NewPhotoPickActivity.setResult(Activity.RESULT_OK, intent)
                GetActivityBackData.sendBackData(Activity.RESULT_OK, intent)
            }
            // Clearing follows building the intent, so the selected items are already placed in
            // it.
            selectManager.clear()

            this@NewPhotoPickActivity.finish()
        }

        /**
         * Returns when the loaded bucket list is empty; before loading finishes buckets is null,
         * and the chooser opens with an empty list.
         */
        fun openBucketSelection() {
            val current = buckets
            if (current != null && current.isEmpty()) {
                return
            }

            val displayItems = ArrayList<PhotoBucketSelectionActivity.DisplayItem>()
            for (bucket in (current ?: emptyList<PhotoBucket>())) {
                // Each entry uses the bucket's first item for its cover uri and path, so every
                // bucket must hold at least one item or get(0) throws.
                displayItems.add(
                    PhotoBucketSelectionActivity.DisplayItem(
                        bucket.bucketId,
                        bucket.items.size,
                        bucket.bucketName,
                        (bucket.items.get(0) as PhotoItem).imageUri,
                        (bucket.items.get(0) as PhotoItem).path
                    )
                )
            }

            val intent = Intent(
                this@NewPhotoPickActivity,
                PhotoBucketSelectionActivity::class.java
            )
            // The display list is handed over through putData under the key buckets rather than as
            // an intent extra, so the chooser must read it from there.
            FuckTransactionTooLargeExceptionUtils.putData(
                "buckets",
                displayItems
            )
            startActivityForResult(intent, 1)
            // Passing 0 for both animations opens the chooser without a transition.
            overridePendingTransition(0, 0)
        }

        private fun applyBucket(bucket: PhotoBucket?) {
            if (bucket != null) {
                this@NewPhotoPickActivity.viewModel.updateAllPhotoState(bucket.items)

                this.bucketNameView.text = bucket.bucketName
            }
        }

        fun refresh() {
        }

        /**
         * An empty or null path sends nothing. comeFrom 100 opens the plugin editor with the V1
         * edit switches, 101 with the V2 switches, and any other value opens the local editor with
         * the local switches.
         */
        private fun sendVideoToPlugin(videoPath: String?, coverPath: String?, duration: Long) {
            if (TextUtils.isEmpty(videoPath)) return

            if (this@NewPhotoPickActivity.comeFrom == 100) {
                ToffeePluginUtil.openVideoEditor(
                    this@NewPhotoPickActivity,
                    videoPath,
                    this@NewPhotoPickActivity.goFocus,
                    this@NewPhotoPickActivity.labels,
                    PreferenceManager.getPluginV1EditSwitch(),
                    PreferenceManager.getPluginV1EditExtraSwitch(),
                    this@NewPhotoPickActivity.comeFrom,
                    3
                )
            } else if (this@NewPhotoPickActivity.comeFrom == 101) {
                ToffeePluginUtil.openVideoEditor(
                    this@NewPhotoPickActivity,
                    videoPath,
                    this@NewPhotoPickActivity.goFocus,
                    this@NewPhotoPickActivity.labels,
                    PreferenceManager.getPluginV2EditSwitch(),
                    PreferenceManager.getPluginV2EditExtraSwitch(),
                    this@NewPhotoPickActivity.comeFrom,
                    3
                )
            } else {
                ToffeePluginUtil.openLocalVideoEditor(
                    this@NewPhotoPickActivity,
                    videoPath,
                    this@NewPhotoPickActivity.goFocus,
                    this@NewPhotoPickActivity.labels,
                    PreferenceManager.getLocalEditSwitch(),
                    PreferenceManager.getLocalEditExtraSwitch()
                )
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        StringBuilder().append("--PhotoPickActivity--onActivityResult--requestCode-->>")
            .append(requestCode)
        StringBuilder().append("--PhotoPickActivity--onActivityResult--resultCode-->>")
            .append(resultCode)
        // Request 3 is handled here: an OK result passes through unchanged as this activity's
        // result and the picker finishes, with non-plugin callers also notified through
        // GetActivityBackData; other results for 3 are ignored. All other codes go to
        // bucketNotifier.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data)
                finish()
                if (!fromPlugin) {
                    GetActivityBackData.sendBackData(Activity.RESULT_OK, data)
                }
                return
            }
            return
        }
        bucketNotifier?.handleActivityResult(requestCode, resultCode, data)
    }


    override fun onBackPressed() {
        val previewFragment =
            supportFragmentManager.findFragmentByTag("PhotoPreViewFragment")

        // A visible preview is closed first and the picker stays open.
        if (previewFragment != null && previewFragment.isAdded() && previewFragment.isVisible()) {
            this.onClose()
        } else {
            // When SelectedPhotoItemsManager reports selected items, the shared selection is
            // cleared and the picker closes. With a back-press limit and an empty selection, a
            // toast keeps the picker open. In other cases publishSelected runs, which returns at
            // once on an empty selection.
            if (SelectedPhotoItemsManager.hasSelectedItems()) {
                selectManager.clear()
            } else if (hasBackPressLimit && selectManager.isEmpty()) {
                ToastUtils.showToast(
                    this@NewPhotoPickActivity,
                    resources.getString(R.string.B)
                )
                return
            } else {
                bucketNotifier?.publishSelected()
            }

            // The manager's listener is detached before the activity closes.
            selectManager.setListener(null)
            super.onBackPressed()
        }
    }

    companion object
}
