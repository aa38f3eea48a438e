/*
 * Shows a bottom sheet where the host edits the live room's introduction, drawn with Compose
 * inside a dialog fragment. The fragment provides its own view model factory, so `viewModels()`
 * builds `PrepareLiveSettingViewModel` from the fragment's `viewModelArgs()`. `onCreate` starts
 * loading the settings and collecting save results. The view then renders `LiveIntroduceView` with
 * the latest generated introduction from the view model. The composable keeps the edited text in
 * local state, caps it at 40 characters, fills in generated text on request and submits through
 * `saveIntroduce`.
 */
package com.bralefen.live.prepare.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.widget.AddText
import com.bralefen.composeui.widget.EditText
import com.bralefen.kotlin.fragment.viewModelArgs
import com.bralefen.kotlin.fragment.viewModelFactory
import com.bralefen.live.prepare.composeui.ButtonView
import com.bralefen.live.prepare.viewmodel.PrepareLiveSettingViewModel
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PrepareLiveIntroduceFragment : BaseBottomFragment(),
    HasDefaultViewModelProviderFactory {

    companion object {
        fun newInstance(): PrepareLiveIntroduceFragment {
            return PrepareLiveIntroduceFragment()
        }

        /**
         * Called only from the factory below, so it runs only when the view model store has no
         * instance yet.
         */
        private fun setSettingViewModel(fragment: PrepareLiveIntroduceFragment): PrepareLiveSettingViewModel {
            return PrepareLiveSettingViewModel(fragment.viewModelArgs())
        }
    }

    /**
     * Because the fragment implements `HasDefaultViewModelProviderFactory`, this delegate uses
     * `defaultViewModelProviderFactory` and gets its instance from `setSettingViewModel`.
     */
    private val viewModel: PrepareLiveSettingViewModel by viewModels()

    /**
     * The token comes from the dialog's window; with no dialog or window, a null token is passed.
     */
    private fun hideKeyboard() {
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(dialog?.window?.decorView?.windowToken, 0)
    }

    /**
     * The getter builds a new factory on each access, but the factory is only asked to create the
     * view model when none is stored.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory(PrepareLiveSettingViewModel::class.java) { setSettingViewModel(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Two child coroutines are used because `collect` suspends until `lifecycleScope` is
        // cancelled, which would otherwise keep the settings load from ever starting.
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
        // The returned view is this `ComposeView`; the base class result is not used.
        return ComposeView(requireContext()).apply {
            setContent {
                // `collectAsState` recomposes the content on each new value of the introduction
                // flow and passes it down as `autoCreateContent`.
                val autoCreateContentFlow by viewModel.getIntroduceFlow().collectAsState()
                "LiveIntroduceView  autoCreateContentFlow :: $autoCreateContentFlow"
                hjTheme {
                    LiveIntroduceView(
                        viewModel,
                        autoCreateContentFlow
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard()
        // Resets the generated introduction to empty when the fragment is destroyed.
        viewModel.getIntroduceFlow().update { "" }
    }

    /**
     * Dismissing this sheet reopens the settings sheet, except while the activity is finishing or
     * destroyed; a stopped activity gets it when it starts again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = requireActivity()
        if (!activity.isFinishing && !activity.isDestroyed) {
            PrepareLiveSettingFragment.showWhenStarted(activity, parentFragmentManager)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }

}

@Composable
fun LiveIntroduceView(viewModel: PrepareLiveSettingViewModel, autoCreateContent: String, onClose: () -> Unit = {}) {
    val context: Context = LocalContext.current
    val settingState = viewModel.settingFlow.collectAsState()
    // Nothing is drawn until the settings flow holds a value.
    val setting = settingState.value ?: return
    val liveIntroduce = setting.base?.liveIntroduce?.content
    val content = setting.set?.anchorIntroduce
    // Marks that the current generated text has already been copied into the field, so later
    // recompositions don't overwrite the user's edits.
    var hasCreate by remember { mutableStateOf(false) }
    // The initial value is remembered once, from the first non-null settings, with the cursor at
    // the end; for saved text "abc" the selection is `TextRange(3)`. Later changes to the settings
    // don't reset the field.
    val textFieldValueState =
        remember { mutableStateOf(TextFieldValue(content?.content ?: "", TextRange(content?.content?.length ?: 0))) }

    // Fill in the generated introduction once, unless it is already shown
    if (!TextUtils.isEmpty(autoCreateContent) && !hasCreate && autoCreateContent != textFieldValueState.value.text) {
        // The cursor goes to the end of the new text; a 5-character result gives `TextRange(5)`.
        textFieldValueState.value =
                textFieldValueState.value.copy(text = autoCreateContent, selection = TextRange(autoCreateContent.length))
        hasCreate = true
    }
    val softwareKeyboardController: SoftwareKeyboardController? = LocalSoftwareKeyboardController.current


    // A fixed 426dp sheet whose children are placed by their top padding inside the `Box` (14, 60,
    // 88, 134 and 306dp) rather than stacked.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(426.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
            .border(
                0.dp, Color.White, RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
    ) {
        Text(
            text = "直播间主播简介设置",
            modifier = Modifier
                .padding(top = 14.dp)
                .align(Alignment.TopCenter),
            color = Color(0xFF222222),
            fontWeight = FontWeight.Medium,
            fontSize = 16.sp
        )

        Box(
            modifier = Modifier
                .padding(start = 20.dp, end = 20.dp, top = 60.dp)
                .fillMaxWidth()
        ) {
            Text(
                text = "直播间介绍",
                color = Color(0xFF222222),
                fontWeight = FontWeight.Medium,
                fontSize = 14.sp,
                modifier = Modifier.align(Alignment.CenterStart)
            )
        }

        // Grey helper text from the settings' base section, shown empty when absent.
        Text(
            text = liveIntroduce ?: "",
            color = Color(0xFF999999),
            fontWeight = FontWeight.Medium,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 88.dp)
        )


        // `aspectRatio(335 / 148f)` sets height from width, so a 335dp-wide field is 148dp tall.
        EditText(
            modifier = Modifier
                .padding(start = 20.dp, end = 20.dp, top = 134.dp)
                .fillMaxWidth()
                .aspectRatio(335 / 148f)
                .border(1.dp, color = Color(0x1A000000), RoundedCornerShape(6.dp)),
            textFieldValueState = textFieldValueState.value,
            hintText = if (TextUtils.isEmpty(content?.content)) "在这里输入你的直播介绍" else "",
            color = Color(0xFF333333),
            maxLength = 40,
            onValueChange = { inputValue ->
                val newInputValue = inputValue.text
                if (newInputValue.length > 40) {
                    // Input over 40 characters, such as a 45-character paste, is cut to its first
                    // 40 characters and a toast is shown.
                    textFieldValueState.value = inputValue.copy(text = newInputValue.take(40))
                    ToastUtils.showToast(context, "最多输入40个字符")
                } else {
                    textFieldValueState.value = inputValue
                }
            },
            content = {
                if (content?.autoSwitch == true) {
                    // Shown only when the saved introduction has `autoSwitch` set to true.
                    AddText {
                        // The flow is a `MutableStateFlow`, which drops a value equal to its
                        // current one. Emptying it first lets a new result that matches the
                        // previous one still arrive.
                        viewModel.getIntroduceFlow().update { "" }
                        viewModel.autoCreateIntroduce(context)
                        // Clearing the flag lets the next non-empty result that differs from the
                        // field be copied in.
                        hasCreate = false
                    }
                }
            }
        )

        ButtonView(
            text = "提交修改",
            modifier = Modifier
                .padding(start = 30.dp, end = 30.dp, top = 306.dp)
                .clickable {
                    // Only an empty string is rejected; whitespace-only text is submitted.
                    if (textFieldValueState.value.text.isEmpty()) {
                        ToastUtils.showToast(context, "请填写直播介绍")
                        return@clickable
                    }
                    // The save outcome arrives on `getSaveResultFlow`, which the fragment collects
                    // from `onCreate`.
                    viewModel.saveIntroduce(context, null, textFieldValueState.value.text)
                    softwareKeyboardController?.hide()
                }
        )
    }
}
