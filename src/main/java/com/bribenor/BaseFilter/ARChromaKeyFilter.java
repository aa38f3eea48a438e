package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Chroma key that leaves the face alone: the horizontal span of the face (target pixels, set every
 * frame through setFaceSize) is never keyed, so a key-coloured face stays visible. An empty span
 * (left >= right, e.g. setFaceSize(0, 0) when no face is found) keys the whole picture.
 */
public class ARChromaKeyFilter extends ChromaKeyFilter {
    public ARChromaKeyFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }

    public void setFaceSize(float left, float right) {
        if (left < right) {
            mKeepLeft = left;
            mKeepRight = right;
        } else {
            mKeepLeft = 0f;
            mKeepRight = -1f;
        }
    }
}
