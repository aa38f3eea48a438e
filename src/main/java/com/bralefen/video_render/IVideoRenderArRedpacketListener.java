package com.bralefen.video_render;

/**
 * What the render engine's AR red packet scan reports: the packet's direction (0 front, round
 * to 7 front right) and, each frame, whether it is in the circle; the answer tells the engine
 * whether the packet may be taken.
 */
public interface IVideoRenderArRedpacketListener {
    void onRedEnvelopeDirection(int direction);

    boolean onRedEnvelopeState(boolean found);
}
