/*
 * Shows a list of watch items in a full-screen FrameLayout built in code and hosting a
 * WatchListFragment. The static start method picks a load-more loader from the type of the request
 * params, packs it with the items into the intent and launches the activity. onCreate reads those
 * args back, gives the root a container id and adds the fragment only on first creation. The
 * container id is saved and restored so a recreated fragment finds its container again. The
 * activity finishes when the fragment reports an empty list.
 */
package com.bralefen.detail.watch.dynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat

import com.engine.logfile.LogManager
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.WatchListArgs
import com.bralefen.detail.watch.WatchListFragment
import com.bralefen.detail.watch.load.DynamicCollectionLoadMore
import com.bralefen.detail.watch.load.FocusDynamicLoadMore
import com.bralefen.detail.watch.load.MyDynamicLoadMore
import com.bralefen.detail.watch.load.WorkFeedLoadMore
import com.bralefen.home.channels.hot.BaseRequestParams
import com.bralefen.home.channels.hot.DynamicCollectionFeedParams
import com.bralefen.home.channels.hot.DynamicFeedParams
import com.bralefen.home.channels.hot.MyDynamicFeedParams
import com.bralefen.home.channels.hot.WorkFeedParams
import com.bralefen.snackbar.SnackBarBaseFragmentActivity

@StabilityInferred(parameters = 0)
class NewDynamicDetailActivity : BaseFragmentActivity(), WatchListFragment.Listener {
    private val logTag = "DynamicDetailActivity"

    // Id of the root container that hosts the watch list fragment
    private var savedContainerId: Int = View.NO_ID
    /**
     * Lazy, so the value is fixed at its first read; that read must come after onCreate assigns
     * savedContainerId, otherwise a new id is generated and the restored id is ignored.
     */
    val containerId: Int by lazy {
        if (savedContainerId != View.NO_ID) savedContainerId else generateContainerId()
    }
    /**
     * Empty until onCreate copies the tag from the intent args.
     */
    private var watchTag: String = ""

    companion object {
        @JvmOverloads
        fun start(
            context: Context,
            tag: String,
            from: String?,
            liveWatches: List<WatchItem>,
            position: Int,
            dynamicParams: BaseRequestParams? = null
        ) {
            val intent = Intent(context, NewDynamicDetailActivity::class.java)
            // Each params subtype gets its own loader, for example WorkFeedParams becomes
            // WorkFeedLoadMore; null or any other type passes a null loader into the args.
            val loadMore = when (dynamicParams) {
                is DynamicFeedParams -> FocusDynamicLoadMore(dynamicParams)
                is DynamicCollectionFeedParams -> DynamicCollectionLoadMore(dynamicParams)
                is WorkFeedParams -> WorkFeedLoadMore(dynamicParams)
                is MyDynamicFeedParams -> MyDynamicLoadMore(dynamicParams)
                else -> null
            }
            // A null from is stored as an empty string inside the args, while the separate
            // key_from extra below keeps the raw nullable value.
            intent.putExtra(
                "key_watch_args",
                WatchListFragment.buildArgs(
                    tag,
                    position,
                    liveWatches,
                    loadMore,
                    from ?: ""
                )
            )
            intent.putExtra("key_from", from)
            context.startActivity(intent)
        }

        private fun generateContainerId(): Int {
            return ViewCompat.generateViewId()
        }
    }

    override fun getImmerseConfig(): SnackBarBaseFragmentActivity.ImmerseConfig {
        return SnackBarBaseFragmentActivity.ImmerseConfig.CUSTOM_IMMERSE
    }

    override fun isImmerseEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogManager.getInstance().log(logTag, "onCreate")
        // Keeps the screen on for as long as this window is shown.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val rootLayout = FrameLayout(this)
        rootLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The fragment is attached by this id, so the root must carry it; the id is kept across
        // recreation through the saved state.
        savedContainerId = savedInstanceState?.getInt("key_container_id", View.NO_ID) ?: View.NO_ID
        rootLayout.id = containerId
        setContentView(rootLayout)
        // The activity must be launched through start so that this extra is present.
        val args = intent.getParcelableExtra<WatchListArgs>("key_watch_args")!!
        watchTag = args.tag
        // After recreation the FragmentManager restores the existing fragment into the same
        // container id, so adding another here would show two lists; commitNow attaches it before
        // onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(containerId, WatchListFragment.newInstance(args, from = "unknown"))
                .commitNow()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in the next onCreate so the root layout gets the same id.
        outState.putInt("key_container_id", containerId)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogManager.getInstance().log(logTag, "onNewIntent")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun getPageTag(): String? {
        return ""
    }

    override fun isRefreshable(): Boolean {
        return false
    }

    /**
     * Closes the screen once the last item is gone; a false value leaves it open.
     */
    override fun onListEmptied(isEmpty: Boolean) {
        if (isEmpty) {
            finish()
        }
    }

    /**
     * Page selection, item removal and name changes are accepted but ignored here.
     */
    override fun onPageSelected(position: Int) {
    }

    override fun onItemRemoved(position: Int) {
    }

    override fun onNameChanged(name: String) {
    }
}
