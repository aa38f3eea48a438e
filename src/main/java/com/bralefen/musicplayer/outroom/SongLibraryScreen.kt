package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.widget.LoadMoreState
import com.bralefen.main.feed.UISwipeRefreshLayout
import com.bralefen.main.feed.UISwipeRefreshState
import com.bralefen.main.feed.UISwipeRefreshStatus
import com.bralefen.main.feed.UISwipeRefreshWrapper
import com.bralefen.musicplayer.R
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import java.util.Locale

/**
 * Accent color for selected tabs, selected pills, the played part of the progress bar, highlighted
 * search matches and the song row action buttons.
 */
private val SongPink = Color(0xFFF963B2)
/**
 * Fill of the remove dialog's confirm button, and the circle behind each singer's initial in
 * SongSingerRow.
 */
internal val DialogButtonPink = Color(0xFFFF61AF)

/**
 * Confirmation dialog for removing state.song from the playlist. While state.isConfirming is true,
 * the dialog ignores dismiss requests and dims the confirm button to half opacity with clicks
 * disabled. A second confirm therefore cannot be sent while the first one is still pending.
 * Closing the dialog depends on the caller clearing removeDialogState.
 */
@Composable
private fun RemoveSongDialog(
    state: SongRemoveDialogUiState,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Back presses and taps outside the dialog are dropped while a removal is in flight, so the
    // dialog stays open until the state changes.
    Dialog(onDismissRequest = { if (!state.isConfirming) onDismiss() }) {
        Box(
            modifier = Modifier
                .width(276.dp)
                .height(143.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White),
        ) {
            // The prompt embeds the song title. maxLines 2 with an ellipsis keeps a long title
            // inside the fixed 143 dp box instead of pushing text under the button.
            Text(
                text = "确认从歌单移除《${state.song.title}》？\n确认后该歌曲会删除",
                modifier = Modifier
                    .padding(start = 19.dp, top = 22.dp, end = 19.dp)
                    .fillMaxWidth(),
                color = Color(0xFF222222),
                fontSize = 15.sp,
                lineHeight = 21.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The confirm pill is pinned to the bottom center. Because alpha comes after
            // background, the whole pill fades. clickable's enabled flag uses the same
            // isConfirming check as the alpha, so what the user sees matches whether the pill
            // responds.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp)
                    .width(202.dp)
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(DialogButtonPink)
                    .alpha(if (state.isConfirming) 0.5f else 1f)
                    .clickable(enabled = !state.isConfirming, onClick = onConfirm),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "确定",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Draws a magnifying glass in its bounds using fractions of the box. The lens is a stroked circle
 * with a radius of 31% of the smaller side, centered at 43% across and down. The handle is a
 * round-capped line from 66% to 90% on both axes. In the 14 dp box used by the search field, the
 * lens radius is about 4.3 dp.
 */
@Composable
private fun SearchIcon(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val stroke = 1.3.dp.toPx()
        drawCircle(
            color = Color(0xFF6A6A6A),
            radius = size.minDimension * 0.31f,
            center = Offset(size.width * 0.43f, size.height * 0.43f),
            style = Stroke(width = stroke),
        )
        drawLine(
            color = Color(0xFF6A6A6A),
            start = Offset(size.width * 0.66f, size.height * 0.66f),
            end = Offset(size.width * 0.90f, size.height * 0.90f),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
    }
}

/**
 * Small pink pill used for the add and remove actions in a song row. When enabled is false, alpha
 * drops to 0.4 and the click handler is switched off, but the label stays visible.
 */
@Composable
private fun SongActionButton(
    text: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(SongPink)
            .alpha(if (enabled) 1f else 0.4f)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
    }
}

/**
 * Square cover image with a play/pause overlay. In previews, or when coverUrl is blank, the
 * bundled cover drawable is drawn directly. Otherwise Glide loads the URL and shows the same
 * drawable while loading and on failure, so a row never shows an empty cover. The overlay is
 * clickable only when hasAudioUrl is true, and it is drawn at 0.45 alpha when it is not.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun SongCover(
    coverUrl: String,
    isPlaying: Boolean,
    hasAudioUrl: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(4.dp)
    // LocalInspectionMode is true inside Android Studio previews, where a network image would not
    // load. This keeps previews on the local drawable.
    val inspectionMode = LocalInspectionMode.current
    Box(
        modifier = modifier.clip(shape),
    ) {
        // Previews and songs without a cover show the bundled placeholder image.
        if (inspectionMode || coverUrl.isBlank()) {
            Image(
                painter = painterResource(id = R.drawable.icon_song_cover),
                contentDescription = "歌曲封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            GlideImage(
                model = coverUrl,
                contentDescription = "歌曲封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = placeholder(R.drawable.icon_song_cover),
                failure = placeholder(R.drawable.icon_song_cover),
            )
        }
        // The overlay is a fixed 24 dp circle centered on the cover. It is clipped before
        // clickable so the touch ripple stays round. Its alpha and enabled state both follow
        // hasAudioUrl.
        PlayerPlayButton(
            isPlaying = isPlaying,
            modifier = Modifier
                .align(Alignment.Center)
                .size(24.dp)
                .clip(CircleShape)
                .alpha(if (hasAudioUrl) 0.9f else 0.45f)
                .clickable(enabled = hasAudioUrl, onClick = onClick),
        )
    }
}

/**
 * Draws a round play or pause button with Canvas primitives only: a dark disc, a faint inner disc,
 * a grey half ring and a white half ring, then two bars when isPlaying is true or a triangle
 * otherwise. Every coordinate is a fraction of the smaller side, so the drawing scales with
 * whatever size the modifier gives. The composable has no click handling of its own; callers add
 * it.
 */
@Composable
private fun PlayerPlayButton(
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        // All geometry is measured from the smaller side. On a non-square box, the drawing
        // occupies the top-left square of that size.
        val diameter = size.minDimension
        drawCircle(
            color = Color(0xFF202024),
            radius = diameter / 2f,
            center = Offset(diameter / 2f, diameter / 2f),
        )
        drawCircle(
            color = Color.Gray.copy(alpha = 0.18f),
            radius = diameter * 0.36f,
            center = Offset(diameter / 2f, diameter / 2f),
        )
        // The ring's box is 72% of the diameter and inset by 14%, so it is centered: 0.14 + 0.72 +
        // 0.14 = 1.
        val ringSize = Size(diameter * 0.72f, diameter * 0.72f)
        val ringTopLeft = Offset(diameter * 0.14f, diameter * 0.14f)
        // The grey arc starts at 225 degrees and the white arc at 45 degrees. Each sweeps 180
        // degrees, so together they close the ring, split along a diagonal.
        drawArc(
            color = Color.Gray.copy(alpha = 0.42f),
            startAngle = 225f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = ringTopLeft,
            size = ringSize,
            style = Stroke(
                width = 1.1.dp.toPx(),
                cap = StrokeCap.Round,
            ),
        )
        drawArc(
            color = Color.White,
            startAngle = 45f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = ringTopLeft,
            size = ringSize,
            style = Stroke(
                width = 2.2.dp.toPx(),
                cap = StrokeCap.Round,
            ),
        )
        // Pause glyph: two vertical bars, each 30% of the diameter tall, centered vertically at
        // 43% and 57% across. For the 26 dp player button, the bars are about 7.8 dp high and
        // about 3.6 dp apart, center to center.
        if (isPlaying) {
            val barWidth = 2.dp.toPx()
            val height = diameter * 0.30f
            val top = (diameter - height) / 2f
            drawLine(
                color = Color.White,
                start = Offset(diameter * 0.43f, top),
                end = Offset(diameter * 0.43f, top + height),
                strokeWidth = barWidth,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = Color.White,
                start = Offset(diameter * 0.57f, top),
                end = Offset(diameter * 0.57f, top + height),
                strokeWidth = barWidth,
                cap = StrokeCap.Round,
            )
        } else {
            // Play glyph: a triangle with its upright edge at 43% across, running from 34% to 66%
            // down, and its tip at 67% across at mid height.
            val path = Path().apply {
                moveTo(diameter * 0.43f, diameter * 0.34f)
                lineTo(diameter * 0.43f, diameter * 0.66f)
                lineTo(diameter * 0.67f, diameter * 0.50f)
                close()
            }
            drawPath(path = path, color = Color.White)
        }
    }
}

/**
 * Song library screen: header, tab bar, a horizontal pager with one page per
 * tab (library with search, or a plain song list), the preview player and the
 * remove-from-playlist dialog.
 */
@Composable
fun SongLibraryScreen(
    uiState: SongLibraryUiState,
    onBackClick: () -> Unit,
    onTabClick: (SongLibraryMainTab) -> Unit,
    onRetry: (SongLibraryMainTab) -> Unit,
    onLoadMore: (SongLibraryMainTab) -> Unit,
    onLibraryCategoryClick: (SongLibraryCategoryUiModel) -> Unit,
    onSearchOpen: () -> Unit,
    onSearchKeywordChange: (String) -> Unit,
    onSearchConfirm: () -> Unit,
    onSearchDimensionClick: (SongSearchDimension) -> Unit,
    onSearchHistoryClick: (String) -> Unit,
    onClearSearchHistory: () -> Unit,
    onSearchSuggestionClick: (String) -> Unit,
    onSingerClick: (SongLibrarySingerUiModel) -> Unit,
    onCancelSearch: () -> Unit,
    onSongClick: (SongLibrarySongUiModel) -> Unit,
    onFavoriteClick: (SongLibrarySongUiModel) -> Unit,
    onAddToPlaylistClick: (SongLibrarySongUiModel) -> Unit,
    onRemoveFromPlaylistClick: (SongLibrarySongUiModel) -> Unit,
    onDismissRemoveDialog: () -> Unit,
    onConfirmRemoveFromPlaylistClick: () -> Unit,
    onPlayerPlayClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Pages follow the enum's declaration order, so page index i always shows tabs[i].
    // SongLibraryTabs iterates values() in the same order.
    val tabs = SongLibraryMainTab.values()
    // indexOf returns -1 for a tab missing from the array, and coerceAtLeast(0) turns that into
    // the first page.
    val selectedPage = tabs.indexOf(uiState.selectedTab).coerceAtLeast(0)
    // initialPage is read only when the pager state is first created. Later changes to selectedTab
    // reach the pager through the LaunchedEffect below, not through this argument.
    val pagerState = rememberPagerState(
        initialPage = selectedPage,
        pageCount = { tabs.size },
    )
    val scope = rememberCoroutineScope()

    // Restarts each time the selected tab in uiState maps to a different page. The currentPage
    // check skips the animation when the pager is already on that page, for example after a swipe
    // whose tab change was reported back and echoed by the state.
    LaunchedEffect(selectedPage) {
        if (pagerState.currentPage != selectedPage) {
            pagerState.animateScrollToPage(selectedPage)
        }
    }
    // Keyed on the pager state, so it runs for that state's lifetime. snapshotFlow emits the
    // current page when collection starts and then on every change of currentPage, whether from a
    // swipe or a programmatic scroll. distinctUntilChanged drops repeated values. As a result, the
    // starting page is reported once through onTabClick, and each later page change is reported
    // too.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page -> onTabClick(tabs[page]) }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Unspecified),
    ) {
        // The gradient covers the top 136 dp behind the header and tabs. Children declared later
        // in this Box draw on top of it.
        TopBackground(
            modifier = Modifier
                .fillMaxWidth()
                .height(136.dp)
                .align(Alignment.TopCenter),
        )

        Header(
            title = uiState.title,
            rule = uiState.description,
            onBackClick = onBackClick,
            modifier = Modifier.align(Alignment.TopCenter),
        )

        // Placed at 116 dp, directly below the 116 dp header. A tap launches a pager scroll to the
        // tab's index and reports the tab at once. The pager's snapshotFlow reports the same tab
        // again when currentPage reaches that index, so onTabClick can see the tab both from the
        // tap and from the page change.
        SongLibraryTabs(
            tab = uiState.selectedTab,
            onTabSelected = { tab ->
                tabs.forEachIndexed { index, value ->
                    if (value == tab) scope.launch { pagerState.animateScrollToPage(index) }
                }
                onTabClick(tab)
            },
            modifier = Modifier
                .padding(start = 17.dp, top = 116.dp)
                .align(Alignment.TopStart),
        )

        // The padding leaves 153 dp at the top for the header and tabs, and 98 dp at the bottom
        // for the preview player, which is drawn over the same Box area.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .padding(start = 16.dp, top = 153.dp, end = 16.dp, bottom = 98.dp)
                .fillMaxSize(),
            verticalAlignment = Alignment.Top,
        ) { page ->
            val tab = tabs[page]
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
            ) {
                val libraryCategories = uiState.libraryCategories
                // True once categories have loaded with no items. In that case the library page
                // shows no category row, no search field and no list, only an empty weighted
                // spacer. While categories are still loading, the flag is false and the normal
                // layout is shown.
                val hasOnlyMixedCategory =
                    libraryCategories.isLoaded &&
                        libraryCategories.items.isEmpty()
                // The category row and search field appear only on the library page, and only when
                // the categories did not load empty.
                if (tab == SongLibraryMainTab.LIBRARY && !hasOnlyMixedCategory) {
                    SongLibraryCategories(
                        state = libraryCategories,
                        onSelectPlaylist = onLibraryCategoryClick,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // The field is fixed at 24 dp tall. Its icon, dimension pills and text field
                    // are centered vertically inside that height.
                    SongSearchField(
                        state = uiState.searchState,
                        hint = uiState.searchHint,
                        onFocus = onSearchOpen,
                        onInputChange = onSearchKeywordChange,
                        onSearch = onSearchConfirm,
                        onDimensionSelected = onSearchDimensionClick,
                        onCancel = onCancelSearch,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp),
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }

                if (tab == SongLibraryMainTab.LIBRARY) {
                    // Branches are checked in order: first empty categories, then an active search
                    // in the HISTORY stage, then an active search in the SUGGEST stage, then the
                    // singer grid when search is inactive and the library category matches the
                    // singer label. Anything else falls through to a song list showing search
                    // results or library content.
                    when {
                        hasOnlyMixedCategory -> {
                            Spacer(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                        }
                        uiState.searchState.isActive &&
                            uiState.searchState.stage == SongSearchStage.HISTORY -> {
                            SongSearchHistory(
                                history = uiState.searchState.history,
                                onHistoryClick = onSearchHistoryClick,
                                onClearHistory = onClearSearchHistory,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                        }
                        uiState.searchState.isActive &&
                            uiState.searchState.stage == SongSearchStage.SUGGEST -> {
                            SongSearchSuggestions(
                                input = uiState.searchState.input,
                                suggestions = uiState.searchState.suggestions,
                                isLoading = uiState.searchState.isSuggestLoading,
                                onSuggestionClick = onSearchSuggestionClick,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                        }
                        // The singer grid is chosen by comparing libraryContentCategory with a
                        // fixed label string. The value produced by the state must match that text
                        // exactly, or the song list is shown instead.
                        !uiState.searchState.isActive &&
                            uiState.libraryContentCategory == "歌手" -> {
                            SongSingerGrid(
                                content = uiState.singerContent,
                                onSingerClick = onSingerClick,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                            )
                        }
                        else -> {
                            // Names what the list is showing. For an active search in dimension D
                            // with input "abc", the key is "search:D:abc", using the enum's string
                            // form. With search off and category "hot", it is "library:hot". Each
                            // keystroke or dimension switch during search therefore produces a new
                            // key.
                            val contentKey = if (uiState.searchState.isActive) {
                                "search:${uiState.searchState.dimension}:${uiState.searchState.input}"
                            } else {
                                "library:${uiState.libraryContentCategory}"
                            }
                            // Restart the list whenever the tab or the shown content changes
                            key(tab, contentKey) {
                                // The same contentKey also feeds the next-page key inside
                                // SongList. Paging requests are then tied to the exact content
                                // shown, not just to the tab.
                                SongList(
                                    tab = tab,
                                    content = if (uiState.searchState.isActive) {
                                        uiState.searchState.resultContent
                                    } else {
                                        uiState.libraryContent
                                    },
                                    playerState = uiState.playerState,
                                    contentKey = contentKey,
                                    showInitialFeedback = true,
                                    onRefresh = { onRetry(tab) },
                                    onLoadMore = { onLoadMore(tab) },
                                    onSongClick = onSongClick,
                                    onFavoriteClick = onFavoriteClick,
                                    onAddToPlaylistClick = onAddToPlaylistClick,
                                    onRemoveFromPlaylistClick = onRemoveFromPlaylistClick,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1f),
                                )
                            }
                        }
                    }
                } else {
                    // Playlist and favorite pages are not wrapped in key(), so their list state
                    // survives content updates. contentFor picks each page's content by tab.
                    val tabContent = uiState.contentFor(tab)
                    SongList(
                        tab = tab,
                        content = tabContent,
                        playerState = uiState.playerState,
                        contentKey = null,
                        showInitialFeedback = true,
                        onRefresh = { onRetry(tab) },
                        onLoadMore = { onLoadMore(tab) },
                        onSongClick = onSongClick,
                        onFavoriteClick = onFavoriteClick,
                        onAddToPlaylistClick = onAddToPlaylistClick,
                        onRemoveFromPlaylistClick = onRemoveFromPlaylistClick,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                    )
                }
            }
        }

        // Drawn after the pager, so it sits above it at the bottom of the Box, inside the 98 dp
        // band the pager's padding leaves free.
        SongPreviewPlayer(
            state = uiState.playerState,
            onClick = onPlayerPlayClick,
            modifier = Modifier.align(Alignment.BottomCenter),
        )

        // The dialog is composed only while removeDialogState is non-null. Dismissing and
        // confirming just call the callbacks, which must clear that state for the dialog to
        // disappear.
        uiState.removeDialogState?.let { dialogState ->
            RemoveSongDialog(
                state = dialogState,
                onDismiss = onDismissRemoveDialog,
                onConfirm = onConfirmRemoveFromPlaylistClick,
            )
        }
    }
}

// Page count of the main tab pager.
private fun songLibraryScreenTabCount(tabs: Array<SongLibraryMainTab>): Int = tabs.size

// Selecting the tab already shown passes it to the callback; any other known tab scrolls the pager to it.
private fun onSongLibraryTabSelected(
    tabs: Array<SongLibraryMainTab>,
    state: PagerState,
    function: (SongLibraryMainTab) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    tab: SongLibraryMainTab,
) {
    // indexOf gives -1 for a tab that is not in the array. Since currentPage is never negative, -1
    // skips the first branch and then fails the range check, so nothing happens.
    val target = tabs.indexOf(tab)
    // On the page already shown, only the callback runs. For any other known tab, only the scroll
    // is launched, and the callback is not called from here.
    if (target == state.currentPage) {
        function(tab)
        return
    }
    if (target >= 0) {
        scope.launch {
            state.animateScrollToPage(target)
        }
    }
}

/**
 * Each preview renders the full screen on a 375x812 dp canvas, using a different prepared state
 * from SongLibraryPreviewData.
 */
@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryScreenPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.defaultState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryScreenLongTextPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.longTextState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibrarySearchHistoryPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.searchHistoryState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibrarySearchSuggestPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.searchSuggestState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibrarySingerPreview() {
    SongLibraryScreenPreviewContent(
        SongLibraryPreviewData.singerState()
    )
}

/**
 * Wraps the screen in hjTheme and passes a no-op lambda for every callback, by position and in
 * parameter order. Adding, removing or reordering a SongLibraryScreen parameter means updating
 * this list. The explicit lambda parameter types make each lambda match the slot it fills.
 */
@Composable
private fun SongLibraryScreenPreviewContent(uiState: SongLibraryUiState) {
    hjTheme {
        SongLibraryScreen(
            uiState,
            {},
            { _: SongLibraryMainTab -> },
            { _: SongLibraryMainTab -> },
            { _: SongLibraryMainTab -> },
            { _: SongLibraryCategoryUiModel -> },
            {},
            { _: String -> },
            {},
            { _: SongSearchDimension -> },
            { _: String -> },
            {},
            { _: String -> },
            { _: SongLibrarySingerUiModel -> },
            {},
            { _: SongLibrarySongUiModel -> },
            { _: SongLibrarySongUiModel -> },
            { _: SongLibrarySongUiModel -> },
            { _: SongLibrarySongUiModel -> },
            {},
            {},
            {},
        )
    }
}

/**
 * Main text color for titles, names, song rows, the search input and the header.
 */
internal val PrimaryTextColor = Color(0xFF333333)
private val SecondaryTextColor = Color(0xFF999999)
internal val SongListFeedbackBackgroundColor = Color.White
private val SongListFeedbackTextColor = Color(0xFF8F8F8F)
/**
 * The two retry colors are the left and right ends of the horizontal gradient on the retry buttons
 * in SongListErrorState and ErrorView.
 */
private val SongListRetryStartColor = Color(0xFFFF2398)
private val SongListRetryEndColor = Color(0xFFFF962A)
private val DividerColor = Color(0xFFEFEFEF)

/**
 * Full-size error view for one song list: an image, a message and a gradient retry button that
 * calls onRetry. forTab appends the tab name to each test tag. For example, the PLAYLIST tab
 * yields "song-library-retry-playlist", so each page's error view can be found separately.
 */
@Composable
private fun SongListErrorState(
    tab: SongLibraryMainTab,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SongListFeedbackBackgroundColor)
            .testTag("song-library-error-state".forTab(tab)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.song_empty_icon),
            contentDescription = null,
            modifier = Modifier
                .size(108.dp)
                .testTag("song-library-error-image".forTab(tab))
        )
        Text(
            text = "网络不给力，点击刷新试试",
            modifier = Modifier.padding(top = 20.dp),
            color = SongListFeedbackTextColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        // The 18 dp corner radius is half of the 36 dp height, which gives a full pill. clip comes
        // before background and clickable, so both the gradient and the ripple stay inside the
        // rounded shape.
        Box(
            modifier = Modifier
                .padding(top = 17.dp)
                .width(130.dp)
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            SongListRetryStartColor,
                            SongListRetryEndColor
                        )
                    )
                )
                .clickable(onClick = onRetry)
                .testTag("song-library-retry".forTab(tab)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "刷新",
                color = Color.White,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Bottom bar for the previewed song: title, an optional subtitle, a 42 dp play/pause touch target
 * at the top end, and a time row with the progress bar between the current time and the duration.
 * It only displays SongPreviewPlayerUiState. A tap anywhere on the round target calls onClick.
 */
@Composable
private fun SongPreviewPlayer(
    state: SongPreviewPlayerUiState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(98.dp)
            .background(Color.White)
            // Thin divider line along the top edge
            .drawBehind {
                // drawBehind paints the 0.5 dp line before the content, along y = 0 from the left
                // edge to the right edge.
                drawLine(
                    color = DividerColor,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 0.5f.dp.toPx()
                )
            }
    ) {
        // The text column is capped at 205 dp, so long titles ellipsize before they reach the play
        // button at the top end.
        Column(
            modifier = Modifier
                .padding(start = 20.dp, top = 10.dp)
                .width(205.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = state.title,
                color = PrimaryTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A blank subtitle removes the line entirely, instead of leaving an empty row with 2
            // dp of padding.
            if (state.subtitle.isNotBlank()) {
                Text(
                    text = state.subtitle,
                    modifier = Modifier.padding(top = 2.dp).testTag("song-preview-subtitle"),
                    color = SecondaryTextColor,
                    fontSize = 10.sp,
                    lineHeight = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The 42 dp clickable circle is larger than the 26 dp drawn button, which widens the touch
        // area without enlarging the glyph.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 10.dp, end = 12.dp)
                .size(42.dp)
                .clip(CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            PlayerPlayButton(
                isPlaying = state.isPlaying,
                modifier = Modifier
                    .size(26.dp)
                    .clip(CircleShape)
            )
        }
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = state.currentTimeText,
                color = SecondaryTextColor,
                fontSize = 10.sp,
                maxLines = 1
            )
            // weight(1f) gives the progress bar whatever width remains after the two time labels
            // and the 8 dp gaps on each side.
            PlayerProgress(
                progress = state.progress,
                previewLimitProgress = state.previewLimitProgress,
                modifier = Modifier
                    .padding(start = 8.dp, end = 8.dp)
                    .weight(1f)
                    .height(8.dp)
            )
            Text(
                text = state.durationText,
                color = SecondaryTextColor,
                fontSize = 10.sp,
                maxLines = 1
            )
        }
    }
}

/**
 * Horizontally scrolling row of category pills. With no items, it reserves the same 28 dp with a
 * Spacer, so the search field below keeps its position while categories load or when there are
 * none. A pill counts as selected when its category value equals that of selectedCategory. Each
 * pill reports its selection and name to accessibility and carries a test tag built from its
 * category.
 */
@Composable
private fun SongLibraryCategories(
    state: SongLibraryCategoryUiState,
    onSelectPlaylist: (SongLibraryCategoryUiModel) -> Unit,
    modifier: Modifier = Modifier
) {
    if (state.items.isEmpty()) {
        Spacer(
            modifier = modifier.height(28.dp)
        )
        return
    }

    Row(
        modifier = modifier
            .height(28.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        state.items.forEach { item ->
            val selected = item.category == state.selectedCategory?.category
            // The border is drawn before clip, on the pill shape at the outer edge. Padding comes
            // after clickable, so the whole padded pill is the touch target. The same selected
            // flag drives both border and text color.
            Text(
                text = item.name,
                modifier = Modifier
                    .border(
                        width = 1.dp,
                        color = if (selected) SongPink else SecondaryTextColor,
                        shape = SongFilterPillShape
                    )
                    .clip(SongFilterPillShape)
                    .background(Color.Transparent)
                    .clickable { onSelectPlaylist(item) }
                    .padding(
                        horizontal = SongFilterPillHorizontalPadding,
                        vertical = SongFilterPillVerticalPadding
                    )
                    .semantics {
                        this.selected = selected
                        contentDescription = item.name
                    }
                    .testTag("song-library-category:${item.category}"),
                color = if (selected) SongPink else SecondaryTextColor,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Pill metrics shared by category pills, search dimension pills and FilterPill.
 */
private val SongFilterPillHorizontalPadding = 8.dp
private val SongFilterPillVerticalPadding = 3.dp
private val SongFilterPillShape = RoundedCornerShape(14.dp)

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryFavoritePreview() {
    SongLibraryScreenPreviewContent(
        uiState = SongLibraryPreviewData.favoriteState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryPlaylistEmptyPreview() {
    SongLibraryScreenPreviewContent(
        uiState = SongLibraryPreviewData.playlistEmptyState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryPlaylistListPreview() {
    SongLibraryScreenPreviewContent(
        uiState = SongLibraryPreviewData.playlistListState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryRemoveDialogPreview() {
    SongLibraryScreenPreviewContent(
        uiState = SongLibraryPreviewData.removeDialogState()
    )
}

/**
 * Amber used as the tint of the favorited icon and as the color of the preview-limit marker on the
 * progress bar.
 */
private val FavoriteColor = Color(0xFFFFBA19)

/**
 * One 45 dp song row: the cover with its play overlay, title, artist and duration, a favorite icon
 * and an action button. Each callback receives the row's model. The cover and favorite actions are
 * disabled when songId is blank.
 */
@Composable
private fun SongLibrarySongRow(
    tab: SongLibraryMainTab,
    model: SongLibrarySongUiModel,
    isPlaying: Boolean,
    onCoverClick: (SongLibrarySongUiModel) -> Unit,
    onFavoriteClick: (SongLibrarySongUiModel) -> Unit,
    onAddClick: (SongLibrarySongUiModel) -> Unit,
    onRemoveClick: (SongLibrarySongUiModel) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(45.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank songId is passed down as hasAudioUrl = false, and the favorite icon below is not
        // clickable for the same condition.
        SongCover(
            coverUrl = model.coverUrl,
            isPlaying = isPlaying,
            hasAudioUrl = model.songId.isNotBlank(),
            onClick = { onCoverClick(model) },
            modifier = Modifier.size(45.dp),
        )
        // defaultMinSize keeps the text column at least 45 dp wide, even when the cover, icon and
        // button take most of the row.
        Column(
            modifier = Modifier
                .padding(start = 9.dp)
                .weight(1f)
                .defaultMinSize(minWidth = 45.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = model.title,
                color = PrimaryTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Row(
                modifier = Modifier.padding(top = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The artist text is capped at 126 dp, so the duration label next to it stays
                // visible.
                Text(
                    text = model.artistText,
                    modifier = Modifier
                        .widthIn(max = 126.dp),
                    color = SecondaryTextColor,
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = model.durationText,
                    modifier = Modifier.padding(start = 10.dp),
                    color = SecondaryTextColor,
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                )
            }
        }
        // The drawable, tint and content description all switch on isFavorited. A tint is applied
        // only to the favorited drawable; the normal drawable keeps its own colors.
        Image(
            painter = painterResource(
                id = if (model.isFavorited) {
                    R.drawable.icon_song_collected
                } else {
                    R.drawable.icon_song_normal
                },
            ),
            contentDescription = if (model.isFavorited) "已收藏" else "收藏",
            colorFilter = if (model.isFavorited) {
                ColorFilter.tint(FavoriteColor)
            } else {
                null
            },
            modifier = Modifier
                .padding(start = 10.dp, end = 13.dp)
                .size(18.dp)
                .clickable(enabled = model.songId.isNotBlank()) { onFavoriteClick(model) },
        )
        // On the PLAYLIST tab, the action is a remove button that is always enabled. On other
        // tabs, it is an add button whose label depends on isInOrderableList and whose enabled
        // state comes from isAddEnabled, so the two flags are independent.
        if (tab == SongLibraryMainTab.PLAYLIST) {
            SongActionButton(
                text = "移除",
                enabled = true,
                modifier = Modifier
                    .width(54.dp)
                    .height(27.dp),
                onClick = { onRemoveClick(model) },
            )
        } else {
            SongActionButton(
                text = if (model.isInOrderableList) "已加入" else "加入歌单",
                enabled = model.isAddEnabled,
                modifier = Modifier
                    .width(54.dp)
                    .height(27.dp),
                onClick = { onAddClick(model) },
            )
        }
    }
}

/**
 * Draws one label per enum value, in declaration order, matching the pager's page order. The
 * selected tab gets pink bold text and a pink 14x3 dp underline. Other tabs keep a white underline
 * of the same size, so the row's layout does not shift when the selection changes. A tap passes
 * the tapped tab to onTabSelected.
 */
@Composable
private fun SongLibraryTabs(
    tab: SongLibraryMainTab,
    onTabSelected: (SongLibraryMainTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.height(25.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SongLibraryMainTab.values().forEach { item ->
            val selected = item == tab
            Column(
                modifier = Modifier
                    .height(25.dp)
                    .clickable { onTabSelected(item) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = item.title,
                    color = if (selected) SongPink else PrimaryTextColor,
                    fontSize = 15.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                )
                Spacer(modifier = Modifier.height(3.dp))
                Box(
                    modifier = Modifier
                        .width(14.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (selected) SongPink else Color.White),
                )
            }
        }
    }
}

/**
 * Adapts one tab's content state to UISwipeRefreshWrapper. The status, the load-more state and the
 * next-page key come from the extension functions further down. Pull-to-refresh and nested scroll
 * are off, and the loadMoreThreshold is 3. itemKey returns each song's songId, so songIds serve as
 * item keys. Retry and refresh both call onRefresh.
 */
@Composable
private fun SongList(
    tab: SongLibraryMainTab,
    content: SongLibraryTabContentUiState,
    playerState: SongPreviewPlayerUiState,
    contentKey: String?,
    showInitialFeedback: Boolean,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onSongClick: (SongLibrarySongUiModel) -> Unit,
    onFavoriteClick: (SongLibrarySongUiModel) -> Unit,
    onAddToPlaylistClick: (SongLibrarySongUiModel) -> Unit,
    onRemoveFromPlaylistClick: (SongLibrarySongUiModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The status is computed once and reused for the next-page key, so both agree on whether the
    // list is currently shown.
    val status = content.swipeRefreshStatus()
    UISwipeRefreshWrapper(
        items = content.songs,
        state = UISwipeRefreshState(
            status,
            false,
            false,
            content.swipeRefreshLoadMoreState(),
            content.nextPageKey(
                status = status,
                tab = tab,
                contentKey = contentKey ?: tab.name,
            ),
        ),
        // Requests are ignored here; refresh and load-more go through the dedicated callbacks.
        onRequest = { _ -> },
        layoutStrategy = UISwipeRefreshLayout.Linear(),
        itemSpacing = 16.dp,
        loadMoreThreshold = 3,
        maxItemCount = Int.MAX_VALUE,
        enablePullRefresh = false,
        enableNestedScroll = false,
        backgroundColor = Color.White,
        showDivider = false,
        onRefresh = onRefresh,
        modifier = modifier,
        list = { _, song ->
            SongLibrarySongRow(
                tab = tab,
                model = song,
                isPlaying = playerState.isPlayingSong(song.songId),
                onCoverClick = onSongClick,
                onFavoriteClick = onFavoriteClick,
                onAddClick = onAddToPlaylistClick,
                onRemoveClick = onRemoveFromPlaylistClick,
            )
        },
        itemKey = { _, song -> song.songId },
        onRetry = onRefresh,
        onLoadMore = onLoadMore,
        emptyContent = { _ ->
            if (showInitialFeedback) {
                // showInitialFeedback gates both the empty view and the error view. Both SongList
                // call sites in SongLibraryScreen pass true.
                SongListEmptyState(
                    tab = tab,
                    message = content.emptyMessage,
                )
            }
        },
        errorContent = { retry ->
            if (showInitialFeedback) {
                SongListErrorState(
                    tab = tab,
                    onRetry = retry,
                )
            }
        },
        loadingContent = { },
        footerContent = { },
    )
}

/**
 * Empty view with a tab-specific image: a wide 180x120 dp image for LIBRARY, and the 108 dp icon
 * shared with the error view for PLAYLIST and FAVORITE. The message text comes from the content
 * state. Both when expressions list every tab without an else, so adding a tab to the enum
 * requires a branch in each.
 */
@Composable
private fun SongListEmptyState(
    tab: SongLibraryMainTab,
    message: String,
) {
    val imageRes = when (tab) {
        SongLibraryMainTab.LIBRARY -> R.drawable.songdesk_state_empty_bingbing
        SongLibraryMainTab.PLAYLIST,
        SongLibraryMainTab.FAVORITE -> R.drawable.song_empty_icon
    }
    val imageModifier = when (tab) {
        SongLibraryMainTab.LIBRARY -> Modifier
            .width(180.dp)
            .height(120.dp)
        SongLibraryMainTab.PLAYLIST,
        SongLibraryMainTab.FAVORITE -> Modifier.size(108.dp)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SongListFeedbackBackgroundColor)
            .testTag("song-library-empty-state".forTab(tab)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = null,
            modifier = imageModifier.testTag("song-library-empty-image".forTab(tab)),
        )
        Text(
            text = message,
            modifier = Modifier.padding(top = 20.dp),
            color = SongListFeedbackTextColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}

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
    // A local TextFieldValue keeps the cursor and selection, which a plain String taken from state
    // would lose. It starts from state.input with the cursor at the end.
    var textFieldValue by remember {
        mutableStateOf(TextFieldValue(state.input, TextRange(state.input.length)))
    }
    // 外部输入变化时同步到本地输入框，并把光标移到末尾
    LaunchedEffect(state.input) {
        // Equal text is skipped, so when the state only echoes what the user typed, the user's
        // cursor position is kept instead of jumping to the end.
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
        // Inner rounded box holding the icon, the optional dimension pills and the text field. It
        // takes the row's width minus the cancel text when that text is shown.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(18.dp))
                .background(SearchBackgroundColor)
                .drawBehind {
                    // The border is inset by half a stroke (0.5 dp) and shrunk by one full stroke
                    // (1 dp). This keeps the 1 dp line entirely inside the clipped rounded bounds
                    // instead of having half of it cut off.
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

            // During an active search, one pill per SongSearchDimension appears before the input,
            // followed by a 1x14 dp divider. When search is inactive, a 7 dp gap takes their
            // place.
            if (state.isActive) {
                Row(
                    modifier = Modifier.padding(start = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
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
                                    // Only the selected dimension pill gets a state description.
                                    // Unselected pills carry none.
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

            // The IME action is Search: it runs onSearch and then clears focus with force, which
            // also drops the keyboard. Because focus is cleared, the next time the field gains
            // focus, onFocus runs again.
            BasicTextField(
                value = textFieldValue,
                onValueChange = { value ->
                    textFieldValue = value
                    if (value.text != state.input) {
                        // Only text changes are reported upward. Cursor or selection moves update
                        // local state without calling onInputChange.
                        onInputChange(value.text)
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { focusState ->
                        val action = onFocus
                        // Runs onFocus only when the field gains focus.
                        if (focusState.isFocused) action()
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
                        // The hint is drawn beneath the inner text field and shown only while
                        // state.input is empty. The check reads the state value, not the local
                        // TextFieldValue.
                        if (state.input.isEmpty()) {
                            Text(
                                text = hint,
                                color = Color(0xFF6A6A6A),
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        innerTextField()
                    }
                },
            )
        }

        // The cancel text appears only during an active search. Focus is cleared before onCancel
        // runs, so the keyboard closes first.
        if (state.isActive) {
            Text(
                text = "取消",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .testTag("song-library-search-cancel")
                    .clickable {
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

/**
 * Fill and border colors of the search box, shared with MusicSingerSearchField. The border color
 * is also used for the divider after the dimension pills.
 */
private val SearchBackgroundColor = Color(0xFFF0F0F0)
private val SearchBorderColor = Color(0xFFDFDFDF)

/**
 * Picks the content state for a tab. For LIBRARY, isSearchMode chooses between searchContent and
 * libraryContent. PLAYLIST and FAVORITE map directly. In SongLibraryScreen, this is called only
 * for the non-library pages.
 */
private fun SongLibraryUiState.contentFor(mainTab: SongLibraryMainTab): SongLibraryTabContentUiState {
    return when (mainTab) {
        SongLibraryMainTab.LIBRARY -> if (isSearchMode) {
            searchContent
        } else {
            libraryContent
        }

        SongLibraryMainTab.PLAYLIST -> playlistContent
        SongLibraryMainTab.FAVORITE -> favoriteContent
    }
}

/**
 * Order matters here. An error wins only while no songs are loaded, so a failed refresh over an
 * existing list keeps showing the list. For example, an error with 0 songs gives Error. The same
 * error with 5 songs and isLoaded true gives List. No error with isLoaded false gives Loading,
 * even when songs exist.
 */
private fun SongLibraryTabContentUiState.swipeRefreshStatus(): UISwipeRefreshStatus {
    return when {
        // orEmpty treats a null errorMessage the same as an empty one, meaning no error.
        errorMessage.orEmpty().isNotEmpty() && songs.isEmpty() -> UISwipeRefreshStatus.Error
        !isLoaded -> UISwipeRefreshStatus.Loading
        songs.isEmpty() -> UISwipeRefreshStatus.Empty
        else -> UISwipeRefreshStatus.List
    }
}

/**
 * Precedence is an in-progress load first, then a stored error, then hasMore. For example,
 * isLoadingMore true with an error message still gives Loading. No load, a null or empty error and
 * hasMore false give End.
 */
private fun SongLibraryTabContentUiState.swipeRefreshLoadMoreState(): LoadMoreState {
    return when {
        isLoadingMore -> LoadMoreState.Loading
        !loadMoreErrorMessage.isNullOrEmpty() -> LoadMoreState.Error(loadMoreErrorMessage)
        hasMore -> LoadMoreState.Idle
        else -> LoadMoreState.End
    }
}

// A key for the next page exists only while the list is shown and more items remain.
private fun SongLibraryTabContentUiState.nextPageKey(
    status: UISwipeRefreshStatus,
    tab: SongLibraryMainTab,
    contentKey: String
): SongLibraryPageKey? {
    // For example, status List, hasMore true and offset 40 give SongLibraryPageKey(tab,
    // contentKey, 40). Loading, Empty or Error give null even when hasMore is true.
    return if (status == UISwipeRefreshStatus.List && hasMore) {
        SongLibraryPageKey(tab, contentKey, offset)
    } else {
        null
    }
}

/**
 * Vertical gradient from its first color at the top to white at the bottom of whatever bounds it
 * is given.
 */
@Composable
private fun TopBackground(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.background(
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFFFF0F8),
                    Color(0xFFFFFFFF),
                )
            )
        )
    )
}

/**
 * Returns the text with the first case-insensitive match of keyword styled in pink bold. Later
 * matches are left plain. An empty keyword, or no match, returns the text unchanged. For example,
 * "Hello World".highlighted("world") appends "Hello ", then a styled "World", then an empty tail.
 */
internal fun String.highlighted(keyword: String): AnnotatedString {
    if (keyword.isEmpty()) {
        return AnnotatedString(this)
    }
    // The styled slice is cut from the receiver at the match position, so the receiver's own
    // casing is kept rather than the keyword's.
    val startIndex = indexOf(keyword, ignoreCase = true)
    return buildAnnotatedString {
        if (startIndex < 0) {
            append(this@highlighted)
            return@buildAnnotatedString
        }
        append(this@highlighted.substring(0, startIndex))
        withStyle(
            SpanStyle(
                color = SongPink,
                fontWeight = FontWeight.Bold
            )
        ) {
            append(this@highlighted.substring(startIndex, startIndex + keyword.length))
        }
        append(this@highlighted.substring(startIndex + keyword.length))
    }
}

/**
 * Appends the lowercase tab name with a hyphen. For example, "song-library-retry".forTab(PLAYLIST)
 * gives "song-library-retry-playlist".
 */
private fun String.forTab(tab: SongLibraryMainTab): String {
    return "$this-${tab.name.lowercase()}"
}

/**
 * Parses "m:ss" text into milliseconds. Any string without exactly one colon, or with a part that
 * is not a whole number, gives 0. For example, "3:25" gives (3*60+25)*1000 = 205000, and "1:02:03"
 * splits into three parts and gives 0. A negative total is clamped to 0 before multiplying, so
 * "-1:30" gives 0.
 */
internal fun String.toPreviewDurationMs(): Long {
    val parts = split(':')
    if (parts.size != 2) {
        return 0L
    }
    val minutes = parts[0].toLongOrNull() ?: return 0L
    val seconds = parts[1].toLongOrNull() ?: return 0L
    return ((minutes * 60) + seconds).coerceAtLeast(0L) * 1000L
}

// Lays out the singers two per row, keyed by the stable keys of the row's singers.
private fun LazyListScope.singerGridContent(
    state: SongLibrarySingerContentUiState,
    onSearchSingerClick: (SongLibrarySingerUiModel) -> Unit
) {
    // chunked(2) leaves a single singer in the last row when the count is odd. Each row key joins
    // its singers' stableKeys with ":". For example, singers a, b and c become rows [a, b] and
    // [c], keyed "a:b" and "c".
    val rows = state.singers.chunked(2)
    items(
        items = rows,
        key = { row -> row.joinToString(":") { it.stableKey } }
    ) { row ->
        SongSingerRow(
            singers = row,
            onSearchSingerClick = onSearchSingerClick
        )
    }
}

/**
 * Grey of the unplayed track in PlayerProgress.
 */
private val ProgressTrackColor = Color(0xFFE5E5E5)

/**
 * Fixed 116 dp header: a back icon at the top-left that calls onBackClick, the title centered at
 * 51 dp from the top, and the rule text at 78 dp with up to two lines. Each element is placed by
 * absolute top padding inside a Box, so changing one offset does not move the others.
 */
@Composable
private fun Header(
    title: String,
    rule: String,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(116.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Image(
            painter = painterResource(R.drawable.icon_common_back),
            contentDescription = "返回",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 12.dp, top = 52.dp)
                .size(24.dp)
                .clickable(onClick = onBackClick),
        )
        Text(
            text = title,
            modifier = Modifier
                .padding(top = 51.dp)
                .fillMaxWidth(),
            color = PrimaryTextColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        Text(
            text = rule,
            modifier = Modifier
                .padding(start = 20.dp, top = 78.dp, end = 20.dp)
                .fillMaxWidth(),
            color = SecondaryTextColor,
            fontSize = 12.sp,
            lineHeight = 17.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
    }
}

/**
 * Played share of the track in pink over a grey track; a dot marks where the preview window ends.
 */
@Composable
private fun PlayerProgress(
    progress: Float,
    previewLimitProgress: Float,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        // The 2 dp track is centered vertically. In the 8 dp-tall canvas used by the player,
        // trackTop is (8 - 2) / 2 = 3 dp.
        val trackHeight = 2.dp.toPx()
        val trackTop = (size.height - trackHeight) / 2f
        drawRoundRect(
            color = ProgressTrackColor,
            topLeft = Offset(0f, trackTop),
            size = Size(size.width, trackHeight),
            cornerRadius = CornerRadius(trackHeight / 2f),
        )
        // progress is clamped to 0..1, so values below 0 draw no pink and values above 1 fill the
        // whole track.
        drawRoundRect(
            color = SongPink,
            topLeft = Offset(0f, trackTop),
            size = Size(size.width * progress.coerceIn(0f, 1f), trackHeight),
            cornerRadius = CornerRadius(trackHeight / 2f),
        )
        // A limit of zero or less hides the marker altogether.
        if (previewLimitProgress > 0f) {
            val radius = 3.dp.toPx()
            val markerX = size.width * previewLimitProgress.coerceIn(0f, 1f)
            // The 3 dp-radius dot is kept fully inside the canvas by clamping its center to
            // [radius, width - radius]. For example, with a width of 200 px, a radius of 9 px and
            // a limit of 1.0, markerX is 200, which is clamped to 191. When the canvas is narrower
            // than the dot, the dot is centered instead, because coerceIn throws when the lower
            // bound exceeds the upper bound.
            val centerX = if (size.width >= radius * 2f) {
                markerX.coerceIn(radius, size.width - radius)
            } else {
                size.width / 2f
            }
            drawCircle(
                color = FavoriteColor,
                radius = radius,
                center = Offset(centerX, size.height / 2f),
            )
        }
    }
}

/**
 * Search history of the current dimension, newest first, with a control that clears it.
 */
@Composable
private fun SongSearchHistory(
    history: List<String>,
    onHistoryClick: (String) -> Unit,
    onClearHistory: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.testTag("song-library-search-history")) {
        // The header row with the clear action appears only when history is non-empty. An empty
        // history leaves just the empty list.
        if (history.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "搜索历史",
                    modifier = Modifier.weight(1f),
                    color = SecondaryTextColor,
                    fontSize = 12.sp,
                )
                Text(
                    text = "清空",
                    modifier = Modifier
                        .testTag("song-library-search-history-clear")
                        .clickable(onClick = onClearHistory),
                    color = SecondaryTextColor,
                    fontSize = 12.sp,
                )
            }
        }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // History rows pass an empty keyword, so highlighted returns the plain text without
            // styling.
            items(history) { value ->
                SongSearchValueRow(value = value, keyword = "", onValueClick = onHistoryClick)
            }
        }
    }
}

/**
 * Suggestions for the typed input, the matching part of each highlighted.
 */
@Composable
private fun SongSearchSuggestions(
    input: String,
    suggestions: List<String>,
    isLoading: Boolean,
    onSuggestionClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier.testTag("song-library-search-suggest")) {
        // While suggestions are loading and none have arrived, the typed input is shown as a
        // single row highlighted in full, so there is still something to tap. It disappears as
        // soon as any suggestion exists.
        if (isLoading && suggestions.isEmpty()) {
            item { SongSearchValueRow(value = input, keyword = input, onValueClick = onSuggestionClick) }
        }
        items(suggestions) { value ->
            SongSearchValueRow(value = value, keyword = input, onValueClick = onSuggestionClick)
        }
    }
}

/**
 * Full-width clickable text row. A click passes the raw value, not the styled text, to
 * onValueClick.
 */
@Composable
private fun SongSearchValueRow(
    value: String,
    keyword: String,
    onValueClick: (String) -> Unit,
) {
    Text(
        text = value.highlighted(keyword),
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onValueClick(value) }
            .padding(vertical = 13.dp),
        color = PrimaryTextColor,
        fontSize = 14.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Recommended singers, two to a row.
 */
@Composable
private fun SongSingerGrid(
    content: SongLibrarySingerContentUiState,
    onSingerClick: (SongLibrarySingerUiModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rows of two come from singerGridContent; the LazyColumn provides scrolling and only composes
    // rows on screen.
    LazyColumn(modifier = modifier.testTag("song-library-singer-grid")) {
        singerGridContent(state = content, onSearchSingerClick = onSingerClick)
    }
}

/**
 * Each singer card takes an equal share of the row's width. It shows a pink circle with
 * singer.initial and the name, ellipsized to one line. Tapping a card passes that singer to
 * onSearchSingerClick.
 */
@Composable
private fun SongSingerRow(
    singers: List<SongLibrarySingerUiModel>,
    onSearchSingerClick: (SongLibrarySingerUiModel) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        singers.forEach { singer ->
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp)
                    .border(width = 1.dp, color = Color(0xFFEEEEEE), shape = RoundedCornerShape(8.dp))
                    .clickable { onSearchSingerClick(singer) }
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(DialogButtonPink),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = singer.initial,
                        color = SongListFeedbackBackgroundColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = singer.artistName,
                    modifier = Modifier.padding(start = 9.dp),
                    color = PrimaryTextColor,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Keeps a lone singer at half width in the last row.
        if (singers.size == 1) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Test tags and fixed texts. Several of these values also appear as inline literals in the
 * composables above, and those places do not read the constants, so the two spellings are kept in
 * step only by hand.
 */
private const val SONG_SINGER_GRID_TEST_TAG = "song-library-singer-grid"
private const val SONG_SINGER_CARD_TEST_TAG = "song-library-singer-card"
private const val SONG_SINGER_PAGE_SIZE_TEST_TAG = "song-library-singer-page-size"
private const val SONG_SEARCH_FIELD_TEST_TAG = "song-library-search-field"
private const val SONG_SEARCH_CANCEL_TEST_TAG = "song-library-search-cancel"
private const val SONG_SEARCH_HISTORY_CLEAR_TEST_TAG = "song-library-search-history-clear"
private const val SONG_SEARCH_HISTORY_TEST_TAG = "song-library-search-history"
private const val SONG_SEARCH_SUGGEST_TEST_TAG = "song-library-search-suggest"
private const val SONG_SEARCH_DIMENSION_TEST_TAG = "song-library-search-dimension"
private const val SONG_CATEGORY_TEST_TAG = "song-library-category"
private const val SONG_LIST_ERROR_STATE_TEST_TAG = "song-library-error-state"
private const val SONG_LIST_ERROR_IMAGE_TEST_TAG = "song-library-error-image"
private const val SONG_LIST_EMPTY_IMAGE_TEST_TAG = "song-library-empty-image"
private const val SONG_LIST_RETRY_TEST_TAG = "song-library-retry"
private const val SONG_PREVIEW_SUBTITLE_TEST_TAG = "song-preview-subtitle"
/**
 * Singers per board page, used in SingerBoardDialog's page count. SINGER_BOARD_COLUMNS sets the
 * fixed column count of SingerBoardGrid.
 */
private const val SINGER_BOARD_PAGE_SIZE = 20
private const val SINGER_BOARD_COLUMNS = 4
/**
 * Retry label and fallback error message used by ErrorView. The message also matches the text in
 * SongListErrorState.
 */
private const val SONG_LIST_RETRY_TEXT = "刷新"
private const val SONG_LIST_ERROR_MESSAGE = "网络不给力，点击刷新试试"

/**
 * Display model for one singer board card, built in SingerBoardDialog with fallbacks for a blank
 * id and name. The example value decides the card's preview kind: a GIF URL, another non-blank
 * value, or nothing.
 */
private data class SingerBoardSingerUi(
    val id: String,
    val name: String,
    val pinyin: String,
    val initial: String,
    val avatarUrl: String,
    val example: String,
)

/**
 * Fills the space it is given and centers one grey line of text in it. This is used for the
 * loading message.
 */
@Composable
internal fun CenterMessage(
    text: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = SecondaryTextColor, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Numbered song list for MusicSongLibraryUiState, with its own infinite scrolling. A derived
 * canLoadMore flag becomes true when the last visible item is within 3 of the end and nothing
 * blocks loading. The effect keyed on that flag calls onLoadMore on each change to true. The list
 * shows one hint item, one empty item or one row per song, followed by a load-more footer.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun EnhancedSongList(
    state: MusicSongLibraryUiState,
    currentTrack: MusicPlayerTrack?,
    actions: SongLibraryActions,
    modifier: Modifier = Modifier,
    emptyMessage: String? = null,
) {
    val listState = rememberLazyListState()
    // Remembered per state and listState, so a new state object rebuilds the derived state. Within
    // one state, derivedStateOf recomputes only when the list's layout info changes, and
    // recomposes readers only when the Boolean result flips.
    val canLoadMore by remember(state, listState) {
        derivedStateOf {
            // No more pages, an initial load, an ongoing load-more or a non-blank error each block
            // loading.
            if (!state.hasMore || state.initialLoading || state.loadingMore || state.error.isNotBlank()) {
                return@derivedStateOf false
            }
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf false
            // For example, with 20 items in total, a last visible index of 17 gives 17 >= 17 and
            // starts loading, while 16 does not. totalItemsCount includes the footer item whenever
            // it is present.
            lastVisible >= listState.layoutInfo.totalItemsCount - 3
        }
    }
    // The effect restarts only when canLoadMore changes. Staying true across recompositions does
    // not call onLoadMore again, so another call requires the flag to drop back to false first,
    // for example while loadingMore is true.
    LaunchedEffect(canLoadMore) {
        if (canLoadMore) actions.onLoadMore()
    }
    // A non-blank emptyMessage overrides everything, even loaded songs. Otherwise, an empty song
    // list becomes a single empty item.
    val displayItems = if (!emptyMessage.isNullOrBlank()) {
        listOf<SongListDisplayItem>(SongListDisplayItem.MasterHintItem(emptyMessage))
    } else if (state.songs.isEmpty()) {
        listOf(SongListDisplayItem.EmptyItem)
    } else {
        state.songs.map { SongListDisplayItem.SongItem(it) }
    }
    // With exactly one display item, whether a hint, the empty item or a single song, that item is
    // stretched to fill the list's viewport.
    val singletonMode = remember(displayItems.size) { displayItems.size == 1 }
    LazyColumn(
        state = listState,
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // Keys are a song's songId, "master:" plus the hint message, or the fixed "empty" string.
        // contentType lets rows of the same kind reuse compositions while scrolling.
        items(
            items = displayItems,
            key = { item ->
                when (item) {
                    is SongListDisplayItem.SongItem -> item.track.songId
                    is SongListDisplayItem.MasterHintItem -> "master:${item.message}"
                    SongListDisplayItem.EmptyItem -> "empty"
                }
            },
            contentType = { item ->
                when (item) {
                    is SongListDisplayItem.SongItem -> "song"
                    is SongListDisplayItem.MasterHintItem -> "hint"
                    SongListDisplayItem.EmptyItem -> "empty"
                }
            },
        ) { item ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (singletonMode) {
                            Modifier.fillParentMaxSize()
                        } else {
                            Modifier
                        },
                    ),
            ) {
                // The shown number comes from indexOf on state.songs plus one, so it is the
                // 1-based position of the first track equal to this one.
                when (item) {
                    is SongListDisplayItem.SongItem -> SongRow(
                        track = item.track,
                        index = state.songs.indexOf(item.track) + 1,
                        currentTrack = currentTrack,
                        onPlay = { actions.onPlayTrack(item.track) },
                        onSinger = { actions.onChooseSinger(item.track) },
                    )
                    is SongListDisplayItem.MasterHintItem -> StatusMessage(text = item.message)
                    SongListDisplayItem.EmptyItem -> StatusMessage(
                        text = emptyText(state),
                    )
                }
            }
        }
        // Footer: a loading line while loadingMore is true, or an end line when there are no more
        // pages and at least one song exists. Otherwise there is no footer item.
        if (state.loadingMore) {
            item(contentType = "load_more") {
                LoadMoreMessage(text = "正在加载更多...")
            }
        } else if (!state.hasMore && state.songs.isNotEmpty()) {
            item(contentType = "load_more") {
                LoadMoreMessage(text = "没有更多歌曲了")
            }
        }
    }
    // When an error occurs with songs already shown, a clickable retry line is emitted after the
    // LazyColumn. Its click calls onLoadMore directly, bypassing the canLoadMore check.
    if (state.error.isNotBlank() && state.songs.isNotEmpty()) {
        LoadMoreMessage(
            text = "加载失败，点击重试",
            onClick = actions.onLoadMore,
        )
    }
}

/**
 * A 64 dp row with the 1-based index, the title and artist (with fallback labels when blank) and a
 * singer button. A divider indented by 46 dp follows the row. The row is tinted and its texts turn
 * pink when currentTrack has the same songId. Tapping the row calls onPlay; tapping the button
 * calls onSinger.
 */
@Composable
private fun SongRow(
    track: MusicPlayerTrack,
    index: Int,
    currentTrack: MusicPlayerTrack?,
    onPlay: () -> Unit,
    onSinger: () -> Unit,
) {
    val selected = currentTrack?.songId == track.songId
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(if (selected) Color(0xFFFFF5F7) else Color.White, RoundedCornerShape(12.dp))
            .clickable(onClick = onPlay)
            .padding(horizontal = 10.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        Text(
            text = "$index",
            modifier = Modifier.width(34.dp),
            color = if (selected) SongPink else Color(0xFF8A8F98),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = track.title.ifBlankLabel("未命名歌曲"),
                color = if (selected) SongPink else PrimaryTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = track.artistName.ifBlankLabel("未知歌手"),
                color = SecondaryTextColor,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        BoxStyledButton(
            text = "选歌手",
            color = SongPink,
            height = 34.dp,
            width = 76.dp,
            onClick = onSinger,
        )
    }
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().padding(start = 46.dp),
        thickness = 1.dp,
        color = DividerColor,
    )
}

/**
 * Card for the current track and its singer: the avatar from profile, the title, the artist with a
 * change-singer button, and a row of two info pills plus a like action. profile may be null, in
 * which case the avatar gets an empty URL and the date pill shows its fallback label.
 */
@Composable
private fun SelectedSingerPreview(
    track: MusicPlayerTrack,
    profile: MusicSongLibrarySingerProfile?,
    actionLabel: String,
    onLike: () -> Unit,
    onSinger: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .padding(horizontal = 18.dp)
            .fillMaxWidth()
            .height(114.dp)
            .background(Color(0xFFF8FAFC), RoundedCornerShape(20.dp))
            .padding(10.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        MusicAvatar(
            imageUrl = profile?.avatar.orEmpty(),
            modifier = Modifier.width(90.dp),
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = track.title.ifBlankLabel("未命名歌曲"),
                color = PrimaryTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            ) {
                Text(
                    text = track.artistName.ifBlankLabel("未知歌手"),
                    modifier = Modifier.weight(1f),
                    color = SecondaryTextColor,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                BoxStyledButton(
                    text = "换歌手",
                    color = Color(0xFFFFE3EA),
                    textColor = SongPink,
                    height = 38.dp,
                    width = 78.dp,
                    onClick = onSinger,
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            ) {
                // A null profile, a null updated_at or a blank formatted date each fall back to
                // the fixed label, through orEmpty and then ifBlankLabel.
                InfoPill(text = profile?.updated_at?.formatDate().orEmpty().ifBlankLabel("今日演唱"))
                // The format uses a grouping pattern under Locale.CHINA, and its argument is the
                // literal 1.
                InfoPill(text = "本次演唱？%,d ".format(Locale.CHINA, 1))
                Text(
                    text = "点赞",
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = onLike)
                        .padding(6.dp),
                    color = Color(0xFF8A8F99),
                    fontSize = 10.sp,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

/**
 * Full-screen singer picker: a title bar with a close icon, a gender image and a search field, a
 * row of fixed hot-search labels, a grid of singer cards with a letter index, and page controls.
 * Singers from state are mapped to SingerBoardSingerUi once per list instance. Selections go out
 * as the original MusicSongLibrarySinger, looked up by index, so the grid's order must match
 * state.singers. Back presses and dismiss requests both call onClose.
 */
@Composable
private fun SingerBoardDialog(
    state: MusicSongLibraryUiState,
    onSearch: (String) -> Unit,
    onSelect: (MusicSongLibrarySinger) -> Unit,
    onClose: () -> Unit,
    onRetry: () -> Unit,
) {
    // The local search text resets whenever state.singerKeyword changes, so an externally set
    // keyword replaces whatever was typed.
    var searchText by remember(state.singerKeyword) { mutableStateOf(state.singerKeyword) }
    // Maps the name filter to the board's gender filter. Any value other than MALE or FEMALE
    // becomes ALL.
    val filter = remember(state.singerNameFilter) {
        when (state.singerNameFilter) {
            MusicSingerNameFilter.MALE -> SingerBoardGenderFilter.MALE
            MusicSingerNameFilter.FEMALE -> SingerBoardGenderFilter.FEMALE
            else -> SingerBoardGenderFilter.ALL
        }
    }
    val showContent = true
    val singers = remember(state.singers) {
        // A blank id falls back to "singer-<index>", so a singer at index 3 with a blank id gets
        // "singer-3", and blank ids stay distinct as grid keys. The initial is the first character
        // of the name, or of the fallback label, uppercased under Locale.CHINA.
        state.singers.mapIndexed { index, singer ->
            SingerBoardSingerUi(
                id = singer.singer_id.ifBlankLabel("singer-$index"),
                name = singer.name.ifBlankLabel("未知歌手"),
                pinyin = "PIN YIN",
                initial = singer.name.ifBlankLabel("未知歌手").take(1).uppercase(Locale.CHINA),
                avatarUrl = singer.avatar,
                example = singer.example,
            )
        }
    }
    BackHandler(onBack = onClose)
    // usePlatformDefaultWidth = false lets the content use the full screen width instead of the
    // platform's narrower dialog width, which fillMaxSize below depends on.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .semantics { contentDescription = "歌手选择" }
                .background(Color(0xFFF8FAFC)),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(92.dp)
                    .padding(horizontal = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "选歌手",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF111827),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = "搜索",
                    color = Color(0xFF767C87),
                    fontSize = 13.sp,
                )
                Spacer(modifier = Modifier.width(16.dp))
                Image(
                    painter = painterResource(R.drawable.singer_board_close),
                    contentDescription = "关闭歌手选择",
                    modifier = Modifier
                        .size(36.dp)
                        .clickable(onClick = onClose),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().height(86.dp).padding(start = 21.dp, end = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.singer_board_gender_tabs),
                    contentDescription = "性别筛选",
                    modifier = Modifier.width(96.dp).height(64.dp),
                    contentScale = ContentScale.FillBounds,
                )
                Spacer(modifier = Modifier.weight(1f))
                // Input is cut to 20 characters on every change. onSearch sends the local text,
                // not state.singerKeyword.
                MusicSingerSearchField(
                    value = searchText,
                    leadingIconRes = R.drawable.singer_board_search_icon,
                    onValueChange = { searchText = it.take(20) },
                    onSearch = { onSearch(searchText) },
                    placeholder = "搜索内容",
                    modifier = Modifier.width(265.dp).height(54.dp),
                    singleLine = true,
                    minHeight = 54.dp,
                    contentDescription = "搜索歌手",
                    testTag = SONG_SINGER_PAGE_SIZE_TEST_TAG,
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    cursorColor = Color(0xFF66B0FF),
                )
            }
            Row(modifier = Modifier.fillMaxWidth().padding(start = 18.dp)) {
                Text("热搜：", color = Color(0xFF98A2B3), fontSize = 10.sp)
                Text("国风", color = Color(0xFF30333A), fontSize = 10.sp)
                Text("分手情歌", color = Color(0xFF30333A), fontSize = 10.sp)
                Text("抒情", color = Color(0xFF30333A), fontSize = 10.sp)
                Text("新歌", color = Color(0xFF30333A), fontSize = 10.sp)
            }
            when {
                // Loading takes precedence over an error. Since showContent is true, the grid is
                // shown whenever neither applies, including when the list is empty.
                state.loadingSingers -> CenterMessage(text = "正在加载新人练习生...", modifier = Modifier.weight(1f))
                state.error.isNotBlank() -> ErrorView(text = state.error, onRetry = onRetry, modifier = Modifier.weight(1f))
                showContent -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .padding(start = 39.dp, top = 2.dp, end = 0.dp, bottom = 6.dp),
                ) {
                    // onSelect maps the grid index back into state.singers with getOrNull, so an
                    // index past the end of the list is ignored.
                    SingerBoardGrid(
                        singers = singers,
                        selectedIndex = state.singerPageIndex,
                        onSelect = { index ->
                            state.singers.getOrNull(index)?.let(onSelect)
                        },
                    )
                    // A fixed letter index image and the letters A to H are laid over the right
                    // end of the grid, in a column sized to the same 188 dp as the image.
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(top = 6.dp)
                            .height(188.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.singer_board_index_column),
                            contentDescription = "快速定位歌手",
                            modifier = Modifier.width(24.dp).height(188.dp),
                            contentScale = ContentScale.FillHeight,
                        )
                        Column(
                            modifier = Modifier.padding(start = 6.dp).height(188.dp),
                            verticalArrangement = Arrangement.SpaceBetween,
                        ) {
                            ('A'..'H').forEach { code ->
                                Text(code.toString(), color = if (code == 'C') Color(0xFFFF8BA6) else Color(0xFF6F737C), fontSize = 10.sp, maxLines = 1)
                            }
                        }
                    }
                }
            }
            // totalPages is a ceiling division; for example, 45 singers with a page size of 20
            // give (45 + 19) / 20 = 3. onChange moves singerPageIndex by delta, clamps the result
            // to 0..lastIndex of state.singers, and selects the singer at that index. With no
            // singers, the range is 0..0 and getOrNull returns null, so nothing is selected.
            SingerBoardControlBar(
                currentIndex = state.singerPageIndex,
                totalPages = (singers.size + SINGER_BOARD_PAGE_SIZE - 1) / SINGER_BOARD_PAGE_SIZE,
                onChange = { delta ->
                    (state.singerPageIndex + delta).coerceIn(0, state.singers.lastIndex.coerceAtLeast(0))
                        .let { next ->
                            state.singers.getOrNull(next)?.let(onSelect)
                        }
                },
            )
        }
    }
}

private enum class SingerBoardGenderFilter { ALL, MALE, FEMALE }

/**
 * Preview type of a singer card, decided in SingerBoardSingerCard from the example value. A null
 * kind means no preview.
 */
private enum class SingerBoardPreviewKind { GIF, AUDIO }

/**
 * Fixed-column grid of singer cards keyed by id. The card whose index equals selectedIndex is
 * drawn as selected, and a tap reports that card's index, not its id.
 */
@Composable
private fun SingerBoardGrid(
    singers: List<SingerBoardSingerUi>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(SINGER_BOARD_COLUMNS),
        contentPadding = PaddingValues(start = 0.dp, top = 0.dp, end = 27.dp, bottom = 17.dp),
        horizontalArrangement = Arrangement.spacedBy(17.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        modifier = Modifier
            .fillMaxSize()
            .testTag(SONG_SINGER_GRID_TEST_TAG),
    ) {
        itemsIndexed(
            items = singers,
            key = { _, singer -> singer.id },
            contentType = { _, _ -> "singer-card" },
        ) { index, singer ->
            SingerBoardSingerCard(
                singer = singer,
                isSelected = index == selectedIndex,
                onClick = { onSelect(index) },
            )
        }
    }
}

@Composable
private fun SingerBoardSingerCard(
    singer: SingerBoardSingerUi,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // An example ending in ".gif", in any case, gets an animated preview over the avatar and a
    // badge in the footer. Any other non-blank value gets two pills for listening and changing
    // singer. A blank value gets a single change-singer pill.
    val previewKind = when {
        singer.example.endsWith(".gif", ignoreCase = true) -> SingerBoardPreviewKind.GIF
        singer.example.isNotBlank() -> SingerBoardPreviewKind.AUDIO
        else -> null
    }
    // wrapContentSize lets the fixed 89x116 dp card keep its size inside a wider grid cell,
    // aligned to the top start.
    Column(
        modifier = Modifier
            .wrapContentSize(Alignment.TopStart)
            .size(width = 89.dp, height = 116.dp)
            .testTag(SONG_SINGER_CARD_TEST_TAG + ":${singer.id}")
            .then(
                if (singer.id == "role-singer" || singer.name == "周杰伦") {
                    Modifier.semantics { contentDescription = "周杰伦" }
                } else {
                    Modifier
                },
            )
            .clip(RoundedCornerShape(12.dp))
            .background(if (isSelected) Color(0xFFFFF5F7) else Color.White)
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Layers are drawn in order: the fallback avatar, the mask, the loaded avatar at 78 dp,
        // and finally the GIF on top when previewKind is GIF.
        Box(
            modifier = Modifier
                .size(89.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_music_avatar_fallback),
                contentDescription = null,
                modifier = Modifier.size(86.dp).background(Color.White, CircleShape),
                contentScale = ContentScale.Crop,
            )
            Image(
                painter = painterResource(R.drawable.ic_music_avatar_mask),
                contentDescription = null,
                modifier = Modifier.size(89.dp).background(Color.White, CircleShape),
                contentScale = ContentScale.FillBounds,
            )
            MusicAvatar(
                imageUrl = singer.avatarUrl,
                modifier = Modifier.size(78.dp),
            )
            if (previewKind == SingerBoardPreviewKind.GIF) {
                SingerBoardGifPreview(imageUrl = singer.example)
            }
        }
        Spacer(modifier = Modifier.height(7.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(
                    if (isSelected) R.drawable.singer_board_female_icon else R.drawable.singer_board_male_icon,
                ),
                contentDescription = null,
                modifier = Modifier.size(13.dp).background(Color.White, CircleShape),
                contentScale = ContentScale.Fit,
            )
            Spacer(modifier = Modifier.height(0.dp))
            Text(
                text = singer.name,
                modifier = Modifier.padding(start = 3.dp),
                color = if (isSelected) SongPink else Color(0xFF2F3A4A),
                fontSize = 11.sp,
                lineHeight = 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(modifier = Modifier.height(0.dp))
        Text(
            text = singer.pinyin,
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFFB2B7C3),
            fontSize = 8.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
        // Footer fixed at 21 dp, filled according to previewKind.
        Box(
            modifier = Modifier.padding(top = 5.dp).height(21.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                when (previewKind) {
                    SingerBoardPreviewKind.AUDIO -> {
                        PreviewPill(
                            text = "收听",
                            color = Color(0xFFEAF2FF),
                            textColor = Color(0xFF2F68D8),
                            selected = isSelected,
                        )
                        PreviewPill(
                            text = "换歌手",
                            color = Color(0xFFF7FAFC),
                            textColor = SongPink,
                            selected = isSelected,
                        )
                    }
                    SingerBoardPreviewKind.GIF -> Image(
                        painter = painterResource(R.drawable.singer_board_select_badge),
                        contentDescription = "已选中",
                        modifier = Modifier.width(34.dp).height(15.dp),
                        contentScale = ContentScale.Fit,
                    )
                    null -> {
                        PreviewPill(
                            text = "换歌手",
                            color = if (isSelected) Color(0xFFFFD5DE) else SongPink,
                            textColor = Color.White,
                            selected = isSelected,
                            width = 44.dp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Coil's AsyncImage loads the example URL into a 76 dp circle, cropped to fill it.
 */
@Composable
private fun SingerBoardGifPreview(imageUrl: String) {
    AsyncImage(
        model = imageUrl,
        contentDescription = null,
        modifier = Modifier.size(76.dp).clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Fixed-size pill. When selected, its background becomes the selected color regardless of the
 * color passed in. The 10000 dp corner radius is larger than any pill height, which gives fully
 * rounded ends.
 */
@Composable
private fun PreviewPill(
    text: String,
    color: Color,
    textColor: Color,
    selected: Boolean,
    width: Dp = 34.dp,
) {
    val finalColor = if (selected) Color(0xFFFFD5DE) else color
    Box(
        modifier = Modifier
            .height(21.dp)
            .width(width)
            .clip(RoundedCornerShape(10_000.dp))
            .background(finalColor),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            modifier = Modifier
                .padding(horizontal = 5.dp),
            color = textColor,
            fontSize = 9.sp,
            lineHeight = 11.sp,
            maxLines = 1,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Previous and next image buttons that call onChange with -1 and +1. The caller applies the step
 * and clamps it.
 */
@Composable
private fun SingerBoardControlBar(
    currentIndex: Int,
    totalPages: Int,
    onChange: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(47.dp).padding(horizontal = 27.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.End,
    ) {
        Image(
            painter = painterResource(R.drawable.singer_board_prev_icon),
            contentDescription = "上一页",
            modifier = Modifier.size(width = 38.dp, height = 41.dp).clickable { onChange(-1) },
            contentScale = ContentScale.Fit,
        )
        Text(
            text = "  ",
            color = Color(0xFFFFACBB),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.width(14.dp))
        Image(
            painter = painterResource(R.drawable.singer_board_next_icon),
            contentDescription = "下一页",
            modifier = Modifier.size(width = 38.dp, height = 41.dp).clickable { onChange(1) },
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Rounded search box with a leading icon, a BasicTextField with a placeholder, and a search text
 * button. Several defaults depend on singleLine: a corner radius of 16 or 20 dp, the icon
 * drawable, a gap of 8 or 10 dp, a text field height fixed at 34 dp or wrapping its content, and
 * the button's font size and padding. The IME Search action and the button both call onSearch.
 */
@Composable
private fun MusicSingerSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String,
    singleLine: Boolean = false,
    minHeight: Dp = 50.dp,
    horizontalPadding: Dp = 14.dp,
    cornerRadius: Dp = if (singleLine) 16.dp else 20.dp,
    leadingIconRes: Int = if (singleLine) R.drawable.singer_board_search_icon else R.drawable.search_primary_key,
    showActionTextWhenEmpty: Boolean = true,
    contentDescription: String? = null,
    testTag: String? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
    cursorColor: Color? = null,
) {
    val hasValue = value.isNotBlank()
    // The search button switches tint as soon as value contains non-blank text.
    val actionTint = if (hasValue) Color(0xFF1B6FFF) else Color(0xFF3D4652)

    // The content description is added as semantics only when it is non-null. Otherwise the plain
    // Modifier is chained in and nothing is added.
    Row(
        modifier = modifier
            .testTag(testTag.orEmpty())
            .then(contentDescription?.let { Modifier.semantics { this.contentDescription = it } } ?: Modifier)
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .clip(RoundedCornerShape(cornerRadius))
            .background(SearchBackgroundColor)
            .border(width = 1.dp, color = SearchBorderColor, shape = RoundedCornerShape(cornerRadius))
            .padding(horizontal = horizontalPadding, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(leadingIconRes),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(modifier = Modifier.width(if (singleLine) 8.dp else 10.dp))
        // contentPadding is applied inside the text field's fixed or wrapped height, so large
        // vertical padding shrinks the area left for the text.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = singleLine,
            textStyle = TextStyle(color = Color(0xFF181B20), fontSize = 11.sp, lineHeight = 15.sp),
            cursorBrush = SolidColor(cursorColor ?: Color(0xFF181B20)),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            modifier = Modifier
                .weight(1f)
                .then(if (singleLine) Modifier.height(34.dp) else Modifier.wrapContentHeight())
                .padding(contentPadding),
            decorationBox = { innerTextField ->
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                    if (value.isBlank()) {
                        Text(
                            text = placeholder,
                            color = Color(0xFFA5ADBA),
                            fontSize = if (singleLine) 10.sp else 11.sp,
                            lineHeight = 15.sp,
                        )
                    }
                    innerTextField()
                }
            },
        )
        if (value.length > 0) {
            Text(
                text = "  ",
                modifier = Modifier.padding(end = 8.dp),
                color = Color(0xFF98A2B3),
                fontSize = 10.sp,
            )
        }
        Text(
            text = "搜索",
            modifier = Modifier
                .clickable(onClick = onSearch)
                .padding(horizontal = if (singleLine) 12.dp else 14.dp),
            color = actionTint,
            fontSize = if (singleLine) 13.sp else 12.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 16.sp,
            maxLines = 1,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Filter area: hot and new pills, one pill per language entry, then one pill per visible dimension
 * group. A group's options expand into a nested FlowRow right after its pill. At most one group's
 * options are shown at a time, namely the group in currentExpanded.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CategorySection(
    state: MusicSongLibraryUiState,
    categoryPlan: MusicSongLibraryCategoryPlan,
    onDimensionChange: (MusicSongLibraryFilterDimension) -> Unit,
    onCategoryChange: (MusicSongLibraryFilterDimension?, MusicSongCategory?) -> Unit,
    onLanguageChange: (MusicSongLanguage) -> Unit,
) {
    // Local state for which group the user opened. Null means falling back to the dimension
    // currently selected in state.
    var expandedDimension by remember { mutableStateOf<MusicSongLibraryFilterDimension?>(null) }
    // When nothing was opened locally, the group of the current filterDimension is expanded if
    // that group is visible. For example, filterDimension X, visible, with expandedDimension null,
    // expands X. A dimension not in visibleGroups gives null.
    val currentExpanded = expandedDimension ?: state.filterDimension?.let { current ->
        categoryPlan.visibleGroups.firstOrNull { it.dimension == current }?.dimension
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp)
            .padding(top = 12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(40.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("全部歌曲", color = Color(0xFF1F2024), fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(10.dp))
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The hot and new pills count as selected only when no dimension filter is active and
            // the category matches.
            FilterPill(
                text = "热歌",
                selected = state.filterDimension == null && state.category == categoryPlan.hotCategory,
                onClick = { onCategoryChange(null, categoryPlan.hotCategory) },
            )
            FilterPill(
                text = "新歌",
                selected = state.filterDimension == null && state.category == categoryPlan.newCategory,
                onClick = { onCategoryChange(null, categoryPlan.newCategory) },
            )
            categoryPlan.languageEntries.forEach { entry ->
                FilterPill(
                    text = entry.label,
                    selected = entry.language == state.language,
                    onClick = { onLanguageChange(entry.language) },
                )
            }
            // A 5 dp gap separates the language pills from the group pills, and only when both
            // lists are non-empty.
            if (categoryPlan.languageEntries.isNotEmpty() && categoryPlan.visibleGroups.isNotEmpty()) Spacer(modifier = Modifier.width(5.dp))
            categoryPlan.visibleGroups.forEach { group ->
                val selected = state.filterDimension == group.dimension
                FilterPill(
                    text = group.menuLabel,
                    selected = selected,
                    expanded = selected && currentExpanded == group.dimension,
                    onClick = {
                        if (state.filterDimension == group.dimension) {
                            // Tapping the group already selected toggles the local expansion for
                            // that group. Tapping another group clears the local expansion and
                            // reports the new dimension.
                            expandedDimension = if (expandedDimension == group.dimension) null else group.dimension
                        } else {
                            expandedDimension = null
                            onDimensionChange(group.dimension)
                        }
                    },
                )
                if (currentExpanded == group.dimension) {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Choosing an option reports the group's dimension together with the
                        // option's category, then clears the local expansion.
                        group.options.forEach { option ->
                            FilterPill(
                                text = option.label,
                                selected = option.category == state.category,
                                onClick = {
                                    onCategoryChange(group.dimension, option.category)
                                    expandedDimension = null
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 22 dp pill whose background and text color switch on selected. Padding comes after clickable, so
 * the whole pill is the touch target.
 */
@Composable
private fun FilterPill(
    text: String,
    selected: Boolean,
    expanded: Boolean = false,
    onClick: () -> Unit,
) {
    val containerColor = if (selected) Color(0xFFFFEDF1) else Color(0xFFF4F7FC)
    val textColor = if (selected) SongPink else Color(0xFF4A4F58)
    Row(
        modifier = Modifier
            .height(22.dp)
            .background(containerColor, SongFilterPillShape)
            .clickable(onClick = onClick)
            .padding(horizontal = SongFilterPillHorizontalPadding, vertical = SongFilterPillVerticalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Centered error image, message and gradient retry pill. A blank text falls back to the default
 * error message. The Box and the image use the test tag strings as their content descriptions.
 */
@Composable
private fun ErrorView(
    text: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .semantics { contentDescription = SONG_LIST_ERROR_STATE_TEST_TAG },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_music_list_error),
                contentDescription = SONG_LIST_ERROR_IMAGE_TEST_TAG,
                modifier = Modifier.size(width = 43.dp, height = 52.dp),
                contentScale = ContentScale.Fit,
            )
            Spacer(modifier = Modifier.height(11.dp))
            Text(
                text = text.ifBlankLabel(SONG_LIST_ERROR_MESSAGE),
                color = SongListFeedbackTextColor,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(SongListRetryStartColor, SongListRetryEndColor),
                        ),
                        shape = CircleShape,
                    )
                    .clickable(onClick = onRetry)
                    .padding(horizontal = 19.dp, vertical = 0.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = SONG_LIST_RETRY_TEXT,
                    color = Color.White,
                    fontSize = 10.sp,
                )
            }
        }
    }
}

/**
 * Fills its parent and centers an icon above a message. The icon is chosen by comparing the text.
 */
@Composable
private fun StatusMessage(text: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Must match emptyText's fallback exactly. The search-empty and singer-empty messages
            // are different strings, so they get the error image.
            val imageResId = if (text == "没有歌曲") {
                R.drawable.ic_music_list_empty
            } else {
                R.drawable.ic_music_list_error
            }
            // The content description reports which image was chosen, using the empty or error
            // test tag string.
            Image(
                painter = painterResource(id = imageResId),
                contentDescription = if (imageResId == R.drawable.ic_music_list_empty) {
                    SONG_LIST_EMPTY_IMAGE_TEST_TAG
                } else {
                    SONG_LIST_ERROR_IMAGE_TEST_TAG
                },
                modifier = Modifier.size(width = 43.dp, height = 52.dp),
                contentScale = ContentScale.Fit,
            )
            Spacer(modifier = Modifier.height(11.dp))
            Text(
                text = text,
                color = SongListFeedbackTextColor,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }
    }
}

/**
 * Full-width, centered footer text. It is clickable only when onClick is given, and the padding
 * sits inside the touch area.
 */
@Composable
internal fun LoadMoreMessage(
    text: String,
    onClick: (() -> Unit)? = null,
) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 12.dp),
        color = SecondaryTextColor,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * Rounded button with an optional leading icon text and a label that ellipsizes. The icon text
 * defaults to "+" and is hidden when null or blank. textColor tints both the icon and the label.
 */
@Composable
private fun BoxStyledButton(
    text: String,
    color: Color,
    height: Dp,
    width: Dp,
    textColor: Color = Color(0xFF7A8190),
    iconText: String? = "+",
    iconSize: Dp? = null,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .height(height)
            .width(width)
            .background(color, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
    ) {
        if (!iconText.isNullOrBlank()) {
            Text(
                text = iconText,
                modifier = Modifier
                    .width(14.dp)
                    .padding(end = 2.dp),
                color = textColor,
                fontSize = 12.sp,
                lineHeight = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
        Text(
            text = text,
            color = textColor,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            maxLines = 1,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * RoundedCornerShape(50) is a percentage, so the ends are fully round at any height.
 */
@Composable
private fun InfoPill(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .background(Color(0xFFF0F3F8), RoundedCornerShape(50))
            .padding(horizontal = 6.dp, vertical = 3.dp),
        color = Color(0xFF5D6471),
        fontSize = 10.sp,
    )
}

/**
 * Chooses the empty message in priority order: a keyword that is non-blank after trimming, then a
 * non-blank current singer name, then the plain fallback, which StatusMessage compares against to
 * pick its image. For example, a keyword of spaces trims to blank, so with a singer name set, the
 * singer message is used.
 */
private fun emptyText(state: MusicSongLibraryUiState): String {
    return when {
        state.keyword.trim().isNotBlank() -> "没有搜索到歌曲"
        state.currentSingerName.isNotBlank() -> "歌手 ${state.currentSingerName} 暂无作品"
        else -> "没有歌曲"
    }
}

// Centered message shown while the song library is loading.
internal val LoadingCenterMessage: @Composable () -> Unit = {
    CenterMessage("正在加载中")
}

// Footer of the paged song list; the Boolean argument is not used.
internal val LoadMoreFooter: @Composable (LoadMoreState, Boolean, () -> Unit) -> Unit = { loadMoreState, _, retry ->
    when (loadMoreState) {
        // Loading shows a line, an error shows a clickable line that calls retry, and Idle or End
        // show nothing.
        LoadMoreState.Loading -> LoadMoreMessage("正在加载中")
        is LoadMoreState.Error -> LoadMoreMessage("加载失败，点击重试", retry)
        LoadMoreState.Idle, LoadMoreState.End -> {}
    }
}
