package com.bralefen.staggeredfeed

/**
 * Handed to a hot list's view manager in setupList (Contract.ViewManager), which may hold none.
 */
interface RequestCheckOverlap
