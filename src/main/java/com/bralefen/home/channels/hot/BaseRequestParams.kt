/*
 * Marker interface with no members, implemented by request parameter types.
 */
package com.bralefen.home.channels.hot

interface BaseRequestParams
