/*
 * Builds picture-wall grid items from wall details, and inspects, converts or edits those item
 * lists; a built grid holds at most six slots.
 */
package com.bralefen.me.picwall

import com.bralefen.bean.WallDetail

/**
 * Keeps at most six details as pictures. Null or empty input gives a single plus holder, and a
 * full six gets no holder.
 */
fun buildPicWallItems(urls: List<WallDetail>?, isRandom: Boolean): List<PicWallItem> =
    urls?.takeIf { it.isNotEmpty() }
        ?.take(6)
        ?.map { PicWallPicture(it) }
        ?.let {
            if (it.size != 6) {
                // random mode fills every free slot with a plus holder
                if (isRandom) {
                    // 6 - it.size binds before the range operator, so two pictures add 1..4, which
                    // is four holders and six slots in all.
                    it +  (1..6 - it.size).map { PicWallPlusHolder }
                } else {
                    it + PicWallPlusHolder
                }
            } else {
                it
            }
        } ?: listOf(PicWallPlusHolder)

/**
 * Returns null unless the very first item is an avatar.
 */
fun List<PicWallItem>.findAvatar() =
    firstOrNull()  as? PicWallAvatar

fun List<PicWallItem>.toWallDetails(): List<WallDetail> =
    mapNotNull {
        when (it) {
            is PicWallAvatar -> it.detail
            is PicWallPicture -> it.detail
            is PicWallPlusHolder -> null
            is FinishEndFeedBackPlusHolder -> null
        }
    }

fun List<PicWallItem>.replaceAvatar(avatar: WallDetail) =
    if (isEmpty() || this[0] !is PicWallAvatar) {
        null
    } else {
        val t = toMutableList()
        // Works on a copy, and the new avatar keeps the old slot's checked state. Null is returned
        // when slot zero holds no avatar.
        t[0] = PicWallAvatar(avatar, t[0].isChecked)
        t
    }
