package com.bralefen.video_render.base;

/**
 * The camera side of a render item: an item that drives the camera (CameraLinkRender) hands itself
 * out as this through getCameraControl(); items without a camera hand out null. Callers reach the
 * camera through the item's own methods, so the type carries no operations of its own.
 */
public interface IBaseCameraControl {
}
