package com.bralefen.main.feed

// Marker for a page key that has not been set yet.
internal data object UnsetPageKey
