package com.bralefen.main.newuserhelper

/**
 * Shared log tag for request failures in this package. Request starts are logged under the feed
 * tag instead.
 */
val TAG = "devtag"
