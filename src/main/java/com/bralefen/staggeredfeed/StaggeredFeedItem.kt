package com.bralefen.staggeredfeed

/**
 * An item of a staggered feed list (a live cell, a row of cards, the top carousel).
 */
abstract class StaggeredFeedItem
