/*
 * Shows a Compose drawer screen inside a fragment, sized to a pixel width passed in its arguments
 * and pinned to the end edge. An activity-scoped view model is loaded in onCreate, and the
 * composed DrawerScreen collects its uiState and renders it. Clicks are reported to
 * FinderEventsManager first and then turned into navigation through runCloseDrawerThenJump. That
 * method starts the target at once and closes the drawer 500 ms later, using a DrawerControl found
 * by walking up the fragment tree to the activity. Each recent item shows either a circular Glide
 * avatar or an inflated LivePowerRoundedView when it has a live id.
 */
package com.bralefen.main.drawer

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.composeui.main.drawer.DrawerRecentBean
import com.bralefen.composeui.main.drawer.DrawerScreen
import com.bralefen.composeui.primary
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.profile.watchhistory.MyWatchHistoryActivity
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils
import com.bralefen.views.LivePowerRoundedView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainDrawerFragment : BaseFragment() {
    companion object {
        /**
         * Stores the width under "key_content_width", the key contentWidth reads back; a width of
         * zero or less later means full width.
         */
        fun newInstance(width: Int): MainDrawerFragment {
            val args = Bundle()
            args.putInt("key_content_width", width)
            return MainDrawerFragment().apply { arguments = args }
        }
    }

    /**
     * requireArguments throws on first access if no arguments bundle was set, so instances are
     * expected to come from newInstance.
     */
    val fragmentArguments: Bundle by lazy {
        requireArguments()
    }

    /**
     * A missing key gives -1, which onCreateView treats the same as any non-positive width.
     */
    val contentWidth: Int by lazy {
        fragmentArguments.getInt("key_content_width", -1)
    }

    /**
     * Scoped to the activity, so the same instance outlives this fragment's recreation and is
     * shared with other fragments of that activity.
     */
    private val mainViewModel by activityViewModels<MainDrawerViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, so a recreated fragment calls load again on the same
        // activity-scoped view model.
        mainViewModel.load()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext()).apply {
            // Example: contentWidth 720 gives a 720 px wide view, while -1 or 0 gives
            // MATCH_PARENT; the height always fills the parent.
            layoutParams = FrameLayout.LayoutParams(
                if (contentWidth > 0) contentWidth else ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // End gravity keeps a narrower drawer against the end edge of a FrameLayout
                // parent.
                gravity = Gravity.END
            }
        }

        composeView.setContent {
            // Collecting as state makes DrawerScreen recompose each time the view model emits a
            // new uiState.
            val uiState by mainViewModel.uiState.collectAsState()
            DrawerScreen(
                drawerUserInfo = uiState.userInfo,
                banners = uiState.banners,
                activitySection = uiState.activities,
                recentWatch = uiState.recentWatch,
                functionSection = uiState.functions,
                recentSlot = this@MainDrawerFragment.getRecentFunction(),
                modifier = Modifier,
                onUserClick = {
                    FinderEventsManager.reportUserInfoClick("用户头像")
                    runCloseDrawerThenJump {
                        // Opens the signed-in user's own profile, with "MainDrawer" as the source
                        // argument.
                        PersonalActivity.start(requireContext(), UserUtilsLite.getUid(), "MainDrawer", 0)
                    }
                },
                onBannerClick = {
                    FinderEventsManager.reportBannerClick("负一屏", null)
                    this@MainDrawerFragment.handleSchema(it.schema)
                },
                onActivityItemClick = {
                    FinderEventsManager.reportActivityClick(it.title)
                    this@MainDrawerFragment.handleSchema(it.schema)
                },
                onSecondaryClick = {

                },
                onRecentListChange = {
                    this@MainDrawerFragment.submitRecentList(it)
                },
                onRecentClick = {
                    runCloseDrawerThenJump {
                        // Unlike the other click handlers, this one sends no analytics report
                        // before opening watch history.
                        val intent = Intent(requireContext(), MyWatchHistoryActivity::class.java)
                        requireContext().startActivity(intent)
                    }
                },
                onCommonFunctionClick = {
                    FinderEventsManager.reportCommonFunctionClick(it.name)
                    this@MainDrawerFragment.handleSchema(it.schema)
                }
            )
        }
        return composeView
    }

    /**
     * Resolved lazily once and then cached, even when the result is null. If neither a parent
     * fragment nor the activity implements DrawerController, it stays null and close() is skipped.
     */
    private val drawerControl: DrawerControl? by lazy {
        var current: Fragment? = parentFragment
        while(current != null && current !is DrawerController) {
            current = current.parentFragment
        }
        val controller = current as? DrawerController ?: (activity as? DrawerController)
        controller?.control
    }

    fun runCloseDrawerThenJump(jump: () -> Unit) {
        // The jump runs right away; the drawer closes after a short delay.
        lifecycleScope.launch {
            // Because the coroutine runs in lifecycleScope, the pending close is cancelled if the
            // fragment is destroyed before the 500 ms pass.
            delay(500)
            drawerControl?.close()
        }
        // The jump runs synchronously in the caller, before the delayed close can fire.
        jump.invoke()
    }

    /**
     * Returns the slot lambda that DrawerScreen calls for each recent item with its index; the
     * opt-in is needed for Glide's Compose API.
     */
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    private fun getRecentFunction(): @Composable (RowScope.(Int, DrawerRecentBean) -> Unit) = {
        i, item ->
        // Binds the live view's avatar only once per item.
        var hasLoaded = remember(item) { false }
        Column(
            modifier = Modifier
                .width(66.dp)
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(modifier = Modifier
                .size(55.dp)
                .clickable {
                    // Tapping the 55 dp box hands the item's index and data to onRecentItemClick
                    // inside the close-then-jump sequence.
                    this@MainDrawerFragment.runCloseDrawerThenJump {
                        this@MainDrawerFragment.onRecentItemClick(i, item)
                    }
                }
            ) {
                // A null or empty liveId shows a static 38 dp cropped circular avatar; any other
                // value shows the live view.
                if (item.liveId.isNullOrEmpty()) {
                    GlideImage(
                        model = item.avtar,
                        contentDescription = "",
                        modifier = Modifier
                            .size(38.dp)
                            .align(Alignment.Center)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // The factory creates and starts the live view once for this node, while
                    // update runs again on later recompositions.
                    AndroidView(
                        modifier = Modifier
                            .fillMaxWidth(),
                        factory = {
                            this@MainDrawerFragment.newLivePowerView().apply {
                                setPlaying(true)
                            }
                        },
                        update = { view ->
                            if (!hasLoaded) {
                                view.setData(null, item.avtar)
                                hasLoaded = true
                            }
                        }
                    )
                }
            }
            // Long names are cut to a single line with an ellipsis.
            Text(
                modifier = Modifier
                    .padding(top = 4.dp),
                text = item.name,
                fontSize = 11.sp,
                color = primary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    /**
     * Reports one show event per item with its position; for three items this gives indices 0, 1
     * and 2. Each call from onRecentListChange reports the whole list again.
     */
    private fun submitRecentList(items: List<DrawerRecentBean>) {
        items.forEachIndexed { index, it ->
            FinderEventsManager.reportRecentShow(index, it.uid)
        }
    }

    private fun newLivePowerView(): LivePowerRoundedView {
        // Inflating with a null root skips the layout params of the XML root. The cast throws if
        // the layout's root is not a LivePowerRoundedView.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_live_power_rounded_view, null)
        return view as LivePowerRoundedView
    }

    private fun onRecentItemClick(index: Int, bean: DrawerRecentBean) {
        val liveId = bean.liveId
        // The click is reported before branching, so both the live path and the profile path are
        // counted.
        FinderEventsManager.reportRecentClick(index, bean.uid)
        // A non-empty liveId opens ActivityJumpCenter with the id under "playtid"; otherwise the
        // item owner's profile opens with an empty source.
        if(!liveId.isNullOrEmpty()) {
            val intent = Intent(requireContext(), ActivityJumpCenter::class.java)
            intent.putExtra("playtid", liveId)
            requireContext().startActivity(intent)
        } else {
            PersonalActivity.start(requireContext(), bean.uid, "", 0)
        }
    }

    private fun handleSchema(schema: String) {
        // An empty schema leaves the drawer open and starts no jump, though the caller has already
        // sent its analytics event.
        if (schema.isEmpty()) {
            return
        }
        this@MainDrawerFragment.runCloseDrawerThenJump {
            this@MainDrawerFragment.openH5Schema(schema)
        }
    }

     fun openH5Schema(schema: String) {
        // Builds an in-app H5 jump for the schema and opens it with the fragment's current
        // context.
        JumpUtils.H5Inner.create(schema).open(context)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Adds nothing beyond the base class behaviour; all UI is already set up in onCreateView.
        super.onViewCreated(view, savedInstanceState)
    }
}
