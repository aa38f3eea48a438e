package com.bralefen.h5plugin.bean;

/**
 * A video that the page asks the room to play over itself; handed on as it came from the page.
 */
public class PlayVideoData {
}
