/*
 * Shows a bottom-sheet dialog whose body is a Compose editor for an expansion-wall post, with its
 * state kept in an ExpansionWallViewModel. Values packed by newInstance are read back lazily from
 * the arguments. onCreate passes them into the view model and starts listening for save results.
 * The Compose tree redraws from the view model's editData, and picking new tags pushes a rebuilt
 * record back into the view model. The fragment registers itself with DeclareEditDialogManager in
 * onCreate and unregisters under the same key in onDestroy.
 */
package com.bralefen.expansionwall.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bralefen.composeui.hjTheme
import com.bralefen.expansionwall.DeclareEditDialogManager
import com.bralefen.expansionwall.interfaces.RefreshTopLayout
import com.bralefen.expansionwall.viewmodel.ExpansionWallViewModel
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.viewModelArgument
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.launch

class ExpansionWallEditContentFragment : BottomSheetDialogFragment(), HasDefaultViewModelProviderFactory {

    companion object {
        /**
         * Each bundle key written here must match the key its lazy property reads, or that
         * property silently falls back to its default.
         */
        fun newInstance(
            content: String,
            selectId: Int,
            selectType: String,
            exampleList: List<String>,
            tagList: List<String>
        ): ExpansionWallEditContentFragment {
            val args = Bundle().apply {
                putString("key_content", content)
                putInt("key_select_id", selectId)
                putString("key_select_type", selectType)
                putStringArrayList("key_example_list", exampleList as ArrayList<String>)
                putStringArrayList("key_tag_list", tagList as ArrayList<String>)
            }
            return ExpansionWallEditContentFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * The delegate gets its factory from defaultViewModelProviderFactory below, because this class
     * implements HasDefaultViewModelProviderFactory.
     */
    private val viewModel: ExpansionWallViewModel by viewModels()

    /**
     * Each lazy value reads the arguments on first access and is cached after that. It is null
     * when the fragment has no arguments, so callers supply their own fallback ("" or -1).
     */
    private val content by lazy { arguments?.getString("key_content", "") }
    private val selectType by lazy { arguments?.getString("key_select_type", "") }
    private val selectId by lazy { arguments?.getInt("key_select_id", -1) }
    /**
     * A missing key gives a new empty list rather than null.
     */
    private val tagList by lazy { arguments?.getStringArrayList("key_tag_list") ?: arrayListOf<String>() }
    private val exampleList by lazy { arguments?.getStringArrayList("key_example_list") ?: arrayListOf<String>() }

    /**
     * The lookup runs once on first use, and its result is cached even when it is null.
     */
    private val topLayout: RefreshTopLayout? by lazy { findTopLayout() }

    // Looks up the parent fragments first, then falls back to the activity.
    private fun findTopLayout(): RefreshTopLayout? {
        // Ancestors are checked nearest first. If this sheet sits in fragment A inside fragment B,
        // A is tested before B, and the activity is tried only when neither matches.
        var parentFragment = parentFragment
        while (parentFragment != null) {
            if (parentFragment is RefreshTopLayout) {
                return parentFragment
            }
            parentFragment = parentFragment.parentFragment
        }
        return activity as? RefreshTopLayout
    }

    /**
     * Every read of this getter builds a new factory that creates the view model through
     * createViewModel.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(ExpansionWallViewModel::class.java) { createViewModel() }

    private fun createViewModel() = ExpansionWallViewModel(viewModelArgument())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentStr = content ?: ""
        val selectTypeStr = selectType ?: ""
        // This runs on every onCreate, including recreation, so editData is reset to the argument
        // values each time.
        viewModel.updateEditWallData(contentStr, selectTypeStr, selectId ?: -1, tagList, exampleList)

        // A null result is skipped. true refreshes the host, shows a success toast and closes the
        // sheet. false only shows a failure toast, and the sheet stays open.
        lifecycleScope.launch {
            viewModel.saving.collect { savingResult ->
                savingResult ?: return@collect
                if (savingResult) {
                    topLayout?.onRefreshTop()
                    ToastUtils.showToast(requireContext(), "发布成功")
                    dismissAllowingStateLoss()
                } else {
                    ToastUtils.showToast(requireContext(), "发布失败")
                }
            }
        }
        // The fixed key pairs with the removeFragment call in onDestroy.
        DeclareEditDialogManager.addFragment(
            "ExpansionWallEditContentFragment",
            this
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            hjTheme {
                // collectAsState recomposes the editor whenever editData emits. A null editData
                // falls back to empty text, id -1 and empty lists.
                val editData by viewModel.editData.collectAsState()
                val content = editData?.content ?: ""
                val selectId = editData?.selectId ?: -1
                val selectType = editData?.typeString ?: ""
                val exampleList: List<String?> = editData?.exampleList ?: arrayListOf()
                val selectTags = editData?.tagList ?: arrayListOf()
                // onDismiss reopens the type picker with the argument selectId, not the edited
                // one, before this sheet closes itself.
                EditContentDialog(
                    vm = viewModel,
                    msg = content,
                    typeId = selectId,
                    type = selectType,
                    simpleStrings = exampleList.filterNotNull(),
                    tags = selectTags.toMutableList(),
                    onDismiss = {
                        ExpansionWallSelectTypeFragment.newInstance(this@ExpansionWallEditContentFragment.selectId ?: -1)
                            .show(requireFragmentManager(), "ExpansionWallSelectTypeFragment")
                        dismissAllowingStateLoss()
                    },
                    onConfirm = {},
                    onShowExplain = {
                        ExpansionWallExplainTextFragment.newInstance()
                            .show(childFragmentManager, "ExplainTextFragment")
                    },
                    showTagsCenter = {
                        val sel = SetMakingsTagsDialogFragment.newInstance(
                            requireContext(),
                            UserUtilsLite.getUserId()
                        )
                        sel.show(requireFragmentManager(), SetMakingsTagsDialogFragment.tagName())
                        sel.setOnTagsChangeListener(object : onTagsChangeListener {
                            // Only the tags change here. Content, type, id and examples come from
                            // the original arguments, not from the current editData, so any edits
                            // made in the editor are replaced by the argument values.
                            override fun onTagsChanged(tags: List<String>) {
                                val content = this@ExpansionWallEditContentFragment.content ?: ""
                                val selectType = this@ExpansionWallEditContentFragment.selectType ?: ""
                                viewModel.updateEditWallData(
                                    content,
                                    selectType,
                                    this@ExpansionWallEditContentFragment.selectId ?: -1,
                                    tags as MutableList<String>,
                                    this@ExpansionWallEditContentFragment.exampleList
                                )
                            }

                        })
                    }
                )
            }
        }
        return composeView
    }

    override fun onDestroy() {
        super.onDestroy()
        // This uses the same key as the registration in onCreate.
        DeclareEditDialogManager.removeFragment("ExpansionWallEditContentFragment")
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart. ADJUST_RESIZE makes the sheet shrink when the soft
        // keyboard opens instead of being covered by it.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view's parent is the bottom-sheet container. Clearing its colour leaves only the
        // Compose content to draw a background.
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

}
