package com.bralefen.me.anchor

/**
 * Written for the build (the first commit lacks it; from the knight H5 pages, which look for it among
 * their parent fragments and then their activity): the host of the anchor center's pages. No line
 * calls a member of it, so it has none.
 */
interface AnchorRouter
