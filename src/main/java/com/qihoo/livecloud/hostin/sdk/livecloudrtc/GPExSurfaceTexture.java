/*
 * Sets up a texture that camera frames are drawn into and sends each arriving frame to the
 * GPWebRtcManager together with crop and size data. The constructor takes the source width and
 * height and sorts their aspect ratio into one of three types. It picks a fixed preview size and
 * then calls initOutputSize. That method swaps the render size for the orientation, reads the
 * output size from the manager, and calls initOffset to center a crop when the input and output
 * types differ. Each frame callback forwards those stored values and hands the frame back. release
 * must come last.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.SurfaceTexture;

import org.webrtc.SurfaceTextureHelper;

/**
 * The type Gp ex surface texture.
 *
 */
public class GPExSurfaceTexture implements SurfaceTextureHelper.OnTextureFrameAvailableListener, GPReleaseAble {

    /**
     * Aspect-ratio categories shared by inputType and outputType. Ratios that match none of them
     * fall back to SIXTEEN_BY_NINE_TYPE.
     */
    private static final int SIXTEEN_BY_NINE_TYPE = 0;
    private static final int ONE_BY_ONE_TYPE = 1;
    private static final int FOUR_BY_THREE_TYPE = 2;

    private SurfaceTextureHelper textureHelper;
    private GPWebRtcManager rtcManagerl;
    private int orientation;
    private float intputRatio;
    /**
     * The preview size in frame orientation: equal to the preview for 0 and 180, with width and
     * height swapped for 90 and 270.
     */
    private int renderHeight, renderWidth;
    private int previewWidth, previewHeight;
    private int outputWidth;
    private int outputHeight;
    /**
     * Top-left corner of the output rectangle inside the render area. It is zero when no crop is
     * needed.
     */
    private int offSetX, offSetY;
    private int inputType = SIXTEEN_BY_NINE_TYPE;
    private int outputType = SIXTEEN_BY_NINE_TYPE;


    /**
     * Instantiates a new Gp ex surface texture.
     *
     * @param rtcManagerl the rtc managerl
     * @param width       the width
     * @param height      the height
     * @param orientation the orientation
     */
    public GPExSurfaceTexture(GPWebRtcManager rtcManagerl, int width, int height, int orientation) {
        this.rtcManagerl = rtcManagerl;
        this.textureHelper = SurfaceTextureHelper.create("GPExSurfaceTexture", rtcManagerl.getEGLContext().getEglBaseContext());
        this.textureHelper.startListening(this);
        this.orientation = orientation;
        // The long side is divided by the short side, so orientation does not matter. For example,
        // 1920x1080 gives 1.7 (16:9) and 640x480 gives 1.3 (4:3).
        intputRatio = GPTools.getRatio(Math.max(width, height), Math.min(width, height));
        if (GPTools.equals(intputRatio, 1.0f)) {
            inputType = ONE_BY_ONE_TYPE;
        } else if (GPTools.equals(intputRatio, 1.7f)) {
            inputType = SIXTEEN_BY_NINE_TYPE;
        } else if (GPTools.equals(intputRatio, 1.3f)) {
            inputType = FOUR_BY_THREE_TYPE;
        } else {
            inputType = SIXTEEN_BY_NINE_TYPE;
        }
        // Only a 4:3 source gets a 4:3 preview of 1280x960. Every other type uses 1280x720.
        if (inputType == FOUR_BY_THREE_TYPE) {
            previewWidth = 1280;
            previewHeight = 960;
        } else {
            previewWidth = 1280;
            previewHeight = 720;
        }
        initOutputSize();
    }


    /**
     * Centers the output inside the render area. The long render side is matched to outputWidth
     * when the output is landscape, and to the other side when it is portrait.
     */
    private void initOffset(boolean isEquals3Type) {
        if (isEquals3Type) {
            offSetX = 0;
            offSetY = 0;
            GPLog.GPLOG(getClass(), "Offsetx = " + offSetX + ", Offsety = " + offSetY);
        } else {
            int longSize;
            int shortSize;
            if (outputWidth > outputHeight) {
                longSize = Math.max(renderWidth, renderHeight);
                shortSize = Math.min(renderWidth, renderHeight);
            } else {
                longSize = Math.min(renderWidth, renderHeight);
                shortSize = Math.max(renderWidth, renderHeight);
            }
            // Example: render 1280x720 with 4:3 output 960x720 gives offSetX (1280-960)/2=160 and
            // offSetY 0. Portrait render 720x1280 with output 720x960 gives 0 and 160.
            offSetX = ((longSize - outputWidth)) / 2;
            offSetY = ((shortSize - outputHeight)) / 2;
            GPLog.GPLOG(getClass(), "Offsetx = " + offSetX + ", Offsety = " + offSetY);
        }
    }


    /**
     * Must run after the preview size is set, because it copies that size into the render fields.
     */
    private void initOutputSize() {
        switch (orientation) {
            case 0:
            case 180:
                renderWidth = previewWidth;
                renderHeight = previewHeight;
                outputWidth = rtcManagerl.getOutputWidth();
                outputHeight = rtcManagerl.getOutputHeight();
                break;
            case 90:
            case 270:
                renderWidth = previewHeight;
                renderHeight = previewWidth;
                outputWidth = rtcManagerl.getOutputWidth();
                outputHeight = rtcManagerl.getOutputHeight();
                break;
            // Any other orientation leaves the render and output sizes at zero.
            default:
                break;
        }
        float ratio = GPTools.getRatio(outputWidth, outputHeight);
        if (GPTools.equals(ratio, 1.0f)) {
            outputType = ONE_BY_ONE_TYPE;
        } else if (GPTools.equals(ratio, 1.7f)) {
            outputType = SIXTEEN_BY_NINE_TYPE;
        } else if (GPTools.equals(ratio, 1.3f)) {
            outputType = FOUR_BY_THREE_TYPE;
        } else {
            outputType = SIXTEEN_BY_NINE_TYPE;
        }

        boolean isEquals3Type;

        // Matching types mean the output already has the input's shape, so initOffset applies no
        // crop.
        if ((outputType == inputType)) {
            isEquals3Type = true;
        } else {
            isEquals3Type = false;
        }
        initOffset(isEquals3Type);
    }


    @Override
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
        // Sends wall-clock milliseconds rather than the frame's timestampNs, and passes every crop
        // and size value computed at construction.
        rtcManagerl.onTextureFrame(oesTextureId, transformMatrix, System.currentTimeMillis(), offSetX, offSetY, outputWidth, outputHeight, renderWidth, renderHeight, orientation);
        // Hands the frame back to the helper so it can deliver the next one. The null check covers
        // frames that arrive after release.
        if (textureHelper != null) textureHelper.returnTextureFrame();
    }


    @Override
    public void release() {
        textureHelper.stopListening();
        // After this the helper is null, so calling release or getSurfaceTexture again throws
        // NullPointerException.
        textureHelper.dispose();
        textureHelper = null;
    }

    /**
     * Gets surface texture.
     *
     * @return the surface texture
     */
    public SurfaceTexture getSurfaceTexture() {
        return textureHelper.getSurfaceTexture();
    }

}
