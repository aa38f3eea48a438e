package com.bralefen.live.newlivecover

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Failure
import com.bralefen.resources.utils.Resource
import com.bralefen.user.ActivityPhotoSourceChoose
import com.bralefen.utils.ToastUtils

/**
 * The live cover screen, which the cover advice after a live (LiveEndCoverGuideDialogFragment)
 * starts. It loads the covers (LiveCoverViewModel, LiveCover.COVER_INFO) into a 3-column grid
 * (LiveCoverAdapter) with the notice's text; a plus tile adds a picture, a cover's action icon opens
 * LiveCoverOperationDialog (replace, delete, save), and changes go back through COVER_SYNC. Old
 * covers, when the answer has some, are offered in OldLiveCoverDialogFragment to move over.
 */
class NewLiveCoverActivity : FragmentActivity(), LiveCoverAdapter.Listener, LiveCoverOperationDialog.Listener,
    OldLiveCoverDialogFragment.OnLiveCoverDialogListener {

    companion object {
        private const val KEY_FROM = "from"
        private const val REQUEST_PHOTO = 1011

        @JvmStatic
        fun start(context: Context, from: String?) {
            val intent = Intent(context, NewLiveCoverActivity::class.java).putExtra(KEY_FROM, from)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: LiveCoverViewModel
    private lateinit var adapter: LiveCoverAdapter
    private var oldDialog: OldLiveCoverDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_live_cover)
        adapter = LiveCoverAdapter(this, isCheckAll = false, isOld = false, isLiveEnd = false,
            itemWidth = Resource.dp2px(100))
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = this@NewLiveCoverActivity.adapter
            layoutManager = GridLayoutManager(context, 3)
            addItemDecoration(GridSpaceDecoration(3, Resource.dp2px(7), Resource.dp2px(7), 0))
            itemAnimator = null
        }
        val notice = findViewById<TextView>(R.id.cover_notice)
        viewModel = ViewModelProviders.of(this).get(LiveCoverViewModel::class.java)
        viewModel.coverListLiveData.observe(this) { pair ->
            adapter.setItems(pair.second)
            adapter.notifyDataSetChanged()
        }
        viewModel.noticeLiveData.observe(this) { notice.text = it?.text }
        viewModel.failureLiveData.observe(this) { failure ->
            val msg = (failure as? Failure.MsgFailure)?.msg
            ToastUtils.showToast(AppEnvLite.getContext(), msg ?: "操作失败，请稍候重试", false)
        }
        viewModel.oldDetailLiveData.observe(this) { old ->
            if (!old.isNullOrEmpty() && oldDialog == null) {
                oldDialog = OldLiveCoverDialogFragment.newInstance(old).also {
                    it.listener = this
                    it.show(supportFragmentManager, "old_live_cover")
                }
            }
        }
        viewModel.loadCoverInfo()
    }

    /** The old covers picked in the dialog were moved over: they are the grid's covers now. */
    override fun onCoversSelected(coverList: List<CoverItem>) {
        oldDialog?.dismissAllowingStateLoss()
        viewModel.setCoverItems(coverList)
    }

    override fun onCoverChosen(id: String?, width: Int, height: Int) {
        if (id == null) return
        viewModel.updateCoverSize(id, width, height)
    }

    /** The plus tile: a new picture is chosen and uploaded in its place. */
    override fun onItemChanged(position: Int, item: CoverItem) {
        choosePhoto(item)
    }

    override fun onItemDeleted(position: Int, item: CoverItem) {
        viewModel.toggleSelect(false, position, item)
    }

    override fun onItemClicked(position: Int, item: CoverItem) {
        LiveCoverOperationDialog(this, item, this).show()
    }

    /** The sheet's first row, 更换封面. */
    override fun onActionFirst(coverItem: CoverItem) {
        choosePhoto(coverItem)
    }

    override fun onActionSecond(coverItem: CoverItem) {
        viewModel.removeCover(coverItem)
    }

    /** The sheet's third row, 保存到相册. */
    override fun onActionThird(coverItem: CoverItem) {
        val url = coverItem.coverImg ?: return
        LiveCoverDownloadHelper.saveImageFileList(this, arrayListOf(url), null)
    }

    private fun choosePhoto(item: CoverItem) {
        viewModel.setPendingCoverItem(item)
        val intent = Intent(this, ActivityPhotoSourceChoose::class.java)
            .putExtra("crop", true).putExtra("aspectX", 1).putExtra("aspectY", 1)
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PHOTO) return
        if (resultCode == RESULT_OK && data != null) {
            viewModel.uploadCover(data.getStringExtra("file"))
        } else {
            viewModel.setPendingCoverItem(null)
        }
    }
}
