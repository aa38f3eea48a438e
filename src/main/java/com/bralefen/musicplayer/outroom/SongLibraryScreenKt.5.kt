package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 搜索输入区。 */
@Composable
private fun SongSearchField(
    state: SongSearchUiState,
    hint: String,
    onFocus: () -> Unit,
    onInputChange: (String) -> Unit,
    onSearch: () -> Unit,
    onDimensionSelected: (SongSearchDimension) -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusManager = LocalFocusManager.current
    // Seeded once from state.input with the cursor at the end; later upstream changes reach it
    // only through the effect below.
    var textFieldValue by remember {
        mutableStateOf(TextFieldValue(state.input, TextRange(state.input.length)))
    }
    // 外部输入变化时同步到本地输入框，并把光标移到末尾
    LaunchedEffect(state.input) {
        // Replace the local value only when the text really differs. Typing sends its own text
        // back through state.input, and rebuilding the value then would move the cursor to the end
        // and drop any IME composition.
        if (state.input != textFieldValue.text) {
            textFieldValue = TextFieldValue(
                text = state.input,
                selection = TextRange(state.input.length),
            )
        }
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(18.dp))
                .background(SearchBackgroundColor)
                .drawBehind {
                    // A stroke is centred on its path, so the rect is inset by half the stroke
                    // (0.5dp) and shrunk by the full stroke. That keeps the 1dp border inside the
                    // clipped bounds. A 200x36dp row draws a 199x35dp outline at (0.5dp, 0.5dp).
                    drawRoundRect(
                        color = SearchBorderColor,
                        size = Size(size.width - 1.dp.toPx(), size.height - 1.dp.toPx()),
                        cornerRadius = CornerRadius(18.dp.toPx()),
                        style = Stroke(1.dp.toPx()),
                        topLeft = Offset(0.5.dp.toPx(), 0.5.dp.toPx()),
                    )
                }
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SearchIcon(modifier = Modifier.size(14.dp))

            // Dimension pills and the divider appear only while active; otherwise a 7dp gap
            // separates icon and text.
            if (state.isActive) {
                Row(
                    modifier = Modifier.padding(start = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // One pill per enum constant, in declaration order; exactly the one equal to
                    // state.dimension is highlighted.
                    SongSearchDimension.values().forEach { dimension ->
                        val selected = state.dimension == dimension
                        Text(
                            text = dimension.label,
                            modifier = Modifier
                                .clip(SongFilterPillShape)
                                .background(if (selected) SongPink else Color.Transparent)
                                .clickable { onDimensionSelected(dimension) }
                                .padding(
                                    horizontal = SongFilterPillHorizontalPadding,
                                    vertical = SongFilterPillVerticalPadding,
                                )
                                .semantics(mergeDescendants = false) {
                                    // Only the selected pill gets a state description; unselected
                                    // pills get none.
                                    if (selected) stateDescription = "已选中"
                                }
                                .testTag(
                                    "song-library-search-dimension:${dimension.apiValue}",
                                ),
                            color = if (selected) Color.White else Color.Black,
                            fontSize = 12.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .padding(horizontal = 9.dp)
                        .width(1.dp)
                        .height(14.dp)
                        .background(SearchBorderColor),
                )
            } else {
                Spacer(modifier = Modifier.width(7.dp))
            }

            // On the IME search action, onSearch runs first and then focus is cleared.
            BasicTextField(
                value = textFieldValue,
                onValueChange = { value ->
                    textFieldValue = value
                    if (value.text != state.input) {
                        // Selection or composition changes also arrive here with unchanged text;
                        // only real text edits are reported upstream.
                        onInputChange(value.text)
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { focusState ->
                        val action = onFocus
                        // Runs onFocus on every focus change, both gaining and losing focus,
                        // without looking at focusState.
                        action()
                    }
                    .testTag("song-library-search-field"),
                enabled = true,
                textStyle = TextStyle(
                    color = PrimaryTextColor,
                    fontSize = 12.sp,
                ),
                cursorBrush = SolidColor(SongPink),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        val action = onSearch
                        action()
                        focusManager.clearFocus(force = true)
                    },
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The hint follows state.input, not the local value, so it shows whenever
                        // the upstream input is empty.
                        if (state.input.isEmpty()) {
                            Text(
                                text = hint,
                                color = Color(0xFF6A6A6A),
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // Must always be called, or the field is neither drawn nor editable; it
                        // sits on top of the hint.
                        innerTextField()
                    }
                },
            )
        }

        // Cancel is shown only while active.
        if (state.isActive) {
            Text(
                text = "取消",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .testTag("song-library-search-cancel")
                    .clickable {
                        // Focus is dropped before onCancel runs; force clears it even if the
                        // focused node would keep it.
                        focusManager.clearFocus(force = true)
                        val action = onCancel
                        action()
                    },
                color = SecondaryTextColor,
                fontSize = 11.sp,
            )
        }
    }
}

// 选中分类使用粉色胶囊和白色文字，未选中保持透明背景和黑字。
private val SongFilterPillShape = RoundedCornerShape(14.dp)
private val SongFilterPillHorizontalPadding = 8.dp
private val SongFilterPillVerticalPadding = 3.dp

private val SearchBackgroundColor = Color(0xFFF0F0F0)
private val SearchBorderColor = Color(0xFFDFDFDF)
private val PrimaryTextColor = Color(0xFF333333)
private val SecondaryTextColor = Color(0xFF999999)
private val SongPink = Color(0xFFF963B2)
