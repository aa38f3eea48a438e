/*
 * Texture source for an externally produced OES texture, passing null as the first TextureSource
 * argument. Its open, close, start and stop hooks either succeed or do nothing. Each available
 * frame is forwarded to the registered consumer with a fixed rotation of 0.
 */
package com.qihoo.livecloud.hostin.sdk.agora.mediaio;

import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.TextureSource;

public class QHVCTextureRecord extends TextureSource {

    private int rotation = 0;

    public QHVCTextureRecord(int width, int height) {
        super(null, width, height);
    }


    @Override
    protected boolean onCapturerOpened() {
        return true;
    }

    @Override
    protected void onCapturerClosed() {

    }

    @Override
    protected boolean onCapturerStarted() {
        return true;
    }

    @Override
    protected void onCapturerStopped() {

    }

    @Override
    public void onTextureFrameAvailable(int textureId, float[] transformMatrix, long timeStampNs) {
        super.onTextureFrameAvailable(textureId, transformMatrix, timeStampNs);

        // Both the holder and the object it returns are checked, since the consumer may have been
        // cleared or never set.
        if (mConsumer != null && mConsumer.get() != null) {
            // Size comes from the constructor's width and height, and the timestamp is wall-clock
            // milliseconds, not the incoming timeStampNs.
            mConsumer.get().consumeTextureFrame(textureId, MediaIO.PixelFormat.TEXTURE_OES.intValue(), mWidth, mHeight, rotation,
                    System.currentTimeMillis(), transformMatrix);
        }
    }
}
