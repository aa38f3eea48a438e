/*
 * Turns a stream of sync maps keyed by SyncKey.KeyOfSyncKey into per-room StateFlows. Each
 * extension picks one entry whose key joins a string constant with an id, reacts only when that
 * entry's version v changes, and decodes its data into a bean or state object. Every flow is
 * started eagerly in the caller's scope and holds null or a default until a matching entry
 * arrives. For the display state, toMusicAudienceRequestEntryState reads the scene fields and
 * hands an optional lyrics layout to a chain of JsonElement checks, which reject non-numbers,
 * non-finite values and out-of-range values. Bad nested style objects and bad layout values fall
 * back to the defaults of the Music* style types and are reported through onStyleFallback.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.utils.JSONUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicAudienceRequestTarget
import com.bralefen.musicplayer.api.MusicFixedLyricsLayoutSpec
import com.bralefen.musicplayer.api.MusicFixedLyricsLineStyle
import com.bralefen.musicplayer.api.MusicFixedLyricsLyricLayoutStyle
import com.bralefen.musicplayer.api.MusicFixedLyricsStyle
import com.bralefen.musicplayer.api.MusicFixedLyricsTitleLayoutStyle
import com.bralefen.musicplayer.api.MusicLyricsHorizontalAlignment
import com.bralefen.musicplayer.api.MusicPlayerVisibility
import com.bralefen.musicplayer.api.MusicRequestState
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongRequestBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.bean.ProomSetting
import com.bralefen.proom.bean.ProomSort
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.proom.virtualview.isEmptyData
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue

import java.net.URI

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * Each key string below is paired with a room, scene or live id in SyncKey.KeyOfSyncKey, so one
 * sync map can hold entries for several rooms at once.
 */
private const val PROOM_ROOM_KEY = "p_room"

private const val PROOM_LINK_USER_SORT_KEY = "p_link_user_sort"

private const val PROOM_USER_KEY = "p_user"

private const val PROOM_UPVOTE_KEY = "p_like"

private const val PROOM_SETTING_KEY = "p_setting"

private const val PROOM_NAMING_KEY = "p_naming"

private const val PLAY_SONG_DISPLAY_KEY = "play_song_display_state"

private const val PLAY_SONG_SINGING_KEY = "play_song_singing"

private const val PLAY_SONG_PLAYLIST_KEY = "play_song_playlist"

private const val PLAY_SONG_REQUEST_KEY = "play_song_request"

private const val LIVE_GAME_KEY = "live_game"

/**
 * mapNotNull drops maps where the entry is missing or null, so the state keeps its last bean
 * instead of resetting. distinctUntilChangedBy v re-parses only on a new version, so a changed
 * payload under the same v is ignored. conflate lets a slow collector skip straight to the newest
 * version. An entry whose data is null maps to a null bean, which differs from a missing entry.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.playSongingFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<PlaySongingBean?> {
    val key = SyncKey.KeyOfSyncKey(key = PLAY_SONG_SINGING_KEY, id = proomId)

    return mapNotNull { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue.v }
        .conflate()
        .map { syncValue ->
            syncValue.data?.toString()
                ?.let { rawJson -> JSONUtils.fromJson(PlaySongingBean::class.java, rawJson) }
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * Same pipeline as playSongingFlow, but it reads the playlist entry and decodes it as
 * PlayListBean.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.playSongPlayListFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<PlayListBean?> {
    val key = SyncKey.KeyOfSyncKey(key = PLAY_SONG_PLAYLIST_KEY, id = proomId)

    return mapNotNull { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue.v }
        .conflate()
        .map { syncValue ->
            syncValue.data?.toString()
                ?.let { rawJson -> JSONUtils.fromJson(PlayListBean::class.java, rawJson) }
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * It uses map instead of mapNotNull, so a missing entry reaches toMusicRequestState as null and
 * resets the state to MusicRequestState() rather than keeping the old count.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.musicRequestStateFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<MusicRequestState> {
    val key = SyncKey.KeyOfSyncKey(key = PLAY_SONG_REQUEST_KEY, id = proomId)

    return map { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue?.v }
        .conflate()
        .map { syncValue -> toMusicRequestState(syncValue) }
        .stateIn(scope, SharingStarted.Eagerly, MusicRequestState())
}

/**
 * The key uses sceneId rather than a room id. The empty onStyleFallback lambda discards every
 * style fallback report, so callers of this flow only see the already defaulted values.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.musicAudienceRequestEntryStateFlow(
    sceneId: String,
    scope: CoroutineScope,
): StateFlow<MusicAudienceRequestEntryState> {
    val key = SyncKey.KeyOfSyncKey(key = PLAY_SONG_DISPLAY_KEY, id = sceneId)

    return map { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue?.v }
        .conflate()
        .map { syncValue ->
            toMusicAudienceRequestEntryState(
                syncValue = syncValue,
                onStyleFallback = { },
            )
        }
        .stateIn(scope, SharingStarted.Eagerly, MusicAudienceRequestEntryState())
}

/**
 * A missing entry, null data or a missing game_id all give an empty string. This pipeline has no
 * conflate step, so a slow collector still receives each distinct version in turn.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.gameIdState(
    liveId: String,
    scope: CoroutineScope,
): StateFlow<String> {
    val key = SyncKey.KeyOfSyncKey(key = LIVE_GAME_KEY, id = liveId)

    return map { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue?.v }
        .map { syncValue ->
            syncValue?.data?.optString("game_id").orEmpty()
        }
        .stateIn(scope, SharingStarted.Eagerly, "")
}

/**
 * Same pipeline as playSongingFlow for the room entry; proomMultiLinkId builds on it.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.proomInfoFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<PRoomBean?> {
    val key = SyncKey.KeyOfSyncKey(key = PROOM_ROOM_KEY, id = proomId)

    return mapNotNull { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue.v }
        .conflate()
        .map { syncValue ->
            syncValue.data?.toString()
                ?.let { rawJson -> JSONUtils.fromJson(PRoomBean::class.java, rawJson) }
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * Same pipeline as playSongingFlow, decoding the link-user sort entry into ProomSort.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.proomUsersSortFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<ProomSort?> {
    val key = SyncKey.KeyOfSyncKey(key = PROOM_LINK_USER_SORT_KEY, id = proomId)

    return mapNotNull { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue.v }
        .conflate()
        .map { syncValue ->
            syncValue.data?.toString()
                ?.let { rawJson -> JSONUtils.fromJson(ProomSort::class.java, rawJson) }
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * Same pipeline as playSongingFlow, decoding the user entry into ProomUsers.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.proomUsersFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<ProomUsers?> {
    val key = SyncKey.KeyOfSyncKey(key = PROOM_USER_KEY, id = proomId)

    return mapNotNull { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue.v }
        .conflate()
        .map { syncValue ->
            syncValue.data?.toString()
                ?.let { rawJson -> JSONUtils.fromJson(ProomUsers::class.java, rawJson) }
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * Same pipeline as playSongingFlow, decoding the entry stored under the p_like key into
 * ProomUpvote.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.proomUpvoteFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<ProomUpvote?> {
    val key = SyncKey.KeyOfSyncKey(key = PROOM_UPVOTE_KEY, id = proomId)

    return mapNotNull { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue.v }
        .conflate()
        .map { syncValue ->
            syncValue.data?.toString()
                ?.let { rawJson -> JSONUtils.fromJson(ProomUpvote::class.java, rawJson) }
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * Same pipeline as playSongingFlow, decoding the setting entry into ProomSetting.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.proomSettingFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<ProomSetting?> {
    val key = SyncKey.KeyOfSyncKey(key = PROOM_SETTING_KEY, id = proomId)

    return mapNotNull { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue.v }
        .conflate()
        .map { syncValue ->
            syncValue.data?.toString()
                ?.let { rawJson -> JSONUtils.fromJson(ProomSetting::class.java, rawJson) }
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}

/**
 * Same pipeline as playSongingFlow, decoding the naming entry into ProomNaming.
 */
fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.proomNamingFlow(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<ProomNaming?> {
    val key = SyncKey.KeyOfSyncKey(key = PROOM_NAMING_KEY, id = proomId)

    return mapNotNull { syncMap -> syncMap[key] }
        .distinctUntilChangedBy { syncValue -> syncValue.v }
        .conflate()
        .map { syncValue ->
            syncValue.data?.toString()
                ?.let { rawJson -> JSONUtils.fromJson(ProomNaming::class.java, rawJson) }
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}

fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>.proomMultiLinkId(
    proomId: String,
    scope: CoroutineScope,
): StateFlow<String> {
    // This builds its own proomInfoFlow, so it collects the upstream separately from any other
    // proomInfoFlow call made with the same scope.
    val roomState = proomInfoFlow(proomId = proomId, scope = scope)

    return roomState
        .map { room -> room?.multi_room_link_id.orEmpty() }
        .stateIn(scope, SharingStarted.Eagerly, "")
}

/**
 * Turns one request entry into a MusicRequestState.
 */
fun toMusicRequestState(syncValue: SyncValue?): MusicRequestState {
    if (syncValue == null) return MusicRequestState()
    // If the entry does not exist or its data is empty, total falls back to 0, but version still
    // carries syncValue.v so collectors can tell the update apart from the initial default.
    val request = if (syncValue.exists() && !syncValue.data.isEmptyData()) {
        JSONUtils.fromJson(PlaySongRequestBean::class.java, syncValue.data.toString())
    } else {
        null
    }

    return MusicRequestState(
        total = request?.total ?: 0,
        version = syncValue.v,
    )
}

/**
 * onStyleFallback receives one FixedLyricsStyleFallback for each nested style value that was
 * replaced by a default. The call itself always returns a state object.
 */
internal fun toMusicAudienceRequestEntryState(
    syncValue: SyncValue?,
    onStyleFallback: (FixedLyricsStyleFallback) -> Unit,
): MusicAudienceRequestEntryState {
    if (syncValue == null) return MusicAudienceRequestEntryState()
    // A parse failure is caught by runCatching and treated like empty data. The result keeps only
    // the version and leaves every other field at its default.
    val displayState = (if (syncValue.exists() && !syncValue.data.isEmptyData()) {
        runCatching {
            JSONUtils.fromJson(PlaySongDisplayStateSyncDto::class.java, syncValue.data.toString())
        }.getOrNull()
    } else {
        null
    }) ?: return MusicAudienceRequestEntryState(
        version = syncValue.v,
    )
    // Only a plain integer literal counts here. For example, 1 stays 1, while 1.0, "1" or an
    // absent field give null.
    val playerVisible = displayState.playerVisible.toExactIntOrNull()

    return MusicAudienceRequestEntryState(
        sceneType = displayState.sceneType.orEmpty(),
        sceneId = displayState.sceneId.orEmpty(),
        liveId = displayState.liveId.orEmpty(),
        playerVisible = playerVisible ?: 0,
        targets = displayState.targets.orEmpty().mapNotNull { target ->
            target?.let {
                MusicAudienceRequestTarget(
                    uid = target.uid.orEmpty(),
                    hasValidOrderable = target.hasValidOrderable.toIntValueOrZero(),
                )
            }
        },
        version = syncValue.v,
        playerVisibility = when (playerVisible) {
            // A null playerVisible becomes 0 in the playerVisible field but UNSPECIFIED here, so
            // an absent value is told apart from an explicit 0 only through playerVisibility.
            0 -> MusicPlayerVisibility.EXPLICIT_HIDDEN
            1 -> MusicPlayerVisibility.EXPLICIT_VISIBLE
            else -> MusicPlayerVisibility.UNSPECIFIED
        },
        fixedLyricsLayoutSpec = displayState.lyricsLayout.toFixedLyricsLayoutOrNull(
            onStyleFallback = onStyleFallback,
        ),
    )
}

/**
 * The whole spec is all-or-nothing. A wrong type, or any of x, y, w or h being absent,
 * non-numeric, zero, negative or non-finite, makes the function return null. Only the style part
 * degrades field by field.
 */
private fun JsonElement?.toFixedLyricsLayoutOrNull(
    onStyleFallback: (FixedLyricsStyleFallback) -> Unit,
): MusicFixedLyricsLayoutSpec? {
    val layout = toJsonObjectOrNull() ?: return null
    // The type must be the exact integer literal 1. A value of 1.0 fails the integer check and the
    // layout is dropped.
    if (layout.get("type").toExactIntOrNull() != 1) return null

    return MusicFixedLyricsLayoutSpec(
        x = layout.get("x").toPositiveDoubleOrNull() ?: return null,
        y = layout.get("y").toPositiveDoubleOrNull() ?: return null,
        width = layout.get("w").toPositiveDoubleOrNull() ?: return null,
        height = layout.get("h").toPositiveDoubleOrNull() ?: return null,
        baseWidth = if (layout.has("base_width")) {
            // A present base_width must be valid or the whole spec is null. Only a missing key
            // falls back to 375.0; for example, base_width 0 rejects the layout even when x, y, w
            // and h are fine.
            layout.get("base_width").toPositiveDoubleOrNull() ?: return null
        } else {
            375.0
        },
        layoutToTop = layout.get("layout_to_top").toBooleanOr(false),
        style = layout.get("style").toFixedLyricsStyle(
            onStyleFallback = onStyleFallback,
        ),
    )
}

/**
 * A missing style silently gives the default MusicFixedLyricsStyle. A style that exists but is not
 * an object is reported as NON_OBJECT. Leaf fields fall back to the matching default without any
 * report.
 */
private fun JsonElement?.toFixedLyricsStyle(
    onStyleFallback: (FixedLyricsStyleFallback) -> Unit,
): MusicFixedLyricsStyle {
    val style = MusicFixedLyricsStyle()
    // Only a missing or null element counts as missing here. A JSON null, a string or an array
    // goes on to the NON_OBJECT report below.
    if (this == null) return style
    val styleJson = toJsonObjectOrNull()
    if (styleJson == null) {
        onStyleFallback(FixedLyricsStyleFallback("style", FixedLyricsStyleFallbackReason.NON_OBJECT))
        return style
    }

    // backgroundUrl has no default: a missing, non-string or non-http(s) value leaves it null.
    // title likewise becomes null unless it is an object. alignment must be exactly one of the
    // three lowercase words.
    return MusicFixedLyricsStyle(
        backgroundUrl = styleJson.get("background_url").toStringValueOrNull()
            ?.validateHttpUrlOrNull(),
        alignment = when (styleJson.get("alignment").toStringValueOrNull()) {
            "center" -> MusicLyricsHorizontalAlignment.CENTER
            "end" -> MusicLyricsHorizontalAlignment.END
            "start" -> MusicLyricsHorizontalAlignment.START
            else -> style.alignment
        },
        currentFontSize = styleJson.get("current_font_size")
            .toFontSizeOrNull() ?: style.currentFontSize,
        selectedColorArgb = styleJson.get("selected")
            .toJsonObjectOrNull()
            ?.get("color")
            .toColorArgbOrNull() ?: style.selectedColorArgb,
        unfinishedColorArgb = styleJson.get("unfinished")
            .toJsonObjectOrNull()
            ?.get("color")
            .toColorArgbOrNull() ?: style.unfinishedColorArgb,
        completed = styleJson.get("completed")
            .toLineStyle(defaults = style.completed),
        waiting = styleJson.get("waiting")
            .toLineStyle(defaults = style.waiting),
        title = styleJson.get("title").toTitleLineStyle(),
        titleLayout = styleJson.get("title_layout")
            .toTitleLayoutStyle(defaults = style.titleLayout, onStyleFallback = onStyleFallback),
        lyricLayout = styleJson.get("lyric_layout")
            .toLyricLayoutStyle(defaults = style.lyricLayout, onStyleFallback = onStyleFallback),
    )
}

/**
 * A missing title_layout returns the given defaults with no report. A non-object value is reported
 * as NON_OBJECT before the defaults are used.
 */
private fun JsonElement?.toTitleLayoutStyle(
    defaults: MusicFixedLyricsTitleLayoutStyle,
    onStyleFallback: (FixedLyricsStyleFallback) -> Unit,
): MusicFixedLyricsTitleLayoutStyle {
    if (this == null) return defaults
    val layout = toJsonObjectOrNull()
    if (layout == null) {
        onStyleFallback(FixedLyricsStyleFallback("title_layout", FixedLyricsStyleFallbackReason.NON_OBJECT))
        return defaults
    }

    // An absent key keeps the default silently. A key that is present but outside 0..100,
    // non-numeric or JSON null also keeps the default, but reports INVALID_VALUE under the dotted
    // diagnostic name.
    fun inclusivePercent(
        jsonField: String,
        diagnosticField: String,
        default: Double,
    ): Double {
        if (!layout.has(jsonField)) return default
        return layout.get(jsonField).toInclusivePercentOrNull() ?: default.also {
            onStyleFallback(
                FixedLyricsStyleFallback(
                    diagnosticField,
                    FixedLyricsStyleFallbackReason.INVALID_VALUE,
                )
            )
        }
    }

    // Unlike inclusivePercent, 0 is rejected here, since toPercentValueOrNull needs a value above
    // 0. The default may be null, so an invalid height can return null while still reporting.
    fun percent(
        jsonField: String,
        diagnosticField: String,
        default: Double?,
    ): Double? {
        if (!layout.has(jsonField)) return default
        return layout.get(jsonField).toPercentValueOrNull() ?: default.also {
            onStyleFallback(
                FixedLyricsStyleFallback(
                    diagnosticField,
                    FixedLyricsStyleFallbackReason.INVALID_VALUE,
                )
            )
        }
    }

    return MusicFixedLyricsTitleLayoutStyle(
        horizontalPadding = inclusivePercent(
            jsonField = "horizontal",
            diagnosticField = "title_layout.horizontal",
            default = defaults.horizontalPadding,
        ),
        topPadding = inclusivePercent(
            jsonField = "top",
            diagnosticField = "title_layout.top",
            default = defaults.topPadding,
        ),
        bottomPadding = inclusivePercent(
            jsonField = "bottom",
            diagnosticField = "title_layout.bottom",
            default = defaults.bottomPadding,
        ),
        lineHeight = percent(
            jsonField = "height",
            diagnosticField = "title_layout.height",
            default = defaults.lineHeight,
        ),
    )
}

/**
 * Works like toTitleLayoutStyle, with an extra spacing field; diagnostic names are prefixed with
 * lyric_layout.
 */
private fun JsonElement?.toLyricLayoutStyle(
    defaults: MusicFixedLyricsLyricLayoutStyle,
    onStyleFallback: (FixedLyricsStyleFallback) -> Unit,
): MusicFixedLyricsLyricLayoutStyle {
    if (this == null) return defaults
    val layout = toJsonObjectOrNull()
    if (layout == null) {
        onStyleFallback(FixedLyricsStyleFallback("lyric_layout", FixedLyricsStyleFallbackReason.NON_OBJECT))
        return defaults
    }

    fun inclusivePercent(
        jsonField: String,
        diagnosticField: String,
        default: Double,
    ): Double {
        if (!layout.has(jsonField)) return default
        return layout.get(jsonField).toInclusivePercentOrNull() ?: default.also {
            onStyleFallback(
                FixedLyricsStyleFallback(
                    diagnosticField,
                    FixedLyricsStyleFallbackReason.INVALID_VALUE,
                )
            )
        }
    }

    fun percent(
        jsonField: String,
        diagnosticField: String,
        default: Double?,
    ): Double? {
        if (!layout.has(jsonField)) return default
        return layout.get(jsonField).toPercentValueOrNull() ?: default.also {
            onStyleFallback(
                FixedLyricsStyleFallback(
                    diagnosticField,
                    FixedLyricsStyleFallbackReason.INVALID_VALUE,
                )
            )
        }
    }

    // spacing uses the inclusive 0..100 range like inclusivePercent, so 0 is allowed, but it keeps
    // a nullable default the way percent does.
    fun spacing(
        jsonField: String,
        diagnosticField: String,
        default: Double?,
    ): Double? {
        if (!layout.has(jsonField)) return default
        return layout.get(jsonField).toInclusivePercentOrNull() ?: default.also {
            onStyleFallback(
                FixedLyricsStyleFallback(
                    diagnosticField,
                    FixedLyricsStyleFallbackReason.INVALID_VALUE,
                )
            )
        }
    }

    return MusicFixedLyricsLyricLayoutStyle(
        horizontalPadding = inclusivePercent(
            jsonField = "horizontal",
            diagnosticField = "lyric_layout.horizontal",
            default = defaults.horizontalPadding,
        ),
        topPadding = inclusivePercent(
            jsonField = "top",
            diagnosticField = "lyric_layout.top",
            default = defaults.topPadding,
        ),
        bottomPadding = inclusivePercent(
            jsonField = "bottom",
            diagnosticField = "lyric_layout.bottom",
            default = defaults.bottomPadding,
        ),
        lineHeight = percent(
            jsonField = "height",
            diagnosticField = "lyric_layout.height",
            default = defaults.lineHeight,
        ),
        lineSpacing = spacing(
            jsonField = "spacing",
            diagnosticField = "lyric_layout.spacing",
            default = defaults.lineSpacing,
        ),
    )
}

/**
 * Unlike toLineStyle this has no caller-supplied defaults. A non-object gives null, and a bad
 * color or font size inside an object falls back to the fixed values below.
 */
private fun JsonElement?.toTitleLineStyle(): MusicFixedLyricsLineStyle? {
    val style = toJsonObjectOrNull() ?: return null
    return MusicFixedLyricsLineStyle(
        colorArgb = style.get("color").toColorArgbOrNull() ?: 0x99FFFFFF.toInt(),
        fontSize = style.get("font_size").toFontSizeOrNull() ?: 10.0,
    )
}

/**
 * A non-object keeps the given defaults as a whole, and each bad field inside an object keeps its
 * own default.
 */
private fun JsonElement?.toLineStyle(
    defaults: MusicFixedLyricsLineStyle,
): MusicFixedLyricsLineStyle {
    val style = toJsonObjectOrNull() ?: return defaults
    return MusicFixedLyricsLineStyle(
        colorArgb = style.get("color").toColorArgbOrNull() ?: defaults.colorArgb,
        fontSize = style.get("font_size").toFontSizeOrNull() ?: defaults.fontSize,
    )
}

private fun JsonElement?.toJsonObjectOrNull(): JsonObject? {
    return this?.takeIf { it.isJsonObject }?.asJsonObject
}

/**
 * Only finite values strictly above zero pass. For example, 0.0, -3 and numbers that overflow to
 * infinity all give null.
 */
private fun JsonElement?.toPositiveDoubleOrNull(): Double? {
    return this?.toDoubleValueOrNull()?.takeIf { it.isFinite() && it > 0.0 }
}

/**
 * This gives the range (0, 100]: 100 passes, 0 and 100.5 do not.
 */
private fun JsonElement?.toPercentValueOrNull(): Double? {
    return toPositiveDoubleOrNull()
        ?.takeIf { it <= 100.0 }
}

/**
 * This gives the closed range [0, 100]. For example, 0 passes here but fails toPercentValueOrNull.
 */
private fun JsonElement?.toInclusivePercentOrNull(): Double? {
    val candidate = toDoubleValueOrNull()?.takeIf { it.isFinite() } ?: return null
    return candidate
        .takeIf { it in 0.0..100.0 }
}

/**
 * Only a JSON boolean counts; the string "true" or the number 1 gives the default.
 */
private fun JsonElement?.toBooleanOr(default: Boolean): Boolean {
    val primitive = this?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return default
    return if (primitive.isBoolean) primitive.asBoolean else default
}

/**
 * Numeric strings such as "12" are rejected, because only JSON number primitives are read.
 */
private fun JsonElement?.toDoubleValueOrNull(): Double? {
    val primitive = this?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
    if (!primitive.isNumber) return null
    return runCatching { primitive.asDouble }.getOrNull()
}

/**
 * The literal text is checked instead of converting, so 1.0, 1e0 and 01 are rejected. toIntOrNull
 * then turns values beyond the Int range into null rather than letting them wrap.
 */
private fun JsonElement?.toExactIntOrNull(): Int? {
    val primitive = this?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
    if (!primitive.isNumber) return null
    val literal = runCatching { primitive.asString }.getOrNull() ?: return null
    if (!integerPattern.matches(literal)) return null
    return literal.toIntOrNull()
}

/**
 * Font sizes use the same (0, 100] range as toPercentValueOrNull.
 */
private fun JsonElement?.toFontSizeOrNull(): Double? {
    return toPositiveDoubleOrNull()?.takeIf { it <= 100.0 }
}

private fun JsonElement?.toStringValueOrNull(): String? {
    return this?.takeIf { it.isJsonPrimitive }
        ?.asJsonPrimitive
        ?.takeIf { it.isString }
        ?.asString
}

/**
 * intValueExact throws on a non-zero fraction or on Int overflow, and the catch turns that into 0.
 * For example, 1.0 gives 1, while 1.5 or 3000000000 give 0, and so do non-numbers.
 */
private fun JsonElement?.toIntValueOrZero(): Int {
    val primitive = this?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return 0
    if (!primitive.isNumber) return 0
    return runCatching { primitive.asBigDecimal.intValueExact() }.getOrDefault(0)
}

/**
 * For example, #1A2B3C becomes FF1A2B3C, is parsed as a Long because it exceeds Int range, and is
 * then narrowed to its 32 bits. An eight-digit value is parsed as written, with its first pair in
 * the high byte.
 */
private fun JsonElement?.toColorArgbOrNull(): Int? {
    val value = toStringValueOrNull() ?: return null
    if (!colorPattern.matches(value)) return null
    val normalized = value.drop(1)
        .let { if (it.length == 6) "FF$it" else it }
    return normalized.toLongOrNull(radix = 16)?.toInt()
}

/**
 * Accepts an optional minus sign and digits with no leading zero, so 0 and -12 pass, while +1, 01
 * and 1.0 fail.
 */
private val integerPattern = Regex("^-?(0|[1-9][0-9]*)$")
/**
 * A hash followed by exactly six or eight hex digits of either case. Three-digit shorthand is
 * rejected.
 */
private val colorPattern = Regex("^#[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?$")

private fun String.validateHttpUrlOrNull(): String? {
    val uri = runCatching { URI(this) }.getOrNull() ?: return null
    if (!uri.isAbsolute || uri.host.isNullOrBlank()) return null
    return this.takeIf {
        uri.scheme.equals("http", ignoreCase = true) ||
                uri.scheme.equals("https", ignoreCase = true)
    }
}
