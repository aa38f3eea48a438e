package com.bralefen.pk

/**
 * The room's multi-PK group. The gift panel only passes it along (GiftPanelListener.getMultiPkGroup,
 * GiftPanelFragment.MultiPkGiftHelperPkGroupImpl); the members its other callers in this package
 * use are not written yet.
 */
class MultiPkGroup
