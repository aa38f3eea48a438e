/*
 * Builds the ordered list of music icons to show for the current role and playback state. config
 * checks openWidget first, then takes the first true role flag in the order isHostRole, isZhubo,
 * isAudience. Toggle icons get their active state from isPlaying, openBanZou or openCi through
 * toIcon.
 */
package com.bralefen.musicplayer.bean

fun config(
    openWidget: Boolean,
    isProom: Boolean,
    isHostRole: Boolean,
    isZhubo: Boolean,
    isAudience: Boolean,
    audienceRequestEntryVisible: Boolean,
    isPlayingAsMe: Boolean,
    openCi: Boolean,
    openBanZou: Boolean,
    isPlaying: Boolean,
): List<MusicIcon> {
    // With the widget off, only DianGe shows, except for audiences whose request entry is hidden,
    // who get nothing.
    if (!openWidget) {
        return if (isAudience && !audienceRequestEntryVisible) emptyList() else listOf(
            MusicIconType.DianGe.toIcon()
        )
    }
    val icons = when {
        isHostRole -> {
            if (isPlayingAsMe) {
                listOf(
                    MusicIconType.DianGe.toIcon(),
                    MusicIconType.ZanTing.toIcon(isPlaying),
                    MusicIconType.BanZou.toIcon(openBanZou),
                    MusicIconType.GeCi.toIcon(openCi),
                    MusicIconType.Next.toIcon(),
                    MusicIconType.Close.toIcon(),
                )
            } else {
                listOf(
                    MusicIconType.DianGe.toIcon(),
                    MusicIconType.GeCi.toIcon(openCi),
                    MusicIconType.Next.toIcon(),
                    MusicIconType.Close.toIcon(),
                )
            }.let {
                // Outside isProom the host list is reversed, so DianGe, GeCi, Next, Close becomes
                // Close, Next, GeCi, DianGe.
                if (!isProom) {
                    it.reversed()
                } else {
                    it
                }
            }
        }

        isZhubo -> {
            buildList {
                add(MusicIconType.DianGe.toIcon())
                // Zhubo never gets Next; pause and accompaniment appear only when isPlayingAsMe is
                // set.
                if (isPlayingAsMe) {
                    add(MusicIconType.ZanTing.toIcon(isPlaying))
                    add(MusicIconType.BanZou.toIcon(openBanZou))
                }
                add(MusicIconType.GeCi.toIcon(openCi))
                add(MusicIconType.Close.toIcon())
            }
        }

        isAudience -> {
            if (audienceRequestEntryVisible) {
                listOf(
                    MusicIconType.DianGe.toIcon(),
                )
            } else {
                emptyList()
            }

        }

        else -> {
            // With no role flag set, no icons are shown.
            emptyList()
        }

    }
    return icons
}

/**
 * Icons built without a state default to inactive, and size comes from the type's defaultSize.
 */
private fun MusicIconType.toIcon(isActive: Boolean = false) =
    MusicIcon(
        iconResId = getIconResId(isActive),
        size = defaultSize,
        type = this
    )
