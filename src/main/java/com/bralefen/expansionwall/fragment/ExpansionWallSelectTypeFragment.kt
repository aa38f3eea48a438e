/*
 * Shows a bottom sheet where the user picks one wall category from a three-column grid of category
 * icons, then opens the content editor for that category. The fragment asks the view model for the
 * wall identified by its arguments in onCreate and renders nothing until the view model's myEntity
 * flow holds a non-null value. SelectTypeDialog keeps the chosen grid position in remembered
 * state, which GridList reads for the marker and setSelectedPosition writes on each tap. The
 * "next" action passes that position back, and the fragment uses it to index the entity's
 * categoryData before showing ExpansionWallEditContentFragment and dismissing itself.
 */
package com.bralefen.expansionwall.fragment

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
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R
import com.bralefen.expansionwall.entity.MyExpansionWallEntity
import com.bralefen.utils.ToastUtils

class ExpansionWallSelectTypeFragment : BottomSheetDialogFragment(), HasDefaultViewModelProviderFactory {

    /**
     * The view model created through this factory receives its dependencies from
     * viewModelDependency applied to this fragment, so viewModels() below builds the view model
     * from it.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory(this, ExpansionWallViewModel::class.java) {
            ExpansionWallViewModel(viewModelDependency(this))
        }

    private val viewModel: ExpansionWallViewModel by viewModels()

    // 拓圈分类id
    private val categoryId: Int? by lazy {
        arguments?.getInt("key_category_id", -1)
    }

    // 拓圈id
    private val wallId: Int? by lazy {
        arguments?.getInt("key_wall_id", -1)
    }

    /**
     * The chooseType request runs in lifecycleScope, so it is cancelled if the fragment is
     * destroyed before it finishes; the fragment is registered under TAG here and unregistered in
     * onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            viewModel.chooseType(wallId ?: -1)
        }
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
                    // Until the view model emits an entity, the composition stays empty, so the
                    // sheet has no content to show yet.
                    if (myEntity == null) return@hjTheme
                    // The lambda's argument is a position in myEntity.categoryData, because the
                    // grid items are built from that list in the same order. The title, id and
                    // examples of the chosen category are all read from that position.
                    SelectTypeDialog(myEntity, categoryId) {
                        ExpansionWallEditContentFragment.newInstance(
                            content = myEntity?.detail?.content ?: "",
                            selectId = myEntity?.categoryData?.get(it)?.categoryId
                                ?: -1,
                            selectType = myEntity?.categoryData?.get(
                                it,
                            )?.categoryTitle ?: "",
                            exampleList = myEntity?.categoryData?.get(
                                it,
                            )?.exampleContents ?: ArrayList(),
                            tagList = myEntity?.tags ?: ArrayList(),
                        ).show(
                            requireFragmentManager(),
                            "ExpansionWallEditContentFragment",
                        )
                        // The editor is shown first on the same fragment manager, and then this
                        // sheet is dismissed even if its state has already been saved.
                        this@ExpansionWallSelectTypeFragment.dismissAllowingStateLoss()
                    }
                }
            }
            // This return leaves onCreateView itself, not just the let block.
            return composeView
        }
    }

    companion object {
        private const val TAG: String = "ExpansionWallSelectTypeFragment"

        /**
         * A wallId of -1 is the value onCreate passes to chooseType when no wall id is given.
         */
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
        (view.parent as View).setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }

}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GridList(items: List<String>, selectedPosition: Int, onSelectPosition: (index: Int) -> Unit) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3), // 每行显示三个
        modifier = Modifier.padding(start = 17.dp, top = 56.dp, end = 17.dp)
    ) {
        items(items.size) { index ->
            val url = items[index]
            Box(
                modifier = Modifier.padding(2.dp).width(110.dp).height(60.dp)
                    .clickable { onPositionClick(index, onSelectPosition)  }
            ) {
                GlideImage(
                    model = url,
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // The marker image is aligned to the top-right corner of the selected cell only.
                // For example, with selectedPosition 1 it appears on the second icon of the first
                // row.
                if (selectedPosition >= 0 && selectedPosition == index) {
                    Image(
                        painter = painterResource(R.drawable.Q3),
                        contentDescription = "",
                        modifier = Modifier.align(alignment = Alignment.TopEnd).size(16.dp))
                }
            }

            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}

private fun onPositionClick(index: Int, onSelectPosition: (Int) -> Unit) {
    onSelectPosition(index)
}

@Composable
fun SelectTypeDialog(entity: MyExpansionWallEntity? = null, showCategoryId: Int? = null, onSelect: (categoryPosition: Int) -> Unit = {}) {
    // 初始选中项：showCategoryId 为空时取 detail 中的分类在列表中的位置
    val selectedPosition = remember {
        var categoryIndex = -1
        entity?.categoryData?.let { categoryData ->
            val category = categoryData.map { it.categoryId }
            // The detail's category is used only when showCategoryId is null. For example, with
            // category ids [3, 7, 9] and an id of 7, the index is 1. An id that is not in the
            // list, or a missing categoryData, leaves the index at -1.
            val mShowCategoryId = showCategoryId ?: entity.detail?.categoryId
            categoryIndex = category.indexOf(mShowCategoryId)
        }
        mutableStateOf(categoryIndex)
    }

    val context = LocalContext.current
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(330.dp)
        .background(Color.White, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
        .border(
            0.dp,
            Color.White,
            shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)
        )) {
        Text(text = "选择你的扩列类型", modifier = Modifier.padding(start = 20.dp, top = 14.dp), color = Color(0xFF222222), fontSize = 16.sp)
        Text(modifier = Modifier.padding(end = 20.dp, top = 14.dp).align(alignment = Alignment.CenterEnd).clickable { onNextClick(selectedPosition, context, onSelect) },
            text = "下一步",
            color = Color(0xFFFF61AF),
            fontSize = 16.sp
        )

        // The icons are mapped from categoryData in the same order, so a grid index is also a
        // categoryData index.
        val entityList = entity?.categoryData?.map { it.categoryIcon } ?: listOf()
        GridList(items = entityList, selectedPosition = selectedPosition.value) { setSelectedPosition(it, selectedPosition = selectedPosition) }
    }
}

/**
 * A position of -1 means no category is chosen. The user then sees a toast and onSelect is not
 * called. Any other position is passed on unchanged.
 */
private fun onNextClick(selectedPosition: MutableState<Int>, context: Context, onSelect: (Int) -> Unit) {
    if (selectedPosition.value == -1) {
        ToastUtils.showToast(context, "请选中一项")
        return
    } else {
        onSelect(selectedPosition.value)
    }
}

/**
 * Writing to the remembered state causes recomposition, so GridList moves the marker to the tapped
 * cell.
 */
private fun setSelectedPosition(it: Int, selectedPosition: MutableState<Int>) {
    selectedPosition.value = it
}
