package com.bralefen.live.prepare.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bralefen.composeui.hjTheme
import com.bralefen.kotlin.fragment.createFragmentViewModelFactory
import com.bralefen.kotlin.fragment.requireAppContext
import com.bralefen.live.prepare.viewmodel.PrepareLiveSettingViewModel
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Utils
import kotlinx.coroutines.launch

class PrepareLiveSettingFragment : BaseBottomFragment(), HasDefaultViewModelProviderFactory {

    private val viewModel by viewModels<PrepareLiveSettingViewModel>()

    /**
     * Because the fragment implements HasDefaultViewModelProviderFactory, viewModels() uses this
     * factory, which builds the view model with the application context.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createFragmentViewModelFactory(PrepareLiveSettingViewModel::class.java) {
            PrepareLiveSettingViewModel(requireAppContext())
        }

    companion object {
        fun newInstance() : PrepareLiveSettingFragment {
            return PrepareLiveSettingFragment();
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Utils.isActivityInvalid(requireActivity())) {
            dismissAllowingStateLoss();
        }
        // The load is tied to the fragment's lifecycle and is cancelled when the fragment is
        // destroyed.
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
            val flow = viewModel.getSettingFlow()
            val liveSetting = flow.collectAsState()

            // Nothing is drawn until the flow emits a non-null setting. The panel stays empty
            // until the load started in onCreate completes.
            if(liveSetting.value == null) {
               return@setContent;
            }

            // The introduce hint shows only while no introduction is set and the entry has never been opened
            var showIntroduceHint = true
            // The flag key is per user: the user id is prefixed to a fixed suffix, so for user id
            // "123" the key is "123PrepareLiveSettingFragment-click". Each account tracks its own
            // first open.
            val param =
                PreferenceCacheManagerLite.getBoolean(UserUtilsLite.getUserId() + "PrepareLiveSettingFragment-click", false)
            val hasIntroduce = !TextUtils.isEmpty(liveSetting.value?.set?.anchorIntroduce?.content)
            if (hasIntroduce) {
                showIntroduceHint = false
            } else if (param) {
                showIntroduceHint = false
            }
            // A missing set or anchorLiveTime gives null here, and the comparison with true below
            // treats that as off.
            val showSwitch = liveSetting.value?.set?.anchorLiveTime?.showSwitch

            hjTheme {
                prepareLiveSettingView(object : ClickViewListener {
                    override fun onCameraClick() {
                        // The next sheet is shown on the parent manager, so it remains after this
                        // panel dismisses itself.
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
                        // Set before opening the introduce sheet so the hint stays hidden on every
                        // later rebuild of this panel for this user.
                        PreferenceCacheManagerLite.putBoolean(UserUtilsLite.getUserId() + "PrepareLiveSettingFragment-click",true)
                        PrepareLiveIntroduceFragment.newInstance().show(
                            parentFragmentManager,
                            "PrepareLiveIntroduceFragment"
                        )
                        dismissAllowingStateLoss()
                    }

                    override fun onCancel() {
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
                    dismissAllowingStateLoss()
                }
            }
        }
        return composeView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }
}
