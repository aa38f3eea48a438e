package com.bralefen.detail.refactor.livefeature.link

/**
 * The link (guest windows) part of one room's watch page, kept by the room's watch wrapper
 * (written for the build: the wrapper only keeps it).
 */
class LinkWatchWrapper
