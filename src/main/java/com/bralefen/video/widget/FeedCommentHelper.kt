package com.bralefen.video.widget

/**
 * An activity whose feed lists open comments through it; a list page keeps the activity that
 * implements it (as it keeps a FeedActivityListener).
 */
interface FeedCommentHelper
