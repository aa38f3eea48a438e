package com.bralefen.musicplayer.outroom

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.bralefen.musicplayer.R
import java.util.Locale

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
private const val SONG_LIST_EMPTY_STATE_TEST_TAG = "song-library-empty-state"
private const val SONG_LIST_EMPTY_IMAGE_TEST_TAG = "song-library-empty-image"
private const val SONG_LIST_RETRY_TEST_TAG = "song-library-retry"
private const val SONG_PREVIEW_SUBTITLE_TEST_TAG = "song-preview-subtitle"
/**
 * Used only to count pages; the grid itself shows every singer, SINGER_BOARD_COLUMNS per row.
 */
private const val SINGER_BOARD_PAGE_SIZE = 20
private const val SINGER_BOARD_COLUMNS = 4
private val SecondaryTextColor = Color(0xFF999999)
private val SongPink = Color(0xFFF963B2)
private val SongFilterPillShape = RoundedCornerShape(14.dp)
private val SongFilterPillHorizontalPadding = 8.dp
private val SongFilterPillVerticalPadding = 3.dp
private val SearchBackgroundColor = Color(0xFFF0F0F0)
private val SearchBorderColor = Color(0xFFDFDFDF)
private val SongListFeedbackTextColor = Color(0xFF8F8F8F)
private const val SONG_LIST_RETRY_TEXT = "刷新"
private const val SONG_LIST_ERROR_MESSAGE = "网络不给力，点击刷新试试"
private val SongListRetryStartColor = Color(0xFFFF2398)
private val SongListRetryEndColor = Color(0xFFFF962A)
private val DividerColor = Color(0xFFEFEFEF)
private val ProgressTrackColor = Color(0xFFE5E5E5)
private val PlayerButtonColor = Color(0xFF202124)
private val FavoriteColor = Color(0xFFFFBA19)

/**
 * Display model for one singer card. After mapping, id is never blank, and it serves as the grid
 * key.
 */
private data class SingerBoardSingerUi(
    val id: String,
    val name: String,
    val pinyin: String,
    val initial: String,
    val avatarUrl: String,
    val example: String,
)

@Composable
internal fun CenterMessage(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Fills the size it is given and centers the text; callers pass a weight to bound it.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = SecondaryTextColor, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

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
    // Recomputed whenever state changes, so a new page or a cleared error re-arms the check.
    // Returns false while nothing more remains, a load is running or an error is set, so scrolling
    // alone never retries a failed page.
    val canLoadMore by remember(state, listState) {
        derivedStateOf {
            if (!state.hasMore || state.initialLoading || state.loadingMore || state.error.isNotBlank()) {
                return@derivedStateOf false
            }
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf false
            // Fires once the last visible item is within three of the end. Example: 20 songs and
            // no footer give totalItemsCount 20, so index 17 becoming visible triggers. When a
            // footer item is present, it counts toward the total.
            lastVisible >= listState.layoutInfo.totalItemsCount - 3
        }
    }
    // Keyed on the boolean, so onLoadMore runs on each false-to-true change and not on every
    // scroll frame while it stays true.
    LaunchedEffect(canLoadMore) {
        if (canLoadMore) actions.onLoadMore()
    }
    // A non-blank emptyMessage replaces the songs entirely, even when songs are loaded.
    val displayItems = if (!emptyMessage.isNullOrBlank()) {
        listOf<SongListDisplayItem>(SongListDisplayItem.MasterHintItem(emptyMessage))
    } else if (state.songs.isEmpty()) {
        listOf(SongListDisplayItem.EmptyItem)
    } else {
        state.songs.map { SongListDisplayItem.SongItem(it) }
    }
    // True whenever there is exactly one display item, which also covers a list holding one song.
    // That item's box then fills the viewport, so a status message sits centered.
    val singletonMode = remember(displayItems.size) { displayItems.size == 1 }
    LazyColumn(
        state = listState,
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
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
    // Drawn after the LazyColumn rather than inside it, and only when a page failed after songs
    // had loaded. Tapping it calls onLoadMore directly, since canLoadMore stays false while the
    // error is set.
    if (state.error.isNotBlank() && state.songs.isNotEmpty()) {
        LoadMoreMessage(
            text = "没有更多歌曲了",
            onClick = actions.onLoadMore,
        )
    }
}

@Composable
private fun SongRow(
    track: MusicPlayerTrack,
    index: Int,
    currentTrack: MusicPlayerTrack?,
    onPlay: () -> Unit,
    onSinger: () -> Unit,
) {
    // Matched by songId; a null currentTrack highlights nothing.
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

@Composable
private fun Header(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(116.dp),
        contentAlignment = androidx.compose.ui.Alignment.TopCenter,
    ) {
        Image(
            painter = painterResource(R.drawable.icon_common_back),
            contentDescription = "返回",
            modifier = Modifier
                .padding(start = 12.dp, top = 52.dp)
                .size(24.dp)
                .clickable(onClick = onBack),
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
            text = subtitle,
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
                // A missing profile or timestamp, or a blank formatted date, falls back to the
                // default label.
                InfoPill(text = profile?.updated_at?.formatDate().orEmpty().ifBlankLabel("今日演唱"))
                // "%,d" groups digits with Chinese locale rules, e.g. 12345 becomes "12,345"; the
                // count here is always 1.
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

@Composable
private fun SingerBoardDialog(
    state: MusicSongLibraryUiState,
    onSearch: (String) -> Unit,
    onSelect: (MusicSongLibrarySinger) -> Unit,
    onClose: () -> Unit,
    onRetry: () -> Unit,
) {
    // Keyed on the state keyword, so a keyword changed from outside replaces whatever was typed.
    // Local edits are passed on only through onSearch.
    var searchText by remember(state.singerKeyword) { mutableStateOf(state.singerKeyword) }
    val filter = remember(state.singerNameFilter) {
        when (state.singerNameFilter) {
            MusicSingerNameFilter.MALE -> SingerBoardGenderFilter.MALE
            MusicSingerNameFilter.FEMALE -> SingerBoardGenderFilter.FEMALE
            else -> SingerBoardGenderFilter.ALL
        }
    }
    val showContent = true
    // Order is preserved, so an index in this list and in state.singers refers to the same singer;
    // onSelect below relies on that.
    val singers = remember(state.singers) {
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
    // A back press and an outside dismissal both go to onClose.
    BackHandler(onBack = onClose)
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
                state.loadingSingers -> CenterMessage(text = "正在加载新人练习生...", modifier = Modifier.weight(1f))
                state.error.isNotBlank() -> ErrorView(text = state.error, onRetry = onRetry, modifier = Modifier.weight(1f))
                showContent -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .padding(start = 39.dp, top = 2.dp, end = 0.dp, bottom = 6.dp),
                ) {
                    SingerBoardGrid(
                        singers = singers,
                        selectedIndex = state.singerPageIndex,
                        onSelect = { index ->
                            state.singers.getOrNull(index)?.let(onSelect)
                        },
                    )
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
            SingerBoardControlBar(
                currentIndex = state.singerPageIndex,
                totalPages = (singers.size + SINGER_BOARD_PAGE_SIZE - 1) / SINGER_BOARD_PAGE_SIZE,
                onChange = { delta ->
                    (state.singerPageIndex + delta).coerceIn(0, state.singers.lastIndex)
                        .let { next ->
                            state.singers.getOrNull(next)?.let(onSelect)
                        }
                },
            )
        }
    }
}

private enum class SingerBoardGenderFilter { ALL, MALE, FEMALE }

private enum class SingerBoardPreviewKind { GIF, AUDIO }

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
    // The ".gif" check must come first, since a GIF URL is also non-blank and would otherwise
    // count as audio. A blank example gives no preview kind.
    val previewKind = when {
        singer.example.endsWith(".gif", ignoreCase = true) -> SingerBoardPreviewKind.GIF
        singer.example.isNotBlank() -> SingerBoardPreviewKind.AUDIO
        else -> null
    }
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
        // Children draw in order, so the avatar covers the fallback and mask, and a GIF preview
        // covers the avatar.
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
            // The icon follows isSelected, not any gender data.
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

@Composable
private fun SingerBoardGifPreview(imageUrl: String) {
    AsyncImage(
        model = imageUrl,
        contentDescription = null,
        modifier = Modifier.size(76.dp).clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun PreviewPill(
    text: String,
    color: Color,
    textColor: Color,
    selected: Boolean,
    width: Dp = 34.dp,
) {
    // Selection overrides the passed color for every pill kind.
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
    // Blank text counts as empty for the action color, and likewise for the placeholder.
    val hasValue = value.isNotBlank()
    val actionTint = if (hasValue) Color(0xFF1B6FFF) else Color(0xFF3D4652)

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
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = singleLine,
            textStyle = TextStyle(color = Color(0xFF181B20), fontSize = 11.sp, lineHeight = 15.sp),
            cursorBrush = SolidColor(cursorColor ?: Color(0xFF181B20)),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            modifier = Modifier
                .weight(1f)
                .then(if (singleLine) Modifier.height(34.dp) else Modifier.wrapContentHeight())
                .padding(contentPadding),
            decorationBox = { innerTextField ->
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn under the inner text field in the same box, so the
                    // cursor shows over it.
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

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CategorySection(
    state: MusicSongLibraryUiState,
    categoryPlan: MusicSongLibraryCategoryPlan,
    onDimensionChange: (MusicSongLibraryFilterDimension) -> Unit,
    onCategoryChange: (MusicSongLibraryFilterDimension?, MusicSongCategory?) -> Unit,
    onLanguageChange: (MusicSongLanguage) -> Unit,
) {
    var expandedDimension by remember { mutableStateOf<MusicSongLibraryFilterDimension?>(null) }
    // A local expansion wins. With none, the group of the active filter dimension shows as open,
    // if it is among the visible groups.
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
            // Adds a gap only between two non-empty runs.
            if (categoryPlan.languageEntries.isNotEmpty() && categoryPlan.visibleGroups.isNotEmpty()) Spacer(modifier = Modifier.width(5.dp))
            categoryPlan.visibleGroups.forEach { group ->
                val selected = state.filterDimension == group.dimension
                FilterPill(
                    text = group.menuLabel,
                    selected = selected,
                    expanded = selected && currentExpanded == group.dimension,
                    onClick = {
                        if (state.filterDimension == group.dimension) {
                            // Only for the already-active dimension: a tap toggles the local
                            // expansion.
                            expandedDimension = if (expandedDimension == group.dimension) null else group.dimension
                        } else {
                            // Switching dimension drops the local expansion, so the new group
                            // opens through the fallback once state reports it.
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
            .fillMaxWidth()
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
            // A blank message falls back to the default network-error text.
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
            // are different strings, so they get the error image and prefix.
            val imageResId = if (text == "没有歌曲") {
                R.drawable.ic_music_list_empty
            } else {
                R.drawable.ic_music_list_error
            }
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
                text = buildString {
                    if (text == "没有歌曲") {
                        append(SONG_LIST_EMPTY_STATE_TEST_TAG)
                        append("：")
                    } else {
                        append(SONG_LIST_ERROR_STATE_TEST_TAG)
                        append("：")
                    }
                    append(text)
                },
                color = SongListFeedbackTextColor,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }
    }
}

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

@Composable
private fun PlayerPlayButton(
    playing: Boolean,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier.background(PlayerButtonColor)) {
        if (playing) {
            // Pause icon: two rounded bars.
            val barWidth = size.width * 0.12f
            // Bars are 12% wide at 36% and 55% of the width, leaving a 7% gap between them. They
            // are 42% tall and vertically centered. Example: a 40px square gives 4.8px bars,
            // 16.8px tall, starting at y 11.6.
            val barHeight = 0.42f * size.height
            val barTop = (size.height - barHeight) / 2f
            drawRoundRect(
                color = Color.White,
                topLeft = Offset(size.width * 0.36f, barTop),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(barWidth / 2f),
            )
            drawRoundRect(
                color = Color.White,
                topLeft = Offset(size.width * 0.55f, barTop),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(barWidth / 2f),
            )
        } else {
            // Play icon: a right-pointing triangle.
            val path = Path()
            // The triangle spans 42% to 68% of the width, with its tip at mid-height and its base
            // running from 32% to 68% of the height.
            path.moveTo(size.width * 0.42f, size.height * 0.32f)
            path.lineTo(size.width * 0.42f, size.height * 0.68f)
            path.lineTo(size.width * 0.68f, size.height * 0.5f)
            path.close()
            drawPath(path = path, color = Color.White)
        }
    }
}

@Composable
private fun PlayerProgress(
    progress: Float,
    buffered: Float,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        // The track is 2dp tall and vertically centered whatever the canvas height.
        val trackHeight = 2.dp.toPx()
        val trackTop = (size.height - trackHeight) / 2f
        drawRoundRect(
            color = ProgressTrackColor,
            topLeft = Offset(0f, trackTop),
            size = Size(size.width, trackHeight),
            cornerRadius = CornerRadius(trackHeight / 2f),
        )
        drawRoundRect(
            color = SongPink,
            topLeft = Offset(0f, trackTop),
            size = Size(size.width * progress.coerceIn(0f, 1f), trackHeight),
            cornerRadius = CornerRadius(trackHeight / 2f),
        )
        // A zero or negative buffered value hides the marker.
        if (buffered > 0f) {
            val radius = 3.dp.toPx()
            val markerX = size.width * buffered.coerceIn(0f, 1f)
            // Keep the dot inside the track when it is wide enough, otherwise center it.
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
        // Null or blank iconText drops the icon; the default shows "+".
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

private fun emptyText(state: MusicSongLibraryUiState): String {
    // The order sets priority: an active keyword wins over a chosen singer. The last text must
    // stay identical to the string StatusMessage checks for its empty image.
    return when {
        state.keyword.trim().isNotBlank() -> "没有搜索到歌曲"
        state.currentSingerName.isNotBlank() -> "歌手 ${state.currentSingerName} 暂无作品"
        else -> "没有歌曲"
    }
}
