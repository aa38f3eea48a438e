/*
 * Closed base type for load-more parameters; subclasses pass it a more flag.
 */
package com.bralefen.detail

sealed class WatchesListLoadMoreParams(more: Boolean)
