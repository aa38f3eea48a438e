package com.bralefen.bean.hjfeedcategory

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One top category of the home screen (its name in category) and its sub categories. */
@Parcelize
data class HjFeedCategoryItem(
    val category: HjFeedCategoryItemSub? = null,
    val sub: List<HjFeedCategoryItemSub>? = null
) : Parcelable
