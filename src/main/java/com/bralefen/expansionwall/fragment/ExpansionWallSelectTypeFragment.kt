package com.bralefen.expansionwall.fragment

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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bralefen.composeui.hjTheme
import com.bralefen.expansionwall.DeclareEditDialogManager
import com.bralefen.expansionwall.viewmodel.ExpansionWallViewModel
import com.bralefen.kotlin.fragment.viewModelDependency
import com.bralefen.kotlin.fragment.viewModelFactory
import kotlinx.coroutines.launch

class ExpansionWallSelectTypeFragment : BottomSheetDialogFragment(), HasDefaultViewModelProviderFactory {

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        // viewModels() with no factory argument uses this default factory, so this is where the
        // view model gets its dependencies.
        return viewModelFactory(this, ExpansionWallViewModel::class.java) {
            ExpansionWallViewModel(viewModelDependency(this))
        }
    }

    private val viewModel: ExpansionWallViewModel by viewModels()

    // 拓圈分类id
    private val categoryId: Int? by lazy {
        // -1 is returned only when the arguments lack the key; null only when there are no
        // arguments at all. newInstance always sets both keys.
        arguments?.getInt("key_category_id", -1)
    }

    // 拓圈id
    private val wallId: Int? by lazy {
        arguments?.getInt("key_wall_id", -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Runs in lifecycleScope, so it is cancelled when the fragment is destroyed. Missing
            // arguments fall back to -1, as newInstance does by default.
            viewModel.chooseType(wallId ?: -1)
        }
        // Registered under the fixed TAG and removed again in onDestroy.
        DeclareEditDialogManager.addFragment(TAG, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return requireContext().let { v ->
            val composeView = ComposeView(v)
            composeView.setContent {
                hjTheme {
                    val myEntity by viewModel.myEntity.collectAsState()
                    // Nothing is drawn until myEntity has a value. collectAsState recomposes when
                    // it emits.
                    if (myEntity == null) return@hjTheme
                    myEntity.selectTypeDialog(categoryId) {
                        // it indexes categoryData. A missing entry falls back to -1, an empty
                        // title and an empty example list.
                        ExpansionWallEditContentFragment.newInstance(
                            declaretion = myEntity?.detail?.content ?: "",
                            categoryId = myEntity?.categoryData?.get(it)?.categoryId
                                ?: -1,
                            categoryTitle = myEntity?.categoryData?.get(
                                it,
                            )?.categoryTitle ?: "",
                            example = myEntity?.categoryData?.get(
                                it,
                            )?.exampleContents ?: ArrayList(),
                            tags = myEntity?.tags ?: ArrayList(),
                        ).show(
                            requireFragmentManager(),
                            "ExpansionWallEditContentFragment",
                        )
                        // Allows state loss so dismissing after a saved state does not throw.
                        this@ExpansionWallSelectTypeFragment.dismissAllowingStateLoss()
                    }
                }
            }
            return composeView
        }
    }

    companion object {
        private const val TAG: String = "ExpansionWallSelectTypeFragment"

        fun newInstance(categoryId: Int, wallId: Int = -1): ExpansionWallSelectTypeFragment {
            val fragment = ExpansionWallSelectTypeFragment()
            val args = Bundle()
            args.putInt("key_category_id", categoryId)
            args.putInt("key_wall_id", wallId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DeclareEditDialogManager.removeFragment(TAG)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

}
