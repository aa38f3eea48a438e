/*
 * Shows the anchor live-time picker in a dialog backed by PrepareLiveSettingViewModel, which the
 * fragment builds itself through its default factory. On create it starts loading the settings and
 * watches the save result, dismissing once a save succeeds. The Compose view reads anchorLiveTime
 * from settingFlow, and onDismiss then reopens the settings sheet unless the activity is going
 * away.
 */
package com.bralefen.live.prepare.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bralefen.composeui.hjTheme
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.live.prepare.composeui.PrePareLiveTimeView
import com.bralefen.live.prepare.viewmodel.PrepareLiveSettingViewModel
import kotlinx.coroutines.launch

// 主播直播时间选择
class PrepareLiveTimeFragment : BaseBottomFragment(), HasDefaultViewModelProviderFactory {

    /**
     * viewModels() gets no factory argument, so it uses the defaultViewModelProviderFactory
     * override below.
     */
    private val viewModel: PrepareLiveSettingViewModel by viewModels()

    companion object {
        fun newInstance(): PrepareLiveTimeFragment = PrepareLiveTimeFragment()
    }

    /**
     * A new factory is built on each read, but the store keeps one view model per fragment, so the
     * lambda runs only when none exists yet.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(PrepareLiveSettingViewModel::class.java) {
            PrepareLiveSettingViewModel(requireApplication())
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Loading runs in its own child coroutine because the collect below does not return;
            // both are cancelled when the lifecycle is destroyed.
            launch {
                viewModel.getPrepareLiveSetting()
            }
            launch {
                viewModel.getSaveResultFlow().collect {
                    // A false result leaves the picker open; dismissing with state loss still
                    // works after the state is saved.
                    if (it) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Dismissing always reopens the settings sheet, but not when the activity is finishing or
        // destroyed; a stopped activity gets it when it starts again.
        val activity = requireActivity()
        if (!activity.isFinishing && !activity.isDestroyed) {
            PrepareLiveSettingFragment.showWhenStarted(activity, parentFragmentManager)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return ComposeView(requireContext()).apply {
            setContent {
                hjTheme {
                    // Until the settings load, the value is null, so infoState is null too.
                    val liveSetting by viewModel.settingFlow.collectAsState()
                    val infoState = liveSetting?.set?.anchorLiveTime
                    PrePareLiveTimeView(viewModel, infoState) {
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the container's background so only the Compose content is drawn.
        val parent = view.parent as View
        parent.setBackgroundColor(Color.TRANSPARENT)
    }
}
