package com.aldania.image;

/**
 * Stand-in for the image synthesis core's image source listener (the native core is not
 * available): the synthesis info hands it to the timer, which asks it for nothing.
 */
public interface IMImgListen {
}
