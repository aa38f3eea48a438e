package com.bralefen.home

import androidx.fragment.app.Fragment
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import kotlinx.coroutines.flow.StateFlow

/** Makes the page of a home sub category; topOffset is the height above the page's content. */
interface HomeInterface {
    fun createPage(sub: HjFeedCategoryItemSub, position: Int, topOffset: StateFlow<Int>): Fragment
}
