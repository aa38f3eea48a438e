/*
 * Renders a centred multi-line text input with a live character counter and a hint shown while it
 * is empty. EditText stacks three things in one Box: the counter, a BasicTextField, and the
 * caller's content. The caller owns the text through textFieldValueState and onValueChange, so the
 * field shows only what the caller passes back. A preview key handler turns Enter into a focus
 * move once the text has four lines. AddText is a BoxScope extension, so it can be passed in as
 * EditText's content, and it only reports taps through its callback.
 */
package com.bralefen.composeui.widget

import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws a small bold gradient label centred in the enclosing box and calls onCreateIntroduce when
 * it is tapped.
 */
@Composable
fun BoxScope.AddText(onCreateIntroduce: () -> Unit){
    // The gradient runs left to right across the label's width, from pink at 0.0 to orange at 1.0.
    val gradientBrush = Brush.horizontalGradient(
        0.0f to Color(0xFFFF61C5),
        1.0f to Color(0xFFFFAB58)
    )
    Box(modifier = Modifier.align(Alignment.Center)) {
        Text(
            text = "一键生成介绍",
            modifier = Modifier
                .align(Alignment.Center)
                .padding(end = 56.dp, bottom = 8.dp)
                .clickable { onCreateIntroduce() },
            color= Color(0xFF999999),
            style =  TextStyle(brush = gradientBrush)
            , fontSize = 12.sp, fontWeight = FontWeight.Bold
        )
    }
}

/**
 * maxLength is used here only in the counter label; the text itself is limited only by the
 * caller's onValueChange.
 */
@Composable
fun EditText(
    modifier: Modifier,
    maxLength: Int,
    hintText:String,
    textFieldValueState: TextFieldValue,
    color: Color? = null,
    content: @Composable BoxScope.() -> Unit,
    onValueChange:(TextFieldValue)-> Unit
) {
    // remember keeps the same FocusRequester across recompositions, so the focusRequester modifier
    // stays attached to one requester.
    val focusRequester = remember { FocusRequester() }
    // 数字已输入个数
    Box(modifier = modifier) {
        // Shows the current length over the limit, e.g. 12 characters with maxLength 50 gives
        // "(12/50)".
        Text(
            text = "(" + textFieldValueState.text.length + "/" + maxLength + ")",
            modifier = Modifier
                .align(Alignment.Center)
                .padding(end = 8.dp, bottom = 8.dp),
            color= Color(0xFF999999),
            fontSize = 12.sp
        )
        val currentFocus = LocalFocusManager.current
        // Counts lines as newlines plus one, e.g. "a\nb\nc" has 2 newlines, so linCount is 3, and
        // an empty text is 1.
        val linCount = textFieldValueState.text.count { it == '\n' }+1
        "text = ${textFieldValueState.text}  linCount = $linCount"
        // The bottom padding of 30.dp leaves room under the text for the counter and any content
        // drawn in the same Box.
        BasicTextField(
            value = textFieldValueState,
            onValueChange = onValueChange,
            modifier = Modifier
                .padding(start = 16.dp, top = 10.dp, bottom = 30.dp, end = 16.dp)
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onPreviewKeyEvent {
                    // 屏蔽光标可以随意输入\n 的限制
                    if (linCount>=4&&it.type == KeyEventType.KeyDown && it.key == Key.Enter) {
                        // With four or more lines, Enter moves focus to the next element instead
                        // of adding a fifth line.
                        currentFocus.moveFocus(FocusDirection.Next)
                        // Returning true consumes the key event, so the field never receives the
                        // Enter.
                        return@onPreviewKeyEvent true
                    }
                    // Other keys, and Enter below four lines, pass through to the text field.
                    return@onPreviewKeyEvent false
                },
            textStyle = TextStyle(
                color = color ?: Color(0xFF333333),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp
            ),
            cursorBrush = SolidColor(Color(0xFF333333)),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Default
            ),
            decorationBox = {
                if (textFieldValueState.text.isEmpty()) {
                    // The hint is drawn under the inner field while the text is empty, and the
                    // cursor still shows through it() below.
                    Text(text = hintText, color = Color(0xFF999999))
                }
                it()
            }
        )
        // Drawn last, so content sits above the counter and the field in the Box.
        content()
    }
}
