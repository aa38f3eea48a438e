/*
 * Renders dropdown-style pickers for a filter bar: three list popups for strings or gender values,
 * a five-column game grid, and a small tappable filter label, plus a scrollbar modifier that the
 * game grid uses. Each popup takes a caller-owned visible flag and keeps its own isVisible state.
 * A LaunchedEffect adds the Popup when visible turns true, and the scale animation's finish
 * listener removes it once a hide has played. Offsets arrive in pixels and are converted with the
 * current density before they become padding inside the Popup. Picking an entry calls onSelected
 * first and onDismiss second, so the caller decides when to set visible back to false.
 */
package com.bralefen.game.view

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.bralefen.bean.AuchorBean
import com.bralefen.game.entity.Games
import com.bralefen.home.R
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

/**
 * 价格设置弹窗组件
 * 支持动态列数（1-3列）和价格选择功能
 * 
 * @param visible 是否显示弹窗
 * @param topOffset 顶部偏移（px）
 * @param startOffset 左侧偏移（px）
 * @param selected 当前选中的价格
 * @param options 价格列表
 * @param onSelected 价格选择回调
 * @param onDismiss 关闭弹窗回调
 */
@Composable
fun PricePopup(
    visible: Boolean = false,
    topOffset: Int = 0,
    startOffset: Float = 0f,
    selected: String = "",
    options: List<String> = listOf(),
    onSelected: (String) -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // Density converts the pixel offsets from the caller into dp, which the padding inside the
    // Popup needs.
    val density = LocalDensity.current

    val offsetY = with(density) { topOffset.toDp() }
    // The horizontal anchor gets an extra 13 dp. For example, 260 px at density 2.0 becomes 130
    // dp, then 143 dp of start padding.
    val offsetX = with(density) { (startOffset).toDp() } + 13.dp
    // 计算列数 (页面长度> 8个显示三列，4-8个显示两列，1-3个显示一列)
    val columns = when {
        // An empty list falls to the else branch and gets one column. Nine options give 3 columns,
        // and exactly 8 give 2.
        options.size > 8 -> 3
        // Rows use ceiling division. 10 options in 3 columns give (10 + 2) / 3 = 4 rows, 5 options
        // in 2 columns give 3, and an empty list gives 0.
        options.size in 4..8 -> 2
        else -> 1
    }

    // 计算每列应该显示的行数
    val rows = (options.size + columns - 1) / columns

    // 动画状态
    var isVisible by remember { mutableStateOf(false) }
    
    // Only the rising edge is handled here: when visible becomes true the local flag is set and
    // the Popup composes on the next pass. A false value is left to the scale animation, so the
    // popup stays up for its 200 ms fade-out.
    LaunchedEffect(visible) {
        if (visible) {
            isVisible = true
        }
    }
    
    // 透明度动画
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "alphaAnimation"
    )
    
    // 缩放动画
    val scale by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        ),
        label = "scaleAnimation",
        finishedListener = { scale ->
            // 当缩放动画完成且弹窗要隐藏时，移除弹窗
            if (!visible) {
                // Runs after the scale tween settles. Only when the caller has asked to hide does
                // the Popup leave composition, so a finished show leaves it in place.
                isVisible = false
            }
        }
    )

    
    // The Popup stays composed while isVisible is true, even after visible goes false. Because it
    // is focusable, back presses and taps outside it are routed to onDismiss.
    if (isVisible) {
        // 使用 Popup 来展示弹窗
        Popup(
            onDismissRequest = onDismiss,
            properties = PopupProperties(
                focusable = true
            )
        ) {
            // 先创建interactionSource
            val interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
            // 点击关闭弹窗
            Box(
                modifier = Modifier.clickable(interactionSource = interactionSource, indication = null) { onDismiss() }
                    .padding(start = offsetX + 0.dp, top = offsetY)
                    .graphicsLayer {
                        this.alpha = scale
                        this.scaleX = alpha
                        this.scaleY = alpha
                    }
            ) {
                // 内层下拉列表，动态列数网格
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier
                        .width((columns * 70).dp)
                        .heightIn(max = 200.dp)
                        .shadow(8.dp)
                        .background(Color.White, shape = RoundedCornerShape(8.dp)),
                    userScrollEnabled = false
                ) {
                    // Cells are created by index, so the corner and padding rules below can derive
                    // each cell's row and column from it.
                    items(options.size) { index ->
                        val item = options[index]
                        // Selection is plain string equality, so two options with the same text
                        // are both drawn as selected.
                        val isSelected = item == selected
                        
                        // 判断圆角位置
                        val roundedCorner = when {
                            // 只在框左右下拐角的地方加圆角
                            index == options.size - 1 && columns == 3 -> RoundedCornerShape(8.dp) // 三列的最后一项
                            index == options.size - 1 && columns == 2 -> RoundedCornerShape(8.dp) // 两列的最后一项
                            // Branch order matters: the last-index checks come first, so a lone
                            // item in the final row gets all corners rounded. For 6 options in 2
                            // columns, rows is 3, so index 4 gets only the bottom-start corner and
                            // index 5 gets all four.
                            index == (rows - 1) * columns && columns > 1 -> RoundedCornerShape(bottomStart = 8.dp) // 左下圆角
                            // With one column the last item is also the first of its row. The
                            // columns > 1 guard blocks the bottom-start branch, so it lands here
                            // with every corner rounded.
                            index == (options.size - 1) && columns == 1 -> RoundedCornerShape(8.dp) // 单列的最后一项
                            else -> RoundedCornerShape(0.dp) // 无圆角
                        }
                        
                        // 使用带圆角的Modifier
                        val itemModifier = Modifier
                            // 为最左列和最右列添加水平padding，避免选中框贴着边缘
                            .padding(horizontal = when {
                                // Edge cells are found by index modulo columns. In 3 columns,
                                // indices 0, 3 and 6 match this rule and 2, 5 and 8 match the
                                // next. In 2 columns every cell matches one of the two. The 8 dp
                                // is applied to both sides of the cell.
                                columns > 1 && index % columns == 0 -> 8.dp // 每行最左边的padding
                                columns > 1 && index % columns == columns - 1 -> 8.dp // 每行最右边的padding
                                else -> 0.dp // 其他列不添加padding
                            })
                            .height(35.dp)
                            .background(
                                if (isSelected) Color(0xFFFFF0F0) else Color.White,
                                shape = roundedCorner // 使用带圆角的形状
                            )
                            // 选中项阴影
                            .shadow(
                                elevation = if (isSelected) 4.dp else 0.dp,
                                shape = roundedCorner
                            )
                            .then(
                                if (isSelected) {
                                    // The border is attached only to the selected cell. It shares
                                    // the corner shape used by the background and shadow, so all
                                    // three outlines line up.
                                    Modifier.border(
                                        width = 1.dp,
                                        color = Color(0xFFFFA0AC),
                                        shape = roundedCorner
                                    )
                                } else {
                                    Modifier
                                }
                            )
                            .clickable {
                                // The choice is reported before the dismiss request, so the caller
                                // already has the new value when it hides the popup.
                                onSelected(item)
                                onDismiss()
                            }
                        
                        // 填充内容
                        Box(
                            modifier = itemModifier,
                            contentAlignment = Alignment.Center
                        ) {
                            // Selected text switches to the border's pink and to bold, matching
                            // the cell outline.
                            Text(
                                text = item,
                                color = if (isSelected) Color(0xFFFFA0AC) else Color(0xFF2C2C34),
                                fontSize = 9.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                textAlign = androidx.compose.ui.text.style.TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 段数设置弹窗组件
 * 支持动态列数（1-3列）和段位选择功能
 * @param visible 是否显示弹窗
 * @param selected 当前选中的段位
 * @param options 段位列表
 * @param onSelected 段位选择回调
 * @param onDismiss 关闭弹窗回调
 */
@Composable
fun SegmentPopup(
    visible: Boolean = false,
    topOffset: Int = 0,
    startOffset: Float = 0f,
    selected: String = "",
    options: List<String> = listOf(),
    onSelected: (String) -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // Uses the same layout, visibility handling and corner rules as PricePopup. The one difference
    // is the leftward shift of a three-column grid, applied in the popup padding.
    val density = LocalDensity.current

    val offsetY = with(density) { topOffset.toDp() }
    // 计算列数 (页面长度> 8个显示三列，4-8个显示两列，1-3个显示一列)
    val columns = when {
        options.size > 8 -> 3
        options.size in 4..8 -> 2
        else -> 1
    }

    // Computed after the column count but read only inside the Popup, where three columns move the
    // grid left.
    val offsetX = with(density) { (startOffset).toDp() } + 13.dp

    // 计算每列应该显示的行数
    val rows = (options.size + columns - 1) / columns

    // 动画状态
    var isVisible by remember { mutableStateOf(false) }

    // As in PricePopup, only a true value is acted on here. Hiding waits for the scale tween's
    // finish listener.
    LaunchedEffect(visible) {
        if (visible) {
            isVisible = true
        }
    }
    
    // 透明度动画
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "alphaAnimation"
    )
    
    // 缩放动画
    val scale by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        ),
        label = "scaleAnimation",
        finishedListener = { scale ->
            // 当缩放动画完成且弹窗要隐藏时，移除弹窗
            if (!visible) {
                isVisible = false
            }
        }
    )


    
    // Inside the Popup, a three-column grid moves its start padding left by one 70 dp column
    // width. The result is clamped to zero because Compose padding rejects negative values; for
    // example, an anchor of 63 dp gives -7 dp, which becomes 0 dp.
    if (isVisible) {
        // 使用 Popup 来展示弹窗
        Popup(
            onDismissRequest = onDismiss,
            properties = PopupProperties(
                focusable = true
            )
        ) {
            // 先创建interactionSource
            val interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
            // 点击关闭弹窗
            Box(
                modifier = Modifier.clickable(interactionSource = interactionSource, indication = null) { onDismiss() }
                    .padding(
                        start = (if (columns == 3) offsetX - 70.dp else offsetX).coerceAtLeast(0.dp), // 三列时向左移70dp
                        top = offsetY
                    )
                    .graphicsLayer {
                        this.alpha = scale
                        this.scaleX = alpha
                        this.scaleY = alpha
                    }
            ) {
                // 内层下拉列表，动态列数网格
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier
                        .width((columns * 70).dp)
                        .heightIn(max = 200.dp)
                        .shadow(8.dp)
                        .background(Color.White, shape = RoundedCornerShape(8.dp)),
                    userScrollEnabled = false
                ) {
                    items(options.size) { index ->
                        val item = options[index]
                        val isSelected = item == selected
                        
                        // 判断圆角位置
                        val roundedCorner = when {
                            // 只在框左右下拐角的地方加圆角
                            index == options.size - 1 && columns == 3 -> RoundedCornerShape(8.dp) // 三列的最后一项
                            index == options.size - 1 && columns == 2 -> RoundedCornerShape(8.dp) // 两列的最后一项
                            // For 11 options in 3 columns, rows is 4. Index 9 gets the
                            // bottom-start corner and index 10 gets all four, and that last row
                            // has no third cell.
                            index == (rows - 1) * columns && columns > 1 -> RoundedCornerShape(bottomStart = 8.dp) // 左下圆角
                            index == (options.size - 1) && columns == 1 -> RoundedCornerShape(8.dp) // 单列的最后一项
                            else -> RoundedCornerShape(0.dp) // 无圆角
                        }
                        
                        // 使用带圆角的Modifier
                        val itemModifier = Modifier
                            // 为最左列和最右列添加水平padding，避免选中框贴着边缘
                            .padding(horizontal = when {
                                // In a two-column grid, index 1 matches columns - 1 and takes the
                                // edge padding. In three columns, index 1 is the only unpadded
                                // middle cell of its row.
                                columns > 1 && index % columns == 0 -> 8.dp // 每行最左边的padding
                                columns > 1 && index % columns == columns - 1 -> 8.dp // 每行最右边的padding
                                else -> 0.dp // 其他列不添加padding
                            })
                            .height(35.dp)
                            .background(
                                if (isSelected) Color(0xFFFFF0F0) else Color.White,
                                shape = roundedCorner // 使用带圆角的形状
                            )
                            // 选中项阴影
                            .shadow(
                                elevation = if (isSelected) 4.dp else 0.dp,
                                shape = roundedCorner
                            )
                            .then(
                                if (isSelected) {
                                    Modifier.border(
                                        width = 1.dp,
                                        color = Color(0xFFFFA0AC),
                                        shape = roundedCorner
                                    )
                                } else {
                                    Modifier
                                }
                            )
                            .clickable {
                                // Same order as the price picker: the value first, then the
                                // request to close.
                                onSelected(item)
                                onDismiss()
                            }
                        
                        // 填充内容
                        Box(
                            modifier = itemModifier,
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = item,
                                color = if (isSelected) Color(0xFFFFA0AC) else Color(0xFF2C2C34),
                                fontSize = 9.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                textAlign = androidx.compose.ui.text.style.TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 性别选择弹窗组件
 * 支持未知、男声、女声三选一
 * @param visible 是否显示弹窗
 * @param selected 当前选中的性别
 * @param genders 性别列表
 * @param onSelected 性别选择回调
 * @param onDismiss 关闭弹窗回调
 */
@Composable
fun SexPopup(
    visible: Boolean = false,
    topOffset: Int = 0, // 控制顶部偏移（与其它弹窗一致，用px传入）
    startOffset: Float = 0f, // 控制左侧偏移（与其它弹窗一致，用px传入）
    selected: AuchorBean.GENDER_TYPE = AuchorBean.GENDER_TYPE.UNKNOWN,
    genders: List<AuchorBean.GENDER_TYPE> = emptyList(),
    onSelected: (AuchorBean.GENDER_TYPE) -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    // Positions itself like the string pickers but lays the genders out as a single column of 70
    // dp rows, with no rounded cells or border. The selected row differs only by tint and text
    // style.
    val density = LocalDensity.current
    val offsetY = with(density) { topOffset.toDp() }
    val offsetX = with(density) { (startOffset).toDp() } + 13.dp

    // 动画状态
    var isVisible by androidx.compose.runtime.remember { mutableStateOf(false) }
    
    // The fully qualified LaunchedEffect and remember behave the same as the imported ones in the
    // other popups.
    androidx.compose.runtime.LaunchedEffect(visible) {
        if (visible) {
            isVisible = true
        }
    }
    
    // 透明度动画
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "alphaAnimation"
    )
    
    // 缩放动画
    val scale by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        ),
        label = "scaleAnimation",
        finishedListener = { scale ->
            // 当缩放动画完成且弹窗要隐藏时，移除弹窗
            if (!visible) {
                isVisible = false
            }
        }
    )
    
    if (isVisible) {
        // The same focusable Popup as the other pickers, written with qualified names, so outside
        // taps and back presses reach onDismiss.
        androidx.compose.ui.window.Popup(
            onDismissRequest = onDismiss,
            properties = androidx.compose.ui.window.PopupProperties(focusable = true)
        ) {
            // 先创建interactionSource
            val interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
            // 点击关闭弹窗
            Box(
                modifier = Modifier.clickable(interactionSource = interactionSource, indication = null) { onDismiss() }
                    .padding(start = offsetX + 0.dp, top = offsetY)
                    .graphicsLayer {
                        this.alpha = scale
                        this.scaleX = alpha
                        this.scaleY = alpha
                    }
            ) {
                // The list has no explicit width, so its width comes from its 70 dp rows.
                LazyColumn(
                    modifier = Modifier
                        .heightIn(max = 200.dp)
                        .shadow(8.dp)
                        .background(Color.White, shape = RoundedCornerShape(8.dp)),
                    userScrollEnabled = false
                ) {
                    // Equality with selected drives the highlight, so a gender listed twice shows
                    // two highlighted rows.
                    items(genders) { gender ->
                        val isSelected = gender == selected
                        Box(
                            modifier = Modifier
                                .height(35.dp)
                                .width(70.dp)
                                .background(if (isSelected) Color(0xFFFFF0F0) else Color.White)
                                .clickable {
                                    // The gender is passed up before the dismiss request, as in
                                    // the other pickers.
                                    onSelected(gender)
                                    onDismiss()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // Any gender other than MALE or FEMALE, including UNKNOWN, gets the
                            // else label, so the when needs no branch for the remaining constants.
                            Text(
                                text = when(gender) {
                                    AuchorBean.GENDER_TYPE.MALE -> "男声"
                                    AuchorBean.GENDER_TYPE.FEMALE -> "女声"
                                    else -> "未知"
                                },
                                color = if (isSelected) Color(0xFFFFA0AC) else Color(0xFF2C2C34),
                                fontSize = 9.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                textAlign = androidx.compose.ui.text.style.TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

// 添加扩展函数支持垂直滚动条
fun Modifier.gridVerticalScrollbar(
    state: androidx.compose.foundation.lazy.grid.LazyGridState,
    width: Dp = 4.dp,
    color: Color = Color.Black,
    paddingEnd: Dp = 4.dp
): Modifier = drawWithContent {
    // drawWithContent hands its scope to the helper, which must draw the content itself before
    // painting the thumb over it.
    drawGridScrollbarThumb(state, color, width, paddingEnd, this)
}

// 滚动条绘制函数
private fun drawGridScrollbarThumb(
    state: androidx.compose.foundation.lazy.grid.LazyGridState,
    color: Color,
    width: Dp,
    paddingEnd: Dp,
    scope: ContentDrawScope
) {
    // Drawing the content first keeps the grid under the thumb, and every early return below still
    // leaves the content drawn.
    scope.drawContent()
    
    // 没有可见项时不绘制
    val firstVisibleItemWidth = state.layoutInfo.visibleItemsInfo.firstOrNull()?.size?.width ?: return
    // Both lookups return as soon as nothing is visible, so an empty or unmeasured grid gets no
    // thumb.
    val firstVisibleItemIndex = state.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: return
    if (state.layoutInfo.totalItemsCount == 0) {
        return
    }
    
    // 计算滚动进度
    val totalItems = state.layoutInfo.totalItemsCount
    // Counts are items, not rows. In a five-column grid showing 15 of 40 items, the thumb covers
    // 15 / 40 = 37.5 % of the height, but never less than 10 %.
    val visibleItems = state.layoutInfo.visibleItemsInfo.size
    
    // Returning when every item fits also guarantees that totalItems - visibleItems is positive,
    // so the division below never divides by zero.
    if (visibleItems >= totalItems) {
        return // 无需绘制滚动条
    }

    // 滚动条高度按可见比例计算，最少占10%
    val scrollbarHeight = (visibleItems.toFloat() / totalItems).coerceAtLeast(0.1f) * scope.size.height
    
    // Progress is the first visible index divided by the number of items that can scroll out. With
    // first index 10, 40 items and 15 visible, this is 10 / 25 = 0.4.
    val offsetPercentage = state.firstVisibleItemIndex.toFloat() / (totalItems - visibleItems).toFloat()
    // The thumb top sits at that fraction of the track left after subtracting the thumb's own
    // height. Clamping keeps it inside the drawing area if the ratio leaves 0..1.
    val scrollbarOffsetY = offsetPercentage.coerceIn(0f, 1f) * (scope.size.height - scrollbarHeight)
    
    // 绘制滚动条
    with(scope) {
        // The thumb's right edge sits paddingEnd in from the right edge. With the 4 dp defaults at
        // density 2, x = width - 8 px - 8 px.
        val topLeft = Offset(
            x = scope.size.width - width.toPx() - paddingEnd.toPx(),
            y = scrollbarOffsetY
        )
        val size = Size(width.toPx(), scrollbarHeight)

        // A corner radius of half the thumb width gives fully rounded ends, and alpha 0.5 lets the
        // grid show through.
        drawRoundRect(
            color = color,
            topLeft = topLeft,
            size = size,
            cornerRadius = CornerRadius(width.toPx() / 2, width.toPx() / 2),
            alpha = 0.5f
        )
    }
}

/**
 * 游戏弹窗组件
 * 显示游戏列表，支持选择游戏
 * 
 * @param visible 是否显示弹窗
 * @param topOffset 顶部偏移（px）
 * @param selectedIndex 当前选中的游戏下标
 * @param games 游戏列表
 * @param onSelected 游戏选择回调
 * @param onDismiss 关闭弹窗回调
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GamesPopup(
    visible: Boolean = false,
    topOffset: Int = 0,
    selectedIndex: Int = 0,
    games: List<Games> = listOf(),
    onSelected: (Int) -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // Unlike the string pickers, the game grid spans the width minus 22 dp margins at a fixed 278
    // dp height and scrolls. It reports an index rather than a value.
    val density = LocalDensity.current
    // The grid state is remembered outside the Popup, so the scroll position survives a hide and
    // show while this composable stays composed.
    val scrollState = rememberLazyGridState()
    // Only a vertical offset is taken, because horizontal placement comes from the fixed margins.
    val offsetY = with(density) { topOffset.toDp() }
    // 动画状态
    var isVisible by remember { mutableStateOf(false) }
    
    // Same show handling as the other popups: true adds the Popup, and false waits for the scale
    // tween.
    LaunchedEffect(visible) {
        if (visible) {
            isVisible = true
        }
    }
    
    // 透明度动画
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "alphaAnimation"
    )
    
    // 缩放动画
    val scale by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        ),
        label = "scaleAnimation",
        finishedListener = { scale ->
            if (!visible) {
                isVisible = false
            }
        }
    )

    // Modifier order in the Column matters. The clickable is outermost, so taps on the top offset
    // and side margins dismiss. The shadow and rounded background cover only what is left after
    // those paddings, and the last padding insets the content 12 dp at the top and 8 dp at the
    // bottom.
    if (isVisible) {
        // 使用 Popup 来展示弹窗
        Popup(
            onDismissRequest = onDismiss,
            properties = PopupProperties(
                focusable = true
            )
        ) {
            // 先创建interactionSource
            val interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
            // 点击关闭弹窗
            Column(
                modifier = Modifier.clickable(interactionSource = interactionSource, indication = null) { onDismiss() }
                    .padding(top = offsetY)
                    .padding(horizontal = 22.dp)
                    .fillMaxWidth()
                    .height(278.dp)
                    .graphicsLayer {
                        this.alpha = scale
                        this.scaleX = alpha
                        this.scaleY = alpha
                    }
                    .shadow(8.dp)
                    .background(Color(0xFFF3F3F9), shape = RoundedCornerShape(8.dp))
                    .padding(top = 12.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The header, spacers and collapse row have fixed heights, and the grid's weight
                // gives it whatever remains of the 278 dp.
                Text(
                    text = "全部游戏类型",
                    color = Color(0xFF333333),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                
                // 添加文字与GridLayout的间距
                Spacer(modifier = Modifier.height(10.dp))
                
                // The same scrollState feeds both the grid and gridVerticalScrollbar, so the thumb
                // follows scrolling. The scrollbar uses its 4 dp black defaults.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f) // 使用 weight 占用剩余空间
                        .gridVerticalScrollbar(scrollState), // 添加垂直滚动条
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    state = scrollState
                ) {
                    // Items arrive as values, so each cell looks its position up again below.
                    items(games) { game ->
                        val currentIndex = games.indexOf(game)
                        // indexOf returns the first equal entry, so a game listed twice reports
                        // and highlights the first index in both cells. A selectedIndex outside
                        // the list highlights nothing.
                        val isSelected = currentIndex == selectedIndex
                        
                        // Each tile is a 50 dp square inside a cell one fifth of the grid's width.
                        // The clickable comes before the white background, and the selected
                        // overlay is chained after that background.
                        val itemModifier = Modifier
                            .width(50.dp)
                            .height(50.dp)
                            .clickable {
                                // The index is reported, not the Games object, and then the popup
                                // asks to close.
                                onSelected(currentIndex)
                                onDismiss()
                            }
                            .background(Color.White)

                        // Selected tiles add a translucent tint and a 1 dp border with 8 dp
                        // corners over the white square. Other tiles keep the plain white square.
                        val innerModifier = if (isSelected) {
                            Modifier
                                .background(
                                    Color(0x33FFECB3),
                                    shape = RoundedCornerShape(8.dp)
                                )
                                .border(1.dp, Color(0xFFFFD966), shape = RoundedCornerShape(8.dp))
                        } else Modifier

                        // The icon (32 by 24 dp, fitted) sits above the name. A null pic or name
                        // is replaced before it reaches GlideImage or Text.
                        Column(
                            modifier = itemModifier.then(innerModifier),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // 游戏图标
                            GlideImage(
                                model = game.pic ?: "",
                                contentDescription = game.name,
                                modifier = Modifier.width(32.dp).height(24.dp),
                                contentScale = ContentScale.Fit
                            )

                            // 游戏名称
                            Text(
                                text = game.name ?: "",
                                color = Color(0xFF2C2C34),
                                fontSize = 8.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }

                }
                
                // 添加点击收起文字
                Spacer(modifier = Modifier.height(10.dp))
                
                // The collapse row dismisses through its own ripple-free clickable, which uses a
                // separately remembered interaction source.
                Row(
                    modifier = Modifier.clickable(interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }, indication = null) { onDismiss() },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "点击收起",
                        color = Color(0xFF333333),
                        fontSize = 11.sp
                    )
                    
                    // 收起图标
                    Spacer(modifier = Modifier.width(4.dp))
                    
                    Image(
                        painter = painterResource(id = R.drawable.i),
                        contentDescription = "",
                        modifier = Modifier.size(7.dp, 5.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }

        }
    }
}

/**
 * 筛选选项item
 * @param text 显示文本
 * @param isSelected 是否选中
 * @param onClick 点击事件
 */
@Composable
@Preview
fun FilterItem(
    text: String = "不限价格",
    isSelected: Boolean = true,
    onClick: () -> Unit = {}
) {
    // Remembering the interaction source keeps it stable across recompositions, and with
    // indication = null, taps show no ripple.
    val interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    // A fixed 70 by 35 dp cell, the same size as the cells in the picker popups.
    Box(
        modifier = Modifier
            .width(70.dp)
            .height(35.dp)
            .clickable(interactionSource = interactionSource, indication = null) { onClick() }
    ) {
        // Selection changes only the colour and weight. The @Preview renders the default, which is
        // the selected state.
        Text(
            text = text,
            modifier = Modifier.align(Alignment.Center),
            color = Color(if (isSelected) 0xFFFF61AF else 0xFF333333),
            fontSize = 11.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center
        )
    }
}
