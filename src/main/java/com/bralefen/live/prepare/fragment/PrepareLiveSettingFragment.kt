/*
 * Shows a bottom sheet of live-stream settings, drawn with Compose and driven by the view model's
 * settingFlow. The fragment asks the view model to load the settings in onCreate, and the
 * composable draws nothing until the flow holds a non-null value. The row composables only report
 * taps through ClickViewListener. The fragment answers each tap by opening another sheet on
 * parentFragmentManager and dismissing itself. A per-user boolean preference is written by
 * onSettingClick and read by the hint check, so the introduction badge disappears once that row
 * has been opened.
 */
package com.bralefen.live.prepare.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import com.bralefen.R
import com.bralefen.composeui.hjTheme
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.live.prepare.viewmodel.PrepareLiveSettingViewModel
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Utils
import kotlinx.coroutines.launch

class PrepareLiveSettingFragment : BaseBottomFragment(), HasDefaultViewModelProviderFactory {

    /**
     * viewModels() is given no factory here, so it uses defaultViewModelProviderFactory below,
     * which builds the view model with the Application.
     */
    private val viewModel by viewModels<PrepareLiveSettingViewModel>()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(PrepareLiveSettingViewModel::class.java) {
            PrepareLiveSettingViewModel(requireApplication())
        }

    companion object {
        fun newInstance() : PrepareLiveSettingFragment {
            return PrepareLiveSettingFragment();
        }

        /** Shows a new sheet once the activity is started; a destroyed activity drops it. */
        fun showWhenStarted(activity: FragmentActivity, manager: FragmentManager) {
            // This runs in the activity's lifecycleScope because the sheet does not exist yet, and
            // withStarted holds show() back until the activity is at least STARTED.
            activity.lifecycleScope.launch {
                activity.withStarted {
                    newInstance().show(manager, "PrepareLiveSettingFragment")
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dismissing does not end onCreate, so the load below is still launched.
        if (Utils.isActivityInvalid(requireActivity())) {
            dismissAllowingStateLoss();
        }
        // The load runs in the fragment's lifecycleScope, so it is cancelled with the fragment;
        // the UI sees its result only through settingFlow.
        lifecycleScope.launch {
            viewModel.getPrepareLiveSetting()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            val flow = viewModel.settingFlow
            // collectAsState recomposes this content on each new flow value.
            val liveSetting = flow.collectAsState()

            // While the settings are null the sheet has no content at all, including no close
            // button.
            if(liveSetting.value == null) {
               return@setContent;
            }

            // The introduce hint shows only while no introduction is set and the entry has never been opened
            var showIntroduceHint = true
            // The key is prefixed with the user id, so each account on the device keeps its own
            // "opened" flag, defaulting to false.
            val param =
                PreferenceCacheManagerLite.getBoolean(UserUtilsLite.getUserId() + "PrepareLiveSettingFragment-click", false)
            // TextUtils.isEmpty treats null and "" alike, so a missing set, a missing
            // anchorIntroduce or empty content all count as no introduction.
            val hasIntroduce = !TextUtils.isEmpty(liveSetting.value?.set?.anchorIntroduce?.content)
            // For example, with no introduction and the flag still false, both branches are
            // skipped and the hint stays true; either condition alone turns it off.
            if (hasIntroduce) {
                showIntroduceHint = false
            } else if (param) {
                showIntroduceHint = false
            }
            // This is a nullable Boolean when set or anchorLiveTime is absent.
            val showSwitch = liveSetting.value?.set?.anchorLiveTime?.showSwitch

            hjTheme {
                // Each handler shows the next sheet through parentFragmentManager before
                // dismissing, so the manager is read while this fragment is still attached.
                PrePareLiveSettingView(object : ClickViewListener {
                    override fun onCameraClick() {
                        // The talent row is wired to onCameraClick and opens the skill sheet with
                        // the "talent_tag" key.
                        PrepareLiveSkillFragment.newInstance("talent_tag")
                            .show(
                                parentFragmentManager,
                                "PrepareLiveSkillFragment"
                            )
                        dismissAllowingStateLoss()
                    }

                    override fun onBeautyClick() {
                        PrepareLiveSkillFragment.newInstance("dressing_tag")
                            .show(
                                parentFragmentManager,
                                "PrepareLiveSkillFragment"
                            )
                        dismissAllowingStateLoss()
                    }

                    override fun onMusicClick() {
                        PrepareLiveTimeFragment.newInstance().show(
                            parentFragmentManager,
                            "PrepareLiveTimeFragment"
                        )
                        dismissAllowingStateLoss()
                    }

                    override fun onSettingClick() {
                        // The flag is stored before the introduction sheet opens, so the next time
                        // this sheet is built the badge is already gone.
                        PreferenceCacheManagerLite.putBoolean(UserUtilsLite.getUserId() + "PrepareLiveSettingFragment-click",true)
                        PrepareLiveIntroduceFragment.newInstance().show(
                            parentFragmentManager,
                            "PrepareLiveIntroduceFragment"
                        )
                        dismissAllowingStateLoss()
                    }

                    override fun onCancel() {
                        // The personality row is wired to onCancel and opens the skill sheet with
                        // "character_tag".
                        PrepareLiveSkillFragment.newInstance("character_tag")
                            .show(
                                parentFragmentManager,
                                "PrepareLiveSkillFragment"
                            )
                        dismissAllowingStateLoss()
                    }
                }, showIntroduceHint, hasIntroduce,
                    showSwitch == true
                    ) {
                    // The trailing lambda is the close icon's action.
                    dismissAllowingStateLoss()
                }
            }
        }
        return composeView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }
}

/**
 * The composable lays out a fixed 426 dp panel: a title, a close icon at the top left and five 50
 * dp rows starting 40 dp down. The rows use 290 dp, so the bottom stays blank.
 */
@Composable
fun PrePareLiveSettingView(
    listener: ClickViewListener,
    introBadge: Boolean,
    hasSetting: Boolean, previewEnabled: Boolean = false,
    function: (() -> Unit)? = {},
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(426.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
            .border(
                width = 0.dp,
                color = Color.White,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
    ) {
        Text(
            text = "直播设置",
            modifier = Modifier.padding(top = 14.dp).align(Alignment.TopCenter),
            color = Color(0xFF222222),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        val icon = painterResource(R.drawable.m3)
        Image(
            icon, "", modifier = Modifier
                .padding(start = 10.dp, top = 12.dp)
                .then(
                    Modifier.clickable(onClick = { function?.invoke() })
                )
        )
        Column(
            modifier = Modifier.padding(top = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The introduction row reads "add" when no introduction exists and "edit" otherwise.
            val action = if (!hasSetting) "去添加" else "去修改"
            ItemView(
                title = "直播介绍",
                action = action,
                showBadge = introBadge
            ) {
                listener.onSettingClick()
            }
            // The preview row shows "enabled" or "set" from previewEnabled.
            ItemView("直播预告", if (previewEnabled) "已开启" else "设置") {
                listener.onMusicClick()
            }
            ItemView("才艺类型", "去修改") {
                listener.onCameraClick()
            }
            ItemView("服装类型", "去修改") {
                listener.onBeautyClick()
            }
            ItemView("性格类型", "去修改") {
                listener.onCancel()
            }
        }
    }
}

/**
 * The composable draws one settings row: a title at the start, an action label and an arrow icon
 * at the end, and an optional red dot.
 */
@Composable
fun ItemView(
    title: String, action: String,
    showBadge: Boolean = false,
    clickAction: (() -> Unit)
) {
    Box(
        modifier = Modifier
            .padding(start = 20.dp, end = 15.dp)
            .height(50.dp)
            .fillMaxWidth()
    ) {
        Text(
            text = title,
            modifier = Modifier.align(alignment = Alignment.CenterStart),
            color = Color(0xFF222222), fontSize = 14.sp
        )
        // Only the action text is clickable, not the whole row. Its 14 dp end padding keeps it
        // clear of the 14 dp arrow icon.
        Text(
            text = action,
            modifier = Modifier
                .align(alignment = Alignment.CenterEnd)
                .padding(end = 14.dp)
                .clickable(onClick = { clickAction.invoke() }),
            color = Color(0xFF888888), fontSize = 14.sp
        )
        val icon = painterResource(R.drawable.n3)
        Image(
            icon, "", modifier = Modifier
                .size(14.dp)
                .align(alignment = Alignment.CenterEnd)
        )
        if (showBadge) {
            // Padding is applied before size, giving an 18 × 18 dp slot with the 6 dp dot in its
            // top-left corner. Centred at the end, the dot sits 12 dp in from the right edge,
            // overlapping the arrow's left edge, with its centre 6 dp above the row's middle.
            Box(
                modifier = Modifier
                    .padding(end = 12.dp, bottom = 12.dp)
                    .align(alignment = Alignment.CenterEnd)
                    .background(color = Color(0xFFFF0000), shape = RoundedCornerShape(10.dp))
                    .size(6.dp)
            )
        }
    }
}
