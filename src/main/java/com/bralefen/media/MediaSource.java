package com.bralefen.media;

/**
 * Where a local media file came from. MediaFiles keeps it and parcels it by its ordinal; no line
 * names a source, so there are no constants yet.
 */
public enum MediaSource {
}
