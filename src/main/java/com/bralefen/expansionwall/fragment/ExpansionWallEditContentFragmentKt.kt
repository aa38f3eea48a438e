/*
 * Builds a Compose bottom dialog for writing and publishing a short post: a text field capped at
 * 50 characters, a row of tags ending in an edit-tags entry, and a suggested topic line that can
 * be swapped for another random pick. EditContentDialog owns the text, the topic and the loading
 * flag as remembered state, and passes values and callbacks down to EditText, TagList and
 * BottomView. Each child places itself inside the dialog's Box through fixed top paddings rather
 * than a Column, so their vertical order depends on those offsets. Publishing hands the text to
 * the view model and shows a loading overlay driven by the model's saving flow.
 */
package com.bralefen.expansionwall.fragment

import android.content.Context
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.bralefen.R
import com.bralefen.expansionwall.viewmodel.ExpansionWallViewModel
import com.bralefen.utils.ToastUtils
import com.bralefen.views.common.ViewLoading

/**
 * Emits the bordered input box and then the tag row, both straight into the caller's Box scope;
 * all edits go through onValueChange, so the caller decides what text is actually stored.
 */
@Composable
fun EditText(
    textFieldValueState: TextFieldValue,
    list: MutableList<String>?,
    onValueChange: (TextFieldValue) -> Unit,
    showTagsCenter: () -> Unit
) {
    val focusRequester = remember {
        FocusRequester()
    }
    Box(
        modifier = Modifier
            .padding(start = 20.dp, end = 20.dp, top = 54.dp)
            .fillMaxWidth()
            .height(120.dp)
            .border(1.dp, Color(0xFFF0F0F0), shape = RoundedCornerShape(8.dp))
    ) {
        // Live counter for the current text against the 50-character limit the dialog enforces,
        // e.g. 12 typed characters show (12/50).
        Text(
            "(${textFieldValueState.text.length}/50)",
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(bottom = 40.dp, end = 12.dp),
            color = Color(0xFF999999),
            fontSize = 10.sp
        )

        // Read here, outside the key lambda, so the Tab handler can move focus without calling a
        // composable.
        val fm = LocalFocusManager.current

        BasicTextField(
            value = textFieldValueState,
            onValueChange = onValueChange,
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .fillMaxSize()
                .focusRequester(focusRequester)
                .onPreviewKeyEvent { event ->
                    // Tab moves the focus on instead of being typed
                    if (event.type == KeyEventType.KeyDown && event.key == Key.Tab) {
                        fm.moveFocus(FocusDirection.Next)
                        // Returning true consumes the Tab press so the field never receives it;
                        // any other key returns false and reaches the field normally.
                        true
                    } else {
                        false
                    }
                },
            textStyle = TextStyle(
                color = Color(0xFF333333),
                fontSize = 13.sp,
                textAlign = TextAlign.Start,
                lineHeight = 19.sp
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text, imeAction = ImeAction.Default
            ),
            maxLines = 2,
            cursorBrush = SolidColor(Color(0xFF333333)),
            decorationBox = @Composable { innerTextField ->
                if (textFieldValueState.text.isEmpty()) {
                    // Placeholder shown only while the text is empty; it is drawn before
                    // innerTextField, so the cursor appears over it.
                    Text(
                        "发布此刻真实的心情状态，更容易找到心仪玩伴哦～                                                    ",
                        color = Color(0xFF999999)
                    )
                }
                innerTextField()
            }
        )
    }

    TagList(list, showTagsCenter)
}

/**
 * Renders the given tags followed by a trailing edit-tags entry; a null list renders nothing.
 */
@Composable
fun TagList(list: MutableList<String>?, showTagsCenter: () -> Unit) {
    if (list == null) return

    // the last item is always the "edit tags" entry
    if (list.isEmpty() || list.last() != "编辑标签") {
        // Appends to the caller's own list during composition; the last-item check stops a second
        // copy on recomposition, e.g. a list ["a"] becomes ["a", edit-tags] once and stays that
        // way.
        list.add("编辑标签")
    }

    // Shared by every item in the row; starting at 0 means the first click always passes the
    // throttle.
    val mLastClickTime = remember {
        mutableStateOf(0L)
    }

    LazyRow(modifier = Modifier.padding(start = 30.dp, top = 146.dp, end = 30.dp)) {
        items(list.size) { index ->
            Box(
                modifier = Modifier
                    .wrapContentWidth()
                    .height(22.dp)
                    .background(
                        if (index != list.size - 1) Color(0xFFFFF3F5) else Color.White,
                        //背景颜色
                        shape = RoundedCornerShape(4.dp)
                    )
                    .clickable {
                        val time = System.currentTimeMillis()
                        // Clicks within one second of the last accepted one are ignored, e.g.
                        // accepted at 5000 ms, a click at 5600 ms is dropped and one at 6100 ms is
                        // accepted; any item's click resets the timer, but only the last item
                        // opens the tag editor.
                        if (time - mLastClickTime.value > 1000) {
                            mLastClickTime.value = time
                            if (index == list.size - 1) {
                                showTagsCenter()
                            }
                        }
                    }
            ) {
                // The last item layers a 52x22 dp background image under its centered label
                // instead of the tinted rounded background used by the other tags.
                if (index == list.size - 1) {
                    Image(
                        painter = painterResource(id = R.drawable.bg_edit_tag),
                        contentDescription = "", modifier = Modifier
                            .width(52.dp)
                            .height(22.dp)
                    )
                }

                Text(
                    list[index],
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 6.dp),
                    color = Color(if (index != list.size - 1) 0xFFFF2398 else 0xFF777777),
                    fontSize = 10.sp
                )
            }

            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}

/**
 * Shows a header, a swap button at the top end that calls changeSimpleString, and the current
 * suggestion 33 dp below the header.
 */
@Composable
fun BottomView(simpleString: String, changeSimpleString: () -> Unit) {

    Box(
        modifier = Modifier
            .padding(start = 20.dp, top = 182.dp)
            .fillMaxWidth()
    ) {
        Text(
            "可以聊聊：",
            modifier = Modifier
                .padding(top = 2.dp),
            color = Color(0xFF666666),
            fontSize = 12.sp
        )

        Image(
            painter = painterResource(id = R.drawable.ic_change_simple_string),
            contentDescription = "",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .padding(end = 20.dp)
                .width(55.dp)
                .height(18.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    changeSimpleString()
                }
        )

        Text(
            simpleString,
            modifier = Modifier
                .wrapContentHeight()
                .align(Alignment.TopStart)
                .padding(top = 33.dp),
            color = Color(0xFF666666),
            fontSize = 12.sp
        )
    }
}

/**
 * Top-level dialog composable; the caller supplies the initial text, the tag list, the topic
 * suggestions and the callbacks for close, publish, explanation and tag editing.
 */
@Composable
fun EditContentDialog(
    vm: ExpansionWallViewModel,
    msg: String,
    typeId: Int,
    type: String,
    simpleStrings: List<String>,
    tags: MutableList<String>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onShowExplain: () -> Unit,
    showTagsCenter: () -> Unit
) {
    val ctx = LocalContext.current

    // Seeded from msg only on first composition, with the cursor placed at the end, e.g. msg "hi"
    // puts the cursor at 2; later changes to msg do not reset the field.
    val mText = remember {
        mutableStateOf(TextFieldValue(msg, selection = TextRange(msg.length)))
    }

    val mSimpleString = remember {
        // Picks one suggestion when the dialog first composes; random() throws on an empty list,
        // so simpleStrings must hold at least one entry.
        mutableStateOf<String?>(simpleStrings.random())
    }

    val keyboardController = LocalSoftwareKeyboardController.current
    val mIsLoading = remember{
        mutableStateOf(false)
    }
    // Collecting the flow as state makes the loading overlay recompose whenever the view model's
    // saving value changes.
    val isSaved = vm.saving.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(330.dp)
            .background(Color.White, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
            .border(0.dp, Color.White, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_dialog_close),
            contentDescription = "",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .padding(top = 14.dp, start = 12.dp)
                .size(26.dp)
                .clickable {
                    onDismiss()
                }
        )

        Text(
            type,
            modifier = Modifier
                .padding(start = 40.dp, top = 14.dp),
            color = Color(0xFF222222),
            fontSize = 16.sp
        )

        Image(
            painter = painterResource(id = R.drawable.ic_expansion_explain),
            contentDescription = "",
            modifier = Modifier
                .padding(top = 17.dp, start = 95.dp)
                .size(16.dp)
                .clickable {
                    onShowExplain()
                }
        )

        Text(
            "发布",
            color = Color(0xFFFF61AF),
            modifier = Modifier
                .padding(end = 20.dp, top = 14.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    // Empty text is rejected with a toast before anything is sent or the keyboard
                    // is hidden.
                    if (TextUtils.isEmpty(mText.value.text)) {
                        ToastUtils.showToast(ctx, "请输入内容！")
                        return@clickable
                    }

                    mIsLoading.value = true
                    keyboardController?.hide()
                    //上传动态
                    vm.saveExpansion(typeId, mText.value.text)
                    // Runs right after saveExpansion is called, without waiting for the save
                    // result.
                    onConfirm()
                },
            fontSize = 16.sp
        )

        EditText(mText.value, tags, {
            // The limit is measured on the trimmed text: if it exceeds 50, the stored value
            // becomes its first 50 characters and a toast is shown, otherwise the untrimmed edit
            // is kept as typed, e.g. 52 typed characters are cut to 50.
            val text = it.text.trim()
            mText.value = if (text.length > 50) {
                it.copy(text.take(50))
            } else {
                it
            }
            if (text.length > 50) {
                ToastUtils.showToast(ctx, "最多输入50个字符")
            }
        }, showTagsCenter)

        // A null suggestion falls back to an empty line, and the swap button replaces it with a
        // fresh random pick.
        BottomView(mSimpleString.value ?: "") {
            mSimpleString.value = simpleStrings?.random()
        }

        // The overlay needs both a publish press and a saving value other than false; it is drawn
        // last in the Box so it covers the whole dialog with a translucent layer.
        if (mIsLoading.value && isSaved.value != false) {
            AndroidView(factory = {
                ViewLoading(it)
            }, modifier = Modifier.background(Color(0x66000000),
                RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)).fillMaxSize())
        }
    }
}
