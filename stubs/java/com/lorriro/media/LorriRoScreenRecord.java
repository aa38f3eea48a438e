package com.lorriro.media;

/**
 * Stand-in for the native screen recorder (the native media library is not available): a record
 * base whose encoded data goes to its muxer stand-in.
 */
public class LorriRoScreenRecord extends LorriRoRecordBase {
}
