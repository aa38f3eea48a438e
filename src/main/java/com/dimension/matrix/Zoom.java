package com.dimension.matrix;

/**
 * The zoom state of a 3D view; the 3D render keeps one while zooming is off.
 */
public class Zoom {
}
