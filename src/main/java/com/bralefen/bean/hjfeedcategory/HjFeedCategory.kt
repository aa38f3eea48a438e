package com.bralefen.bean.hjfeedcategory

/**
 * Same value as HjFeedCategoryItemSub.SUB_TYPE_CARD.
 */
const val TYPE_CARD = "card"

/**
 * A String, unlike the Int FEED_STYLE_* constants.
 */
const val FEED_STYLE_NORMAL = "normal"

const val FEED_CATEGORY_RECOMMEND = "推荐"

const val FEED_CATEGORY_FRIENDS = "交友"
