/*
 * Presents a bottom sheet where the tags of one category (character, talent or dressing) are
 * chosen from offered options and saved. The category string arrives through the fragment
 * arguments. onCreateView maps it to a title, the option list and the already chosen tags, reads
 * both lists from the view model's setting flow, and hands everything to a Compose view.
 * Confirming calls saveTags on the view model. The save-result flow, collected since onCreate,
 * dismisses the sheet when it emits true.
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
import com.bralefen.kotlin.fragment.viewModelArgs
import com.bralefen.kotlin.fragment.viewModelFactory
import com.bralefen.live.prepare.viewmodel.PrepareLiveSettingViewModel
import kotlinx.coroutines.launch

class PrepareLiveSkillFragment : BaseBottomFragment(), HasDefaultViewModelProviderFactory {

    companion object {
        /**
         * The tag type is stored under key_category_type, the same key categoryType reads, so the
         * two must change together. Only "character_tag", "talent_tag" and "dressing_tag" produce
         * content.
         */
        fun newInstance(tagType: String): PrepareLiveSkillFragment {
            return PrepareLiveSkillFragment().apply {
                arguments = Bundle().apply {
                    putString("key_category_type", tagType)
                }
            }
        }
    }

    /**
     * This is read lazily, on first use rather than at construction. It is null when the fragment
     * was created without newInstance, which leaves the sheet with an empty title and no items.
     */
    private val categoryType: String? by lazy { arguments?.getString("key_category_type") }

    private val viewModel: PrepareLiveSettingViewModel by viewModels()

    /**
     * viewModels() picks up this factory because the fragment implements
     * HasDefaultViewModelProviderFactory, so the view model is constructed with viewModelArgs().
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory(PrepareLiveSettingViewModel::class.java) {
            PrepareLiveSettingViewModel(viewModelArgs())
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // collect suspends for as long as the flow keeps emitting. Loading the settings in a
        // sibling child coroutine therefore keeps the load from waiting behind that collection.
        lifecycleScope.launch {
            launch {
                viewModel.getSaveResultFlow().collect {
                    // A false result leaves the sheet open.
                    if(it) {
                        dismissAllowingStateLoss()
                    }
                }
            }

            launch {
                viewModel.getPrepareLiveSetting()
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view is already attached to its container here. Making that container transparent
        // leaves only the Compose content's own background visible.
        val parentView = view.parent as View
        parentView.setBackgroundColor(Color.TRANSPARENT)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                // collectAsState triggers recomposition on every emission, so the title, option
                // list and selected tags are rebuilt from the latest settings.
                val preparedSetting by viewModel.settingFlow.collectAsState()
                val settingList = when (categoryType) {
                    "character_tag" -> preparedSetting?.base?.like?.character
                    "talent_tag" -> preparedSetting?.base?.like?.talent
                    "dressing_tag" -> preparedSetting?.base?.like?.dressing
                    else -> null
                }

                // Known categories fall back to an empty list when the setting or any link in the
                // chain is null, while unknown categories give null. Both cases become empty when
                // passed to the view.
                val selectedList: List<String>? = when (categoryType) {
                    "character_tag" -> preparedSetting?.set?.anchorTag?.characterTag ?: emptyList()
                    "talent_tag" -> preparedSetting?.set?.anchorTag?.talentTag ?: emptyList()
                    "dressing_tag" -> preparedSetting?.set?.anchorTag?.dressingTag ?: emptyList()
                    else -> null
                }

                val title = when (categoryType) {
                    "character_tag" -> "性格类型"
                    "talent_tag" -> "才艺类型"
                    "dressing_tag" -> "服装类型"
                    else -> ""
                }

                hjTheme {
                    PrePareLiveSkillView(
                        title = title,
                        baseItems = settingList ?: emptyList(),
                        initialTags = selectedList ?: emptyList(),
                        onBack = {
                            dismissAllowingStateLoss()
                        },
                        onConfirm = { selectedTagList ->
                            viewModel.saveTags(requireContext(), selectedTagList, categoryType ?: "")
                        }
                    )
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal, whether from a successful save or from onSubmit, reopens the settings
        // sheet. It is skipped when the activity is finishing or destroyed, where showing a new
        // fragment is pointless, and waits for the activity to start again when it is stopped.
        val activity = requireActivity()
        if(!activity.isFinishing && !activity.isDestroyed) {
            PrepareLiveSettingFragment.showWhenStarted(activity, parentFragmentManager)
        }
    }
}
