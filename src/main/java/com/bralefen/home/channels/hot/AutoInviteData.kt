/*
 * Holds a url and icon pair as immutable data with value equality.
 */
package com.bralefen.home.channels.hot

data class AutoInviteData(val url: String, val icon: String)
