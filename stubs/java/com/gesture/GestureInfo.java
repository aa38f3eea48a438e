package com.gesture;

/**
 * Stand-in for a hand-gesture recognition SDK's result (native, served by no registry): one gesture
 * found in a camera frame. Nothing fills it.
 */
public class GestureInfo {
}
