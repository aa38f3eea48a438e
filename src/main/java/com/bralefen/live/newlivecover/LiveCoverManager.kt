/*
 * Builds the cover slot list from server cover details, optionally padded to a fixed slot count
 * with placeholders.
 */
package com.bralefen.live.newlivecover

fun createCoverItems(urls: List<CoverDetail>?, isFixedCount: Boolean = false, fixedCount: Int = 3) =
    mutableListOf<CoverItem>().apply {
        if (isFixedCount) {
            if (urls.isNullOrEmpty()) {
                repeat(fixedCount) {
                    add(CoverPlusHolder)
                }
            } else {
                urls.take(fixedCount).forEach {
                    add(CoverPicture(it))
                }
                // With 2 urls and fixedCount 3, size is 2 here, so one CoverPlusHolder is
                // appended.
                repeat(fixedCount - size) {
                    add(CoverPlusHolder)
                }
            }
        } else {
            urls?.forEach {
                add(CoverPicture(it))
            }
        }
    }
