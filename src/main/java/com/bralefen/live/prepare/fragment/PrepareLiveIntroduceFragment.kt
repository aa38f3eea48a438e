package com.bralefen.live.prepare.fragment

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bralefen.composeui.hjTheme
import com.bralefen.kotlin.fragment.viewModelArgs
import com.bralefen.kotlin.fragment.viewModelFactory
import com.bralefen.live.prepare.viewmodel.PrepareLiveSettingViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PrepareLiveIntroduceFragment : BaseBottomFragment(),
    HasDefaultViewModelProviderFactory {

    companion object {
        fun newInstance(): PrepareLiveIntroduceFragment {
            return PrepareLiveIntroduceFragment()
        }

        private fun setSettingViewModel(fragment: PrepareLiveIntroduceFragment): PrepareLiveSettingViewModel {
            return PrepareLiveSettingViewModel(fragment.viewModelArgs())
        }
    }

    private val viewModel: PrepareLiveSettingViewModel by viewModels()

    private fun hideKeyboard() {
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(dialog?.window?.decorView?.windowToken, 0)
    }

    /**
     * viewModels() uses this factory, so the view model is built from this fragment's
     * viewModelArgs().
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return viewModelFactory(PrepareLiveSettingViewModel::class.java) { setSettingViewModel(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each job runs in its own child coroutine. The collect never returns, so running it
        // inline would stop the settings load from ever starting.
        lifecycleScope.launch {
            launch {
                viewModel.getSaveResultFlow().collect {
                }
            }
            launch {
                viewModel.getPrepareLiveSetting()
            }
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
                // Recomposes whenever introduceFlow emits new introduce text.
                val autoCreateContentFlow by viewModel.introduceFlow.collectAsState()
                "LiveIntroduceView  autoCreateContentFlow :: $autoCreateContentFlow"
                hjTheme {
                    introduceContent(
                        this@PrepareLiveIntroduceFragment,
                        autoCreateContentFlow
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The token comes from the dialog window; it is null if the dialog is already gone.
        hideKeyboard()
        // Leaves the introduce text empty once this fragment is destroyed.
        viewModel.introduceFlow.update { "" }
    }

    /**
     * Dismissing this sheet reopens the settings sheet, except while the activity is finishing or
     * destroyed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
            PrepareLiveSettingFragment.newInstance().show(
                parentFragmentManager,
                "PrepareLiveSettingFragment"
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

}
