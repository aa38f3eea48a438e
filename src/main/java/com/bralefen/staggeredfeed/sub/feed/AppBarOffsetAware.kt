package com.bralefen.staggeredfeed.sub.feed

/**
 * Marks a fragment that knows its app bar's offset. The pal room list looks it up on its
 * grandparent fragment, and a hot list's view manager is handed one in setupList.
 */
interface AppBarOffsetAware
